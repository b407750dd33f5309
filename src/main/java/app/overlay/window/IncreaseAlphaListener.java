/*
 * Raises the window opacity by one step on each click, from 0.6 up to 1.0, and applies it
 * directly.
 */
package app.overlay.window;

import android.view.View;

/* Listener for the button to increase the opacity of the window. */
public class IncreaseAlphaListener implements View.OnClickListener {
    public final FloatingWindow window;

    public IncreaseAlphaListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        float alpha;
        // For example, 0.65 becomes 0.8 and 0.95 becomes 1.0; at 1.0 it stays at 1.0. A value
        // above 1.0 wraps to 0.6, and anything at or below 0.6 goes to 0.7.
        if (window.windowParams.alpha <= 0.6f) {
            alpha = 0.7f;
        } else if (window.windowParams.alpha <= 0.7f) {
            alpha = 0.8f;
        } else if (window.windowParams.alpha <= 0.8f) {
            alpha = 0.9f;
        } else if (window.windowParams.alpha <= 1.0f) {
            alpha = 1.0f;
        } else {
            alpha = 0.6f;
        }

        window.windowParams.alpha = alpha;
        // Like the decrease button, this skips refreshLayout, so the new alpha is saved on the
        // next savePreferences call.
        window.windowManager.updateViewLayout(window.rootView, window.windowParams);
    }
}
