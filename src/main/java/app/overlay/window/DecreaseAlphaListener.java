/*
 * Lowers the window opacity by one step on each click, within a fixed ladder from 1.0 down to 0.6,
 * and applies it directly.
 */
package app.overlay.window;

import android.view.View;

/* Listener for the button to decrease the opacity of the window. */
public class DecreaseAlphaListener implements View.OnClickListener {
    public final FloatingWindow window;
    public DecreaseAlphaListener(FloatingWindow window) {
        this.window = window;
    }
    @Override
    public void onClick(View v) {
        float alpha;
        // Maps the current alpha to the next lower step, so 0.85 becomes 0.8 and 1.0 becomes 0.9.
        // Any value at or below 0.7 lands on 0.6, which makes 0.6 the floor, and a value above 1.0
        // is pulled back to 1.0.
        if (window.windowParams.alpha <= 0.7f) {
            alpha = 0.6f;
        } else if (window.windowParams.alpha <= 0.8f) {
            alpha = 0.7f;
        } else if (window.windowParams.alpha <= 0.9f) {
            alpha = 0.8f;
        } else if (window.windowParams.alpha <= 1.0f) {
            alpha = 0.9f;
        } else {
            alpha = 1.0f;
        }

        window.windowParams.alpha = alpha;
        // This bypasses refreshLayout, so no size is recomputed and no preferences are written
        // here. The new alpha is stored on the next savePreferences call.
        window.windowManager.updateViewLayout(window.rootView, window.windowParams);
    }
}
