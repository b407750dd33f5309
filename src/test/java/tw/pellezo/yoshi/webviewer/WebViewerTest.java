/*
 * Robolectric tests of the web viewer's flow from launcher or shared link to a shown window, plus
 * the overlay permission, the settings screen, its reset and its shortcut. Activities are driven
 * through StartApp, which answers the permission request and serves the real TopViewService
 * binder. Windows are read from the static TopViewService.topViews list, cleared before each test,
 * and pages from each window's WebView content.
 */
package tw.pellezo.yoshi.webviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import app.listeners.InterstitialAdListener;
import app.overlay.window.FloatingWindow;
import tw.pellezo.android.yoshi.base.TopViewService;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {
    static final String URL = "https://example.com/page";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // The list is static, so windows from earlier tests would otherwise count here.
        TopViewService.topViews.clear();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /* The only window, which must be shown, and the URL its WebView loaded. */
    String shownUrl() {
        // Exactly one window must exist, so a test that opens a second one cannot use this helper.
        assertEquals(1, TopViewService.topViews.size());
        FloatingWindow window = (FloatingWindow) TopViewService.topViews.get(0);
        assertTrue(window.shown);
        return ((WebView) window.contentView).getUrl();
    }

    @Test
    public void launcherOpensSavedPageInWindow() {
        // With a saved URL the launcher passes it on as the WEB_URL extra, and the viewer finishes
        // once the window is up.
        prefs.edit().putString("url", URL).commit();
        WebViewerActivity viewer = (WebViewerActivity) StartApp.start(StartApp.launcher());
        assertEquals(URL, viewer.getIntent().getStringExtra("WEB_URL"));
        assertTrue(viewer.isFinishing());
        assertEquals(URL, shownUrl());
        // The service goes foreground with a notification that has its channel.
        Notification notification = shadowOf(viewer.service).getLastForegroundNotification();
        // startForeground needs a nonzero id, and the notification's channel must already be
        // registered.
        assertNotEquals(0, shadowOf(viewer.service).getLastForegroundNotificationId());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(notification.getChannelId()));
        // Links in the page open in the same WebView.
        WebView page = (WebView) ((FloatingWindow) TopViewService.topViews.get(0)).contentView;
        // false means the WebView loads the link itself rather than handing it to another app.
        assertFalse(shadowOf(page).getWebViewClient()
                .shouldOverrideUrlLoading(page, "https://example.com/next"));
    }

    @Test
    public void launcherWithoutSavedUrlStaysUp() {
        // No saved URL and no share: MainActivity stays up showing the share hint, and no window
        // opens.
        Activity main = StartApp.start(StartApp.launcher());
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        ViewGroup content = main.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.share_hint),
                ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(TopViewService.topViews.isEmpty());
    }

    @Test
    public void sharedLinkIsSavedAndOpened() {
        StartApp.start(StartApp.share(URL));
        assertEquals(URL, prefs.getString("url", null));
        assertEquals(URL, shownUrl());
    }

    @Test
    public void sharedYoutuBeLinkOpensMobileWatchPage() {
        // A youtu.be short link becomes the mobile watch page with its path as the v parameter,
        // both saved and loaded.
        StartApp.start(StartApp.share("https://youtu.be/abc123"));
        String watch = "https://m.youtube.com/watch?v=abc123";
        assertEquals(watch, prefs.getString("url", null));
        assertEquals(watch, shownUrl());
    }

    @Test
    public void sharedTextThatIsNoUrlOpensNothing() {
        // Text holding no URL saves nothing and opens no window.
        Activity main = StartApp.start(StartApp.share("just some words"));
        assertTrue(main instanceof MainActivity);
        assertFalse(main.isFinishing());
        assertNull(prefs.getString("url", null));
        assertTrue(TopViewService.topViews.isEmpty());
        // A share that carries no text opens nothing either.
        main = StartApp.start(new Intent(Intent.ACTION_SEND).setType("text/plain"));
        assertFalse(main.isFinishing());
        assertTrue(TopViewService.topViews.isEmpty());
    }

    @Test
    public void overlayPermissionIsAskedAndRefusalCloses() {
        StartApp.serveTopViewService();
        // Opens the viewer directly with the extra, skipping MainActivity.
        Intent open = new Intent(app, WebViewerActivity.class).putExtra("WEB_URL", URL);
        WebViewerActivity refused = Robolectric.buildActivity(WebViewerActivity.class, open)
                .setup().get();
        ShadowActivity.IntentForResult ask = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(101, ask.requestCode);
        // The viewer binds only after permission, so it is not bound while the request is open.
        assertFalse(refused.bound);
        // A refusal shows a toast and finishes without ever binding.
        shadowOf(refused).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Can't get permission, closing", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertFalse(refused.bound);

        WebViewerActivity granted = Robolectric.buildActivity(WebViewerActivity.class, open)
                .setup().get();
        ask = shadowOf(granted).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        // After a grant the viewer binds and, once the looper runs, shows the URL.
        shadowOf(granted).receiveResult(ask.intent, Activity.RESULT_OK, null);
        shadowOf(app.getMainLooper()).idle();
        assertEquals(URL, shownUrl());
    }

    @Test
    public void moreButtonOpensSettingsScreenAndHidesWindows() {
        WebViewerActivity viewer = (WebViewerActivity) StartApp.start(StartApp.share(URL));
        FloatingWindow window = (FloatingWindow) TopViewService.topViews.get(0);
        // In the web viewer, More hides the window, takes the service out of the foreground and
        // opens the settings screen, unlike the default footer listener.
        window.moreButton.performClick();
        assertFalse(window.shown);
        assertTrue(shadowOf(viewer.service).isForegroundStopped());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started)
                .setup().get();
        assertNull(settings.findPreference("name"));
        assertNull(settings.findPreference("state"));
        assertEquals("1.5.1.15116-610c388", settings.findPreference("version").getSummary());
        assertEquals("Reset To Default", settings.findPreference("Reset").getTitle());
        // Its interstitial was loaded, then shown by the listener.
        assertTrue(settings.interstitialAd.listener instanceof InterstitialAdListener);
        assertFalse(settings.interstitialAd.isLoaded());

        // The next window reads what the screen changed.
        ((EditTextPreference) settings.findPreference("alpha")).setText("0.7");
        StartApp.start(StartApp.share(URL));
        FloatingWindow next = (FloatingWindow) TopViewService.topViews.get(1);
        assertEquals(0.7f, next.windowParams.alpha, 0.001f);
    }

    @Test
    public void resetClearsPreferencesAndRestartsScreenWithDefaults() {
        prefs.edit().putString("url", URL).putString("width", "123").commit();
        Intent intent = new Intent(app, SettingsActivity.class);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent)
                .setup().get();
        Preference reset = settings.findPreference("Reset");
        // Reset clears every preference, finishes the screen and starts the same intent again.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        assertTrue(settings.isFinishing());
        assertFalse(prefs.contains("url"));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertTrue(again.filterEquals(intent));

        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, again)
                .setup().get();
        // The restarted screen shows the default width fraction, which a new window turns into 288
        // pixels on the default 320-pixel screen.
        assertEquals("0.9", ((EditTextPreference) restarted.findPreference("width")).getText());
        StartApp.start(StartApp.share(URL));
        assertEquals(288, ((FloatingWindow) TopViewService.topViews.get(0)).windowParams.width);
    }

    @Test
    public void createShortcutReturnsShortcutToSettingsWithoutInterstitial() {
        // Started as a shortcut request, the screen returns a shortcut to itself with a name and
        // icon and never creates its interstitial.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
        assertEquals(SettingsActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals("SettingsActivity", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon =
                result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.mipmap.ic_settings), icon.resourceName);
        assertNull(settings.interstitialAd);
    }
}
