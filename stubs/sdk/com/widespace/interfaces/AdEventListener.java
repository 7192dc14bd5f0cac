/*
 * Stand-in for the Widespace ad SDK's AdEventListener (not the real SDK).
 * The ad life-cycle callbacks the app implements; the stand-in AdSpace only ever calls
 * onAdLoading and onNoAdRecieved.
 */
package com.widespace.interfaces;

import com.widespace.AdInfo;
import com.widespace.AdSpace;
import com.widespace.adspace.models.PrefetchStatus;

public interface AdEventListener {

    void onAdClosed(AdSpace adSpace, AdInfo.AdType adType);

    void onAdClosing(AdSpace adSpace, AdInfo.AdType adType);

    void onAdLoaded(AdSpace adSpace, AdInfo.AdType adType);

    void onAdLoading(AdSpace adSpace);

    void onNoAdRecieved(AdSpace adSpace);

    void onPrefetchAd(AdSpace adSpace, PrefetchStatus prefetchStatus);

    void onAdPresenting(AdSpace adSpace, boolean interstitial, AdInfo.AdType adType);

    void onAdPresented(AdSpace adSpace, boolean interstitial, AdInfo.AdType adType);

    void onAdDismissing(AdSpace adSpace, boolean interstitial, AdInfo.AdType adType);

    void onAdDismissed(AdSpace adSpace, boolean interstitial, AdInfo.AdType adType);
}
