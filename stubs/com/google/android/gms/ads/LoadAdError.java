/* Stand-in for the ads SDK (play-services-ads), which no registry here serves: no ad server exists here, so no ad is ever served. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
