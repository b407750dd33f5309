/*
 * Shows the settings activity's interstitial ad as soon as it finishes loading, after checking
 * that the field is set and reports itself loaded; close and load-failure events do nothing.
 */
package app.listeners;

import com.google.android.gms.ads.AdListener;

import tw.pellezo.yoshi.webviewer.SettingsActivity;

public class InterstitialAdListener extends AdListener {
	public final SettingsActivity activity;
	
	public InterstitialAdListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onAdClosed() {
		
	}
	
	@Override
	public void onAdFailedToLoad(int errorCode) {
		
	}
	
	@Override
	public void onAdLoaded() {
		if (activity.interstitialAd != null &&  activity.interstitialAd.isLoaded()) {
			activity.interstitialAd.show();
		}
	}
}
