/*
 * Foreground service that creates and tracks floating windows. A client binds, reaches the
 * instance through LocalBinder and passes a TopViewConfig to showView, which fills position, size,
 * title, alpha and button height from the config's preferences, skips a title already on screen,
 * then builds a FloatingWindow and attaches it. The static window list is shared by every instance
 * in the process; hideAll hides each listed window and drops the foreground notification.
 */
package tw.pellezo.android.yoshi.base;

import a.b.k.v;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.overlay.window.FloatingWindow;
import app.common.topview.window.core.R;
import app.common.topview.window.core.TopView;
import app.common.topview.window.core.TopViewConfig;

import java.util.ArrayList;

public class TopViewService extends Service {
	public static ArrayList<TopView> topViews = new ArrayList<>();
	public final IBinder binder = new LocalBinder();
	
	public TopViewService() {
		v.b();
	}
	
	/**
	 * Returned from onBind; a client in the same process casts the binder and calls getService to
	 * reach this instance directly.
	 */
	public class LocalBinder extends Binder {
		public TopViewService getService () {
			v.b();
			return TopViewService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		v.b();
		return binder;
	}
	
	@Override
	public void onCreate() {
		v.b();
		super.onCreate();
		// An id of 0 never goes foreground, and from API 26 the notification needs a channel.
		Notification.Builder notification = new Notification.Builder(this)
				.setSmallIcon(getApplicationInfo().icon);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("topview", getApplicationInfo().loadLabel(getPackageManager()),
							NotificationManager.IMPORTANCE_LOW));
			notification.setChannelId("topview");
		}
		// Id 1 keeps the service in the foreground with this notification until hideAll calls
		// stopForeground.
		startForeground(1, notification.build());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		v.b();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		v.b();
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		v.b();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		v.b();
		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		v.b();
		super.onRebind(intent);
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		v.b();
		super.onTaskRemoved(rootIntent);
	}
	
	public void showView(TopViewConfig config) {
		v.b();
		FloatingWindow window;
		
		if(config.preferences != null) {
			SharedPreferences sharedPref = config.preferences;
			// Values are stored as strings: parseInt rejects text like "12.5", so x and y must be
			// whole numbers, while width and height may be decimals.
			config.x = Integer.parseInt(sharedPref.getString("x", "0"));
			config.y = Integer.parseInt(sharedPref.getString("y", "0"));
			float width = Float.parseFloat(sharedPref.getString("width", "400"));
			float height = Float.parseFloat(sharedPref.getString("height", "300"));
			
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			
			// Check if height is absolute or relative
			if(height  < 1) {
				// A value below 1 is a share of the screen: 0.5 on a 1920-pixel-tall display gives
				// 960, which is written back so the next call reads an absolute 960.
				config.height = (int) (displayMetrics.heightPixels * height);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("height", String.valueOf(config.height));
				editor.apply();
			}
			else {
				config.height = (int) height;
			}
			
			// Check if width is absolute or relative
			if(width < 1) {
				// Same rule as height, against the screen width: 0.25 of 1080 pixels gives 270,
				// stored back as "270".
				config.width = (int) (displayMetrics.widthPixels * width);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("width", String.valueOf(config.width));
				editor.apply();
			}
			else {
				config.width = (int) width;
			}
			config.title = sharedPref.getString("name", "No Title");
			config.alpha = Float.parseFloat(sharedPref.getString("alpha", "1.0"));
			int buttonSize;
			// Any value other than the four names falls back to the normal button size.
			switch (sharedPref.getString("cornerButtonSize", "Normal")) {
				case "Normal":
					buttonSize = R.dimen.topview_button_normal;
					break;
				case "Large":
					buttonSize = R.dimen.topview_button_large;
					break;
				case "Huge":
					buttonSize = R.dimen.topview_button_huge;
					break;
				case "Small":
					buttonSize = R.dimen.topview_button_small;
					break;
				default:
					buttonSize = R.dimen.topview_button_normal;
			}
			config.buttonHeight = getResources().getDimensionPixelSize(buttonSize);
		}
		
		// A window with a matching title that is still shown blocks a second one; hidden windows
		// with the same title do not.
		if(topViews.size() > 0) {
			for (TopView topView : topViews) {
				if (topView.title.equals(config.title) && topView.shown) {
					v.b();
					return;
				}
			}
		}
		window = new FloatingWindow(this, config);
		topViews.add(window);
		// Metrics and scroll offsets are refreshed before the layout params are computed and the
		// root view is added with them; shown is set last.
		if (!window.shown) {
			window.displayManager.registerDisplayListener(window.displayListener, null);
			window.updateScreenMetrics();
			window.resetScrollOffsets();
			window.updateLayoutParams();
			window.windowManager.addView(window.rootView, window.windowParams);
			window.shown = true;
		}
	}
	
	public void hideAll() {
		for(TopView window : topViews) {
			window.hide();
		}
		// Passing true removes the foreground notification as well; the service itself keeps
		// running.
		stopForeground(true);
	}
}
