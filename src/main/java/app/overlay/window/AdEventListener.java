/*
 * Receives interstitial ad callbacks; the constructor keeps no reference to the window, and the
 * closed, failed and loaded handlers take no action.
 */
package app.overlay.window;

import com.google.android.gms.ads.AdListener;

/* Callbacks to track ad status. */
public class AdEventListener extends AdListener {
    public AdEventListener(FloatingWindow window) {

    }

    @Override
    public void onAdClosed() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

    }

    @Override
    public void onAdLoaded() {

    }
}
