/*
 * Builds an interstitial ad for a context and sends a load request only when the throttle allows;
 * InterstitialAdListener then shows the ad once it loads. One instance is created in the static
 * initializer and published through instance, and lastShownTime is static, so every caller shares
 * one five-minute window.
 */
package com.torvedor.enterprise.android.tbc;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tbcstory.app.android.R;

import java.util.Date;

public final class InterstitialAdManager {
    public static InterstitialAdManager instance = null;
    private static long lastShownTime;

    static {
        new InterstitialAdManager();
    }

    private InterstitialAdManager() {
        instance = this;
    }

    // Allows at most one ad request every five minutes.
    private final boolean shouldShowAd() {
        long currentTimeMillis = (new Date()).getTime();
        boolean allowed;
        // lastShownTime starts at zero, so the first call passes; after a pass at time t, a call
        // at t plus 200000 ms is refused and one at t plus 300001 ms passes and resets the window.
        if (currentTimeMillis - lastShownTime > 300000) {
            lastShownTime = currentTimeMillis;
            allowed = true;
        } else {
            allowed = false;
        }

        return allowed;
    }

    public final void showInterstitialAd(Context context) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial_ads_unit_id));
        if (this.shouldShowAd()) {
            interstitialAd.loadAd((new AdRequest.Builder()).build());
        }

        interstitialAd.setAdListener((AdListener) (new InterstitialAdListener(interstitialAd)));
    }
}
