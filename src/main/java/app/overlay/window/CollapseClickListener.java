/*
 * Collapses the window to its title bar: it hides the content and footer containers and swaps the
 * fold slot to the expand button.
 */
package app.overlay.window;

import android.view.View;

/* Listener for the collapse button to hide the window contents. */
public class CollapseClickListener implements View.OnClickListener {
    public final FloatingWindow window;
    public CollapseClickListener(FloatingWindow window) {
        this.window = window;
    }
    @Override
    public void onClick(View v) {
        window.displayContainer.setVisibility(View.GONE);
        window.footerContainer.setVisibility(View.GONE);
        // Making expandButton the visible member is what marks the collapsed state, because
        // updateLayoutParams and savePreferences test expandButton.isShown().
        window.showOnlyButton(window.foldButtons, window.expandButton);
        // With expandButton now shown, the recomputed height drops to barHeight and the width to
        // titleMinWidth.
        window.refreshLayout();
    }
}
