/*
 * Settings screen built from the top view preference XML, with its defaults written on first use
 * and the "state" entry taken off the screen.
 */
package tw.pellezo.android.yoshi.base;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import app.common.topview.window.core.R;

public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With false, defaults are written only if they were never set before, so values the user
		// saved survive.
		PreferenceManager.setDefaultValues(this, R.xml.pref_topview_settings, false);
		addPreferencesFromResource(R.xml.pref_topview_settings);
		
		// Remove unnecessary preferences
		Preference prefState = findPreference("state");
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		preferenceScreen.removePreference(prefState);

	}
}
