/*
 * The reverse of HideFooterClickListener: opens a FloatingWindow's footer bar, swaps the More
 * button for the hide-footer button in the same group, then relays out the window.
 */
package app.overlay.window;

import android.view.View;

/* Default listener for the More button to show the footer controls. */
public class MoreClickListener implements View.OnClickListener {
    public final FloatingWindow window;

    public MoreClickListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        window.footerBar.setVisibility(View.VISIBLE);
        window.showOnlyButton(window.moreButtons, window.hideFooterButton);
        window.refreshLayout();
    }
}
