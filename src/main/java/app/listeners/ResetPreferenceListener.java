package app.listeners;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import tw.pellezo.yoshi.webviewer.R;
import tw.pellezo.yoshi.webviewer.SettingsActivity;

public class ResetPreferenceListener implements Preference.OnPreferenceClickListener {
  public final SettingsActivity activity;

  public ResetPreferenceListener(SettingsActivity activity) {
    this.activity = activity;
  }

  // Clears all preferences, writes the defaults back and restarts the settings screen
  @Override
  public boolean onPreferenceClick(Preference preference) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.clear();
    // apply updates the in-memory values at once, so the defaults are written to the cleared store.
    editor.apply();
    PreferenceManager.setDefaultValues(activity.getApplicationContext(), R.xml.pref_webviewer_settings, true);
    // Restarting with the same intent repeats its action, so a shortcut-creation launch runs
    // shortcut mode again.
    activity.finish();
    activity.startActivity(activity.getIntent());
    return true;
  }
}
