/* Stand-in for the ads SDK (play-services-ads), which no registry here serves: no ad server exists here, so no ad is ever served. */
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
