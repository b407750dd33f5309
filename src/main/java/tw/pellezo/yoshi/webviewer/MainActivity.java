/*
 * Entry screen that turns either shared text or the last saved address into a URL, saves it and
 * hands it to WebViewerActivity as "WEB_URL", then closes; with nothing valid it stays on its own
 * layout.
 */
package tw.pellezo.yoshi.webviewer;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

public class MainActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setFinishOnTouchOutside(false);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Intent webViewerActivity = new Intent(this, WebViewerActivity.class);
		
		StringBuilder url = new StringBuilder();
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		
		if(Intent.ACTION_SEND.equals(action) && type != null) {
			String urlString;
			urlString = intent.getStringExtra(Intent.EXTRA_TEXT);
			// Only text/plain shares are used; other types leave the URL empty, so nothing is
			// launched.
			if("text/plain".equals(type) && urlString != null) {
				if(urlString.contains("youtu.be")) {
					urlString = urlString.substring(urlString.lastIndexOf('/') + 1);
					url.append("https://m.youtube.com/watch?v=");
				}
				url.append(urlString);
			}
		}
		else {
			// "none" marks that no address was ever saved.
			String SharedPrefUrl = sharedPref.getString("url", "none");
			if(!SharedPrefUrl.equals("none")) {
				url.append(SharedPrefUrl);
			}
		}
		if(url.length() > 0) {
			String urlLast = url.toString();
			if (URLUtil.isValidUrl(urlLast)) {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString("url", urlLast);
				editor.apply();
				webViewerActivity.putExtra("WEB_URL", urlLast);
				startActivity(webViewerActivity);
				finish();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Leaving the foreground ends this activity, so it is never resumed later.
		finish();
	}
}
