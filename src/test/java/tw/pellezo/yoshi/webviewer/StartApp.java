/*
 * Drives the web viewer through MainActivity and WebViewerActivity for both test classes and for
 * the run entry point. start walks the chain the system would take: MainActivity handles the
 * intent, the activity it starts is built next, and any activity the viewer starts in turn is
 * answered as the overlay permission request. serveTopViewService has to run before the viewer
 * binds, because Robolectric otherwise hands bind requests no binder.
 */
package tw.pellezo.yoshi.webviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import tw.pellezo.android.yoshi.base.TopViewService;

/**
 * Runs the app in its host, Robolectric: `-Durl=...` shares that link with MainActivity, else it
 * starts from the launcher. Plays Android's and the user's part only, then prints the windows
 * that the window manager shows. Left out of the plain test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Hands the real TopViewService's binder to bind requests: Robolectric creates none. */
    public static TopViewService serveTopViewService() {
        Application app = RuntimeEnvironment.getApplication();
        TopViewService service = Robolectric.buildService(TopViewService.class).create().get();
        // Ties the service's own binder to its component, so every bindService for TopViewService
        // reaches this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TopViewService.class), service.onBind(null));
        return service;
    }

    /**
     * Starts MainActivity with the intent, then the activity it asks for, and grants the overlay
     * permission when asked. Returns MainActivity when it stays up, else WebViewerActivity.
     */
    public static Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity either deals with the intent itself or starts the viewer; no started
        // activity means it stayed up, as with text holding no URL.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return main;
        }
        serveTopViewService();
        Activity viewer = Robolectric.buildActivity(WebViewerActivity.class, next).setup().get();
        Intent ask = shadowOf(app).getNextStartedActivity();
        // Any activity the viewer started is taken as the permission request; granting the overlay
        // and answering OK lets the viewer go on.
        if (ask != null) {
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(viewer).receiveResult(ask, Activity.RESULT_OK, null);
        }
        // Runs what was posted to the main looper, so the window is up when start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    public static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** What another app sends when the user shares text with this one. */
    public static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void run() {
        String url = System.getProperty("url");
        // A missing or empty property starts from the launcher.
        Activity activity = start(url == null || url.isEmpty() ? launcher() : share(url));
        System.out.println(activity.getLocalClassName()
                + (activity.isFinishing() ? " finished" : " stays up"));
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) view.getLayoutParams();
            ViewGroup content = view.findViewById(R.id.topview_display_window_container);
            // Skips views that lack the display container, which are not windows of this layout.
            if (content == null) {
                continue;
            }
            // The container's first child is the window's content; only a WebView adds its URL to
            // the line.
            View page = content.getChildAt(0);
            System.out.println("window \"" + p.getTitle() + "\" x=" + p.x + " y=" + p.y
                    + " width=" + p.width + " height=" + p.height + " alpha=" + p.alpha
                    + (page instanceof WebView ? " url=" + ((WebView) page).getUrl() : ""));
        }
    }
}
