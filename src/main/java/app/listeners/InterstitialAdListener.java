package app.listeners;

import tw.pellezo.yoshi.webviewer.SettingsActivity;

public class InterstitialAdListener extends b.b.b.a.a.b_2 {
	public final SettingsActivity activity;
	
	public InterstitialAdListener(SettingsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a() {
		
	}
	
	@Override
	public void a(int errorCode) {
		String message = String.format("onAdFailedToLoad: %d", errorCode);
	}
	
	@Override
	public void d() {
		// interstitialAd stays null when SettingsActivity was opened in shortcut mode, so this
		// null check is required.
		if (activity.interstitialAd != null &&  activity.interstitialAd.a()) {
			activity.interstitialAd.a_5.c();
		}
	}
}
