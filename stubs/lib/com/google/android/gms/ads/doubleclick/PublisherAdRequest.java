// Stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads, not
// served here): an empty request; no ad is ever served for it.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    PublisherAdRequest() {
    }

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
