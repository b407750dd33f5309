/*
 * Handles the close button: it persists the window state, shows a loaded interstitial if one
 * exists, and then dismisses the window.
 */
package app.overlay.window;

import android.view.View;

/* Listener for the close button to dismiss the window. */
public class CloseClickListener implements View.OnClickListener {
    public final FloatingWindow window;

    public CloseClickListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.savePreferences();
        // interstitialAd stays null unless the constructor's random draw created it, so the null
        // check comes before isLoaded.
        if (window.interstitialAd != null && window.interstitialAd.isLoaded()) {
            window.interstitialAd.show();
        }
        // The ad is shown first, and the window is dismissed in the same click.
        window.dismiss();
    }

}
