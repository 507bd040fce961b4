/*
 * Stand-in for the ad service's interstitial callbacks, which are not served here.
 */
package com.yandex.mobile.ads;

public interface InterstitialEventListener {

    void onInterstitialLoaded();

    void onInterstitialFailedToLoad(AdRequestError adRequestError);

    void onInterstitialShown();

    void onInterstitialDismissed();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
