// Stand-in for the Google Mobile Ads SDK's AdRequest: an ad request with no targeting options.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code an ad network reports when it has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
