/*
 * Web viewer settings screen. Launched to create a launcher shortcut, it returns a shortcut intent
 * that points back at itself; otherwise it also loads an interstitial ad that
 * InterstitialAdListener shows once loaded. Either way it builds the preference screen, hides the
 * name and state entries, and appends version and reset items.
 */
package tw.pellezo.yoshi.webviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import app.listeners.ResetPreferenceListener;
import app.listeners.InterstitialAdListener;

public class SettingsActivity extends PreferenceActivity {
	
	/**
	 * Set in onCreate when a shortcut is being created; it keeps the ad from loading.
	 */
	public boolean shortcutMode = false;
	/**
	 * Read by InterstitialAdListener when the ad loads; stays null in shortcut mode.
	 */
	public InterstitialAd interstitialAd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launcher shortcut request: the result carries an ACTION_MAIN intent for this class, its
		// local class name as the label and the settings icon.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			shortcutMode = true;
			String shortcutName = getLocalClassName();
			Context context = getBaseContext();
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setClassName(context, SettingsActivity.class.getName());
			Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context,
							R.mipmap.ic_settings));
			setResult(RESULT_OK, intent);
			finish();
		}
		// false writes defaults only on first run; ResetPreferenceListener passes true after
		// clearing to rewrite them.
		PreferenceManager.setDefaultValues(this, R.xml.pref_webviewer_settings, false);
		addPreferencesFromResource(R.xml.pref_webviewer_settings);
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		
		// Remove unnecessary preferences
		Preference prefName = findPreference("name");
		Preference prefState = findPreference("state");
		preferenceScreen.removePreference(prefName);
		preferenceScreen.removePreference(prefState);
		
		// Version
		Preference prefVersion = new Preference(this);
		prefVersion.setKey("version");
		prefVersion.setTitle("Version");
		prefVersion.setSummary("1.5.1.15116-610c388");
		preferenceScreen.addPreference(prefVersion);
		
		// Reset
		Preference prefReset = new Preference(this);
		prefReset.setKey("Reset");
		prefReset.setTitle("Reset To Default");
		prefReset.setIcon(android.R.drawable.ic_menu_revert);
		// Clearing and restoring the defaults happens in ResetPreferenceListener, which then
		// restarts this screen.
		prefReset.setOnPreferenceClickListener(new ResetPreferenceListener(this));
		preferenceScreen.addPreference(prefReset);
		
		if(!shortcutMode) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.webviewer_settings_interstitial_ad_unit_id));
			InterstitialAdListener interstitialAdListener = new InterstitialAdListener(this);
			interstitialAd.setAdListener(interstitialAdListener);
			AdRequest.Builder builder = new AdRequest.Builder();
			builder.addTestDevice("android_studio:ad_template");
			AdRequest adRequest = builder.build();
			interstitialAd.loadAd(adRequest);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen finishes it, so opening it again creates a new instance.
		finish();
	}
}
