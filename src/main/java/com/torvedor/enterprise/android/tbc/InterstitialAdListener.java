/*
 * Shows the interstitial ad it was built with as soon as that ad finishes loading, so one listener
 * per ad joins loading and display.
 */
package com.torvedor.enterprise.android.tbc;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public final class InterstitialAdListener extends AdListener {
    final InterstitialAd interstitial;

    InterstitialAdListener(InterstitialAd interstitialAd) {
        this.interstitial = interstitialAd;
    }

    @Override
    public void onAdLoaded() {
        this.interstitial.show();
    }
}
