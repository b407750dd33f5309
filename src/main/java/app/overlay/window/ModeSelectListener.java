/*
 * Switches the title-bar button slots according to the spinner's selected label. Normal restores
 * the fold and close buttons, and Opacity swaps in the two opacity buttons while the footer bar is
 * visible.
 */
package app.overlay.window;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/* Listener for the mode selection spinner. */
public class ModeSelectListener implements AdapterView.OnItemSelectedListener {
    public final FloatingWindow window;

    public ModeSelectListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view comes from simple_spinner_item, whose root is a TextView.
        TextView tv = (TextView) view;

        // The displayed text is compared with literal labels; any other label changes nothing.
        if ("Normal".equals(tv.getText())) {
            window.showOnlyButton(window.foldButtons, window.foldButton);
            window.showOnlyButton(window.modeButtons, window.closeButton);
        } else if ("Opacity".equals(tv.getText())) {
            if (!window.footerBar.isShown()) {
                // Allow changing mode only when the bottom bar is shown.
                return;
            }

            // The decrease button takes the fold slot and the increase button takes the close
            // slot.
            window.showOnlyButton(window.foldButtons, window.decreaseAlphaButton);
            window.showOnlyButton(window.modeButtons, window.increaseAlphaButton);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
