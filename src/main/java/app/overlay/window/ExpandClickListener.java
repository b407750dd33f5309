/*
 * Expands a collapsed window: it shows the content and footer again and puts the fold button back
 * into the fold slot.
 */
package app.overlay.window;

import android.view.View;

/* Listener for the expand button to show the window contents. */
public class ExpandClickListener implements View.OnClickListener {
    public final FloatingWindow window;
    public ExpandClickListener(FloatingWindow window) {
        this.window = window;
    }
    @Override
    public void onClick(View v) {
        window.displayContainer.setVisibility(View.VISIBLE);
        window.footerContainer.setVisibility(View.VISIBLE);
        // Hiding expandButton switches updateLayoutParams back to the expanded size, built from
        // defaultWidth/defaultHeight.
        window.showOnlyButton(window.foldButtons, window.foldButton);
        // Applies the restored size immediately, and only while shown.
        window.refreshLayout();
    }
}
