/* Stand-in for the ads SDK (play-services-ads), which no registry here serves: no ad server exists here, so no ad is ever served. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
