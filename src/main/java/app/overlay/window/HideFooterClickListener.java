/*
 * Collapses a FloatingWindow's footer bar, leaves the More button as the only visible one in its
 * button group, then relays out the window so its size follows.
 */
package app.overlay.window;

import android.view.View;

/* Default listener for the hide-footer button to hide the footer controls. */
public class HideFooterClickListener implements View.OnClickListener {
    public final FloatingWindow window;

    public HideFooterClickListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.footerBar.setVisibility(View.GONE);
        window.showOnlyButton(window.moreButtons, window.moreButton);
        window.refreshLayout();
    }
}
