/*
 * Robolectric tests of FloatingWindow: placement and sizing from shared preferences, one shown
 * window per title, dragging, resizing, folding, opacity mode, the footer bar, closing and display
 * changes. Windows come either from TopViewService.showView with a bare config and the default
 * listeners, or from the web viewer started by a shared link through StartApp. What is on screen
 * is read from Robolectric's window manager shadow. Touches are built as MotionEvents at given
 * coordinates, so every drag or resize is checked as a pixel delta.
 */
package app.overlay.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.common.topview.window.core.TopViewConfig;
import tw.pellezo.android.yoshi.base.SettingsActivity;
import tw.pellezo.android.yoshi.base.TopViewService;
import tw.pellezo.yoshi.webviewer.StartApp;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    static final String URL = "https://example.com/page";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // topViews is static and outlives a test, so without clearing it last() and the size
        // checks would see windows left by earlier tests.
        TopViewService.topViews.clear();
        app = RuntimeEnvironment.getApplication();
        // The same default preferences the windows read and write, so tests seed values before a
        // window shows and read the saved values after.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /* The web viewer's window, opened from a shared link as the app does. */
    FloatingWindow open() {
        // Goes through MainActivity and WebViewerActivity, so the window has the web viewer's
        // listeners and a WebView as content.
        StartApp.start(StartApp.share(URL));
        return last();
    }

    /* A window that the service shows from the stored preferences, with the default listeners. */
    FloatingWindow show(TopViewService service) {
        // A bare config sets no title or size; those come from the preferences, as the first test
        // checks.
        TopViewConfig config = new TopViewConfig();
        config.preferences = prefs;
        service.showView(config);
        return last();
    }

    FloatingWindow last() {
        // Newest window in the list; with an empty list get(-1) throws, so call it only after a
        // window was added.
        return (FloatingWindow) TopViewService.topViews.get(TopViewService.topViews.size() - 1);
    }

    List<View> shownViews() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Views added through the window manager and not yet removed; a hidden window's root
        // leaves this list.
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    void touch(View view, int action, int x, int y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled after dispatch because obtain takes events from a shared pool.
        event.recycle();
    }

    void idle() {
        // Runs main-looper work due within the next 100 ms, such as the selection callback a
        // Spinner posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    int dimen(int id) {
        return app.getResources().getDimensionPixelSize(id);
    }

    @Test
    public void showViewPlacesWindowFromPreferences() {
        // Preferences hold every number as a string. Width 0.9 is a fraction of the screen width:
        // Robolectric's default screen is 320 pixels wide, so the window gets 0.9 × 320 = 288 and
        // writes 288 back, after which width reads as pixels.
        prefs.edit().putString("x", "30").putString("y", "60").putString("width", "0.9")
                .putString("height", "200").putString("name", "Notes").putString("alpha", "0.8")
                .putString("cornerButtonSize", "Large").commit();
        FloatingWindow window = show(Robolectric.buildService(TopViewService.class).create().get());
        assertTrue(shownViews().contains(window.rootView));
        assertEquals("Notes", window.titleView.getText().toString());
        assertEquals(30, window.windowParams.x);
        assertEquals(60, window.windowParams.y);
        assertEquals(288, window.windowParams.width);
        assertEquals("288", prefs.getString("width", null));
        assertEquals(200, window.windowParams.height);
        assertEquals(0.8f, window.windowParams.alpha, 0.001f);
        assertEquals(dimen(R.dimen.topview_button_large), window.buttonSize);
    }

    @Test
    public void cornerButtonSizePicksButtonDimension() {
        TopViewService service = Robolectric.buildService(TopViewService.class).create().get();
        // Giant is no known size, so it falls back to the normal dimension.
        String[] labels = {"Small", "Normal", "Large", "Huge", "Giant"};
        int[] dimens = {R.dimen.topview_button_small, R.dimen.topview_button_normal,
                R.dimen.topview_button_large, R.dimen.topview_button_huge,
                R.dimen.topview_button_normal};
        for (int i = 0; i < labels.length; i++) {
            // Each round also sets a new name, since a second show under a name that is still
            // shown adds no window and last() would return the old one.
            prefs.edit().putString("name", labels[i]).putString("cornerButtonSize", labels[i])
                    .commit();
            assertEquals(labels[i], dimen(dimens[i]), show(service).buttonSize);
        }
    }

    @Test
    public void onlyAHiddenWindowLetsAnotherOfItsNameShow() {
        TopViewService service = Robolectric.buildService(TopViewService.class).create().get();
        FloatingWindow first = show(service);
        // Same stored name while the first is still shown, so the service adds nothing.
        show(service);
        assertEquals(1, TopViewService.topViews.size());
        first.hide();
        assertFalse(shownViews().contains(first.rootView));
        // Once the first is hidden the same name shows a new window; the hidden one stays in
        // topViews, hence a size of 2.
        FloatingWindow second = show(service);
        assertEquals(2, TopViewService.topViews.size());
        assertTrue(second.shown);
        assertTrue(shownViews().contains(second.rootView));
    }

    @Test
    public void dragMovesWindowDimmedAndSavesPosition() {
        FloatingWindow window = open();
        int x = window.windowParams.x;
        int y = window.windowParams.y;
        // Pressing on the window dims it to 0.4 for the drag.
        touch(window.rootView, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals(0.4f, window.windowParams.alpha, 0.001f);
        // The window moves by the pointer's delta from the down point, here (60, 80); lifting
        // restores full opacity and saves the new x and y as strings.
        touch(window.rootView, MotionEvent.ACTION_MOVE, 160, 180);
        touch(window.rootView, MotionEvent.ACTION_UP, 160, 180);
        assertEquals(x + 60, window.windowParams.x);
        assertEquals(y + 80, window.windowParams.y);
        assertEquals(1.0f, window.windowParams.alpha, 0.001f);
        assertEquals(String.valueOf(x + 60), prefs.getString("x", null));
        assertEquals(String.valueOf(y + 80), prefs.getString("y", null));

        // Never above the status bar.
        touch(window.rootView, MotionEvent.ACTION_DOWN, 100, 300);
        // A move 300 pixels up asks for a y above the status bar, and the window stops at
        // statusBarHeight instead.
        touch(window.rootView, MotionEvent.ACTION_MOVE, 100, 0);
        touch(window.rootView, MotionEvent.ACTION_UP, 100, 0);
        assertEquals(window.statusBarHeight, window.windowParams.y);
    }

    @Test
    public void resizeHandleResizesPastThresholdWithinLimits() {
        FloatingWindow window = open();
        int width = window.windowParams.width;
        int height = window.windowParams.height;
        View handle = window.resizeButton;
        touch(handle, MotionEvent.ACTION_DOWN, 200, 200);
        // A move of exactly dragThreshold does not yet start a resize.
        touch(handle, MotionEvent.ACTION_MOVE, 200 - window.dragThreshold, 200);
        assertEquals(width, window.windowParams.width);
        // Past the threshold the whole delta from the down point applies: x from 200 to 170
        // narrows by 30, and y from 200 to 240 adds 40 to the height.
        touch(handle, MotionEvent.ACTION_MOVE, 170, 240);
        assertEquals(width - 30, window.windowParams.width);
        assertEquals(height + 40, window.windowParams.height);
        // Moves far beyond the screen clamp to maxWidth and maxHeight, and far the other way to
        // titleMinWidth and minHeight.
        touch(handle, MotionEvent.ACTION_MOVE, 2000, 2000);
        assertEquals(window.maxWidth, window.windowParams.width);
        assertEquals(window.maxHeight, window.windowParams.height);
        touch(handle, MotionEvent.ACTION_MOVE, -2000, -2000);
        assertEquals(window.titleMinWidth, window.windowParams.width);
        assertEquals(window.minHeight, window.windowParams.height);
        // Lifting makes the final width the new defaultWidth and saves the height.
        touch(handle, MotionEvent.ACTION_UP, -2000, -2000);
        assertEquals(window.titleMinWidth, window.defaultWidth);
        assertEquals(String.valueOf(window.minHeight), prefs.getString("height", null));
    }

    @Test
    @Config(qualifiers = "ar")
    public void resizeRightToLeftWidensTowardsStart() {
        // Under the Arabic locale the layout runs right to left, so moving the handle 50 pixels
        // left widens the window from 250 to 300 and moves x from 100 to 50, keeping the other
        // edge in place.
        prefs.edit().putString("x", "100").putString("width", "250").commit();
        FloatingWindow window = open();
        View handle = window.resizeButton;
        touch(handle, MotionEvent.ACTION_DOWN, 200, 200);
        touch(handle, MotionEvent.ACTION_MOVE, 150, 200);
        touch(handle, MotionEvent.ACTION_UP, 150, 200);
        assertEquals(300, window.windowParams.width);
        assertEquals(50, window.windowParams.x);
        assertEquals(300, window.defaultWidth);
        // A resize that the system cancels ends too, so a later move keeps the window in place.
        touch(handle, MotionEvent.ACTION_DOWN, 200, 200);
        touch(handle, MotionEvent.ACTION_MOVE, 150, 200);
        touch(handle, MotionEvent.ACTION_CANCEL, 150, 200);
        touch(window.rootView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(window.rootView, MotionEvent.ACTION_UP, 100, 100);
        window.refreshLayout();
        // The cancelled resize had already taken x from 50 to 0; the later tap and relayout leave
        // it there.
        assertEquals(0, window.windowParams.x);
    }

    @Test
    public void foldShrinksToBarAndExpandRestores() {
        FloatingWindow window = open();
        int width = window.windowParams.width;
        int height = window.windowParams.height;
        // Folding hides the page and footer and shrinks the window to its title bar, while the
        // stored height keeps the unfolded value.
        window.foldButton.performClick();
        assertEquals(View.GONE, window.displayContainer.getVisibility());
        assertEquals(View.GONE, window.footerContainer.getVisibility());
        assertEquals(View.VISIBLE, window.expandButton.getVisibility());
        assertEquals(window.barHeight, window.windowParams.height);
        assertEquals(String.valueOf(height), prefs.getString("height", null));
        // Expanding brings back the views and the size from before the fold.
        window.expandButton.performClick();
        assertEquals(View.VISIBLE, window.displayContainer.getVisibility());
        assertEquals(View.VISIBLE, window.footerContainer.getVisibility());
        assertEquals(View.VISIBLE, window.foldButton.getVisibility());
        assertEquals(width, window.windowParams.width);
        assertEquals(height, window.windowParams.height);
    }

    @Test
    public void opacityModeSwapsInAlphaButtonsThatStepOpacity() {
        FloatingWindow window = open();
        // Lets the spinner's first selection callback run before the test picks another item.
        idle();
        // Item 1 is opacity mode, which puts the alpha buttons where fold and close were.
        window.modeSpinner.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, window.decreaseAlphaButton.getVisibility());
        assertEquals(View.VISIBLE, window.increaseAlphaButton.getVisibility());
        assertEquals(View.GONE, window.foldButton.getVisibility());
        assertEquals(View.GONE, window.closeButton.getVisibility());
        for (int i = 0; i < 5; i++) {
            // From full opacity five decreases reach 0.6 and five increases return to 1.0.
            window.decreaseAlphaButton.performClick();
        }
        assertEquals(0.6f, window.windowParams.alpha, 0.001f);
        for (int i = 0; i < 5; i++) {
            window.increaseAlphaButton.performClick();
        }
        assertEquals(1.0f, window.windowParams.alpha, 0.001f);
        window.modeSpinner.setSelection(0);
        idle();
        assertEquals(View.VISIBLE, window.foldButton.getVisibility());
        assertEquals(View.VISIBLE, window.closeButton.getVisibility());
        assertEquals(View.GONE, window.decreaseAlphaButton.getVisibility());
    }

    @Test
    public void moreShowsFooterBarAndHideFooterHidesIt() {
        // A window from the service directly, with the default More and hide-footer listeners
        // rather than the web viewer's.
        FloatingWindow window = show(Robolectric.buildService(TopViewService.class).create().get());
        window.moreButton.performClick();
        assertEquals(View.VISIBLE, window.footerBar.getVisibility());
        assertEquals(View.VISIBLE, window.hideFooterButton.getVisibility());
        assertEquals(View.GONE, window.moreButton.getVisibility());
        window.hideFooterButton.performClick();
        idle();
        assertEquals(View.GONE, window.footerBar.getVisibility());
        assertEquals(View.VISIBLE, window.moreButton.getVisibility());

        // Opacity mode waits for the footer bar.
        window.modeSpinner.setSelection(1);
        idle();
        assertEquals(View.VISIBLE, window.foldButton.getVisibility());
        assertEquals(View.GONE, window.decreaseAlphaButton.getVisibility());
    }

    @Test
    public void closeSavesStateShowsInterstitialAndRemovesWindow() {
        FloatingWindow window = open();
        // The web viewer's window loads its interstitial on opening, with the web viewer's own ad
        // unit id instead of the default one.
        assertTrue(window.interstitialAd.isLoaded());
        assertEquals(app.getString(R.string.webviewer_interstitial_ad_unit_id),
                window.interstitialAd.adUnitId);
        ((WebView) window.contentView).loadUrl("https://example.com/next");
        // Set straight on the params to show that close saves the alpha in effect.
        window.windowParams.alpha = 0.7f;
        // Close hides the window, shows the interstitial, which is then no longer loaded, and
        // saves URL, alpha, position and width.
        window.closeButton.performClick();
        assertFalse(window.shown);
        assertFalse(shownViews().contains(window.rootView));
        assertFalse(window.interstitialAd.isLoaded());
        assertEquals("https://example.com/next", prefs.getString("url", null));
        assertEquals("0.7", prefs.getString("alpha", null));
        assertEquals(String.valueOf(window.windowParams.x), prefs.getString("x", null));
        assertEquals(String.valueOf(window.windowParams.width), prefs.getString("width", null));

        // dismiss alone, unlike close, leaves the stored URL as it was.
        prefs.edit().putString("url", URL).commit();
        window.dismiss();
        assertEquals(URL, prefs.getString("url", null));
    }

    @Test
    public void settingsButtonOpensWindowSettingsWithoutState() {
        FloatingWindow window = open();
        // The settings button starts SettingsActivity, whose screen here has no state preference
        // but does have cornerButtonSize.
        window.settingsButton.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started)
                .setup().get();
        assertNull(settings.findPreference("state"));
        assertEquals("cornerButtonSize", settings.findPreference("cornerButtonSize").getKey());
    }

    @Test
    public void displayChangeRelaysOutAndRemovalDismisses() {
        FloatingWindow window = open();
        // Switches to a 640 by 800 dp display; at Robolectric's default density a dp is a pixel,
        // so the limits become 640 wide and 800 less the title bar high.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w640dp-h800dp");
        idle();
        assertEquals(640, window.maxWidth);
        assertEquals(800 - window.barHeight, window.maxHeight);
        // Robolectric's window manager fails once its default display is removed, so the removal
        // reaches the window's listener as the display manager hands it on.
        window.displayListener.onDisplayRemoved(Display.DEFAULT_DISPLAY);
        assertFalse(window.shown);
        assertFalse(shownViews().contains(window.rootView));
    }
}
