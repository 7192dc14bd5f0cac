/*
 * Stand-in for the Widespace ad SDK's AdInfo (not the real SDK).
 * Holds only the AdType enum used in the ad callbacks.
 */
package com.widespace;

public final class AdInfo {

    private AdInfo() {
    }

    public enum AdType {
        BANNER,
        INTERSTITIAL
    }
}
