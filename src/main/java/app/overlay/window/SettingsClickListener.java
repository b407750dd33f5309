/*
 * Opens the settings activity from the window's context when the default settings listener is in
 * use.
 */
package app.overlay.window;

import android.content.Intent;
import android.view.View;

import tw.pellezo.android.yoshi.base.SettingsActivity;

/* Listener for the settings button. */
public class SettingsClickListener implements View.OnClickListener {
    public final FloatingWindow window;

    public SettingsClickListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(window.context, SettingsActivity.class);
        // window.context need not be an Activity, and Android requires NEW_TASK to start an
        // activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        window.context.startActivity(intent);
    }
}
