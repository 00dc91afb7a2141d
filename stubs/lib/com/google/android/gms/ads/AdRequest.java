// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads, not served here): an empty
// request; no ad is ever served for it.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
