/*
 * Stand-in for the ad service's interstitial, which is not served here. A load never fails: it
 * reports onInterstitialLoaded at once. show() shows nothing and the ad is used up.
 */
package com.yandex.mobile.ads;

import android.content.Context;

public class InterstitialAd {

    private InterstitialEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (listener != null) listener.onInterstitialLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
