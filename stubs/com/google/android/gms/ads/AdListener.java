/*
 * Listener base whose callbacks all do nothing unless a subclass overrides them, as in the ad SDK.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener base class. The ad SDK is an outside service, so this
 * stand-in reaches no network.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
