/*
 * Short-lived activity that obtains overlay permission, binds to TopViewService and, once
 * connected, hands it a WebView for the URL from its "WEB_URL" extra, then finishes. The service
 * is also started, so it keeps running after this activity unbinds in onDestroy. The bound flag
 * keeps bindService and unbindService paired.
 */
package tw.pellezo.yoshi.webviewer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.common.topview.window.core.TopViewConfig;

import java.io.File;

import tw.pellezo.android.yoshi.base.TopViewService;

public class WebViewerActivity extends Activity {
	
	public TopViewService service;
	/**
	 * Set as soon as bindService is called, not on connection, so a second connectService call
	 * cannot bind twice.
	 */
	public boolean bound = false;
	public SharedPreferences sharedPref;
	public String webUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23 drawing over other apps needs a user grant; request code 101 routes the
			// answer to onActivityResult.
			if(!Settings.canDrawOverlays(this)) {
				Intent drawover = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(drawover, 101);
			}
			else {
				connectService();
			}
		}
		else {
			connectService();
		}
		Intent topViewService = new Intent(this, TopViewService.class);
		startService(topViewService);
		PreferenceManager.setDefaultValues(this, R.xml.pref_webviewer_settings,
				false);
		// These are set after binding starts, yet the connection callback runs on the main thread
		// only after onCreate returns, so both are ready when it fires.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		webUrl = getIntent().getStringExtra("WEB_URL");
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 101) {
			// The grant is checked again here rather than trusting resultCode.
			if(Settings.canDrawOverlays(this)) {
				connectService();
			}
			else {
				Toast.makeText(this, "Can't get permission, closing", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public final View createWebView(String url) {
		WebView webView = new WebView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		WebSettings settings = webView.getSettings();
		File cacheDir = getCacheDir();
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		settings.setAppCachePath(cacheDir.getAbsolutePath());
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(true);
		// Overview mode with a wide viewport scales pages to fit the window width.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Returning false lets the WebView load every link itself instead of handing it to another
		// app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		webView.loadUrl(url);
		return webView;
	}
	
	public void connectService() {
		if(!bound) {
			Intent intent = new Intent(this, TopViewService.class);
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	}
	
	public void disconnectService() {
		if(bound) {
			unbindService(connection);
			bound = false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnectService();
	}
	
	public ServiceConnection connection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			TopViewService.LocalBinder binder = (TopViewService.LocalBinder) service;
			WebViewerActivity.this.service = binder.getService();
			bound = true;
			TopViewConfig config = new TopViewConfig();
			config.contentView = createWebView(webUrl);
			// This activity finishes right after, so the settings screen is started in a new task;
			// all floating windows are then hidden.
			config.moreClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent settingsActivity = new Intent(WebViewerActivity.this, SettingsActivity.class);
					settingsActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(settingsActivity);
					WebViewerActivity.this.service.hideAll();
				}
			};
			config.preferences = sharedPref;
			config.adUnitId = R.string.webviewer_interstitial_ad_unit_id;
			// finish then leads to onDestroy, which unbinds; the started service keeps the window
			// alive.
			WebViewerActivity.this.service.showView(config);
			finish();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Called only when the service's process dies unexpectedly; clearing bound lets
			// connectService bind again.
			WebViewerActivity.this.service = null;
			bound = false;
		}
	};
}
