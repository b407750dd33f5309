/*
 * Builds a floating overlay window. The constructor inflates the layout, wires the title-bar
 * buttons to listener classes that receive this instance and modify its public fields, and
 * prepares WindowManager.LayoutParams. updateLayoutParams derives the position from posX/posY plus
 * the scroll offsets, and the size from defaultWidth/defaultHeight plus the drag deltas, clamped
 * to the screen. refreshLayout applies these and persists them only while shown is set. Touches on
 * the root view feed gesture detectors that move the window, and syncPositionFromWindow folds the
 * applied position back into posX/posY. A display listener refreshes the metrics on display
 * changes and dismisses the window when its display is removed.
 */
package app.overlay.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Random;

public class FloatingWindow extends BaseWindow {
    /**
     * Dimension of the window title bar buttons.
     */
    public final int buttonSize;

    /**
     * One title-bar height, which equals buttonSize.
     */
    public final int barHeight;
    /**
     * The minimum finger movement, half a bar, before a resize drag updates the layout.
     */
    public final int dragThreshold;

    /**
     * The expanded height never goes below room for the header and footer bars.
     */
    public final int minHeight;
    public View contentView = null;

    /**
     * The icon resource for the More button.
     */
    public int iconResId = 0;

    /**
     * The layout resource to be used.
     */
    public int layoutResId = R.layout.topview_window;

    /**
     * For expanded view size.
     */
    public int defaultWidth;
    public int defaultHeight;
    /**
     * Set by updateScreenMetrics to the screen width, and to the screen height minus one bar.
     */
    public int maxWidth;
    public int maxHeight;
    /**
     * The width floor when expanded and the fixed width when collapsed.
     */
    public int titleMinWidth;
    /**
     * Parent views
     */
    public RelativeLayout displayContainer;
    public RelativeLayout footerContainer;
    /**
     * For sizing & moving.
     */
    public int dragDeltaX = 0;
    /**
     * The finger offset of an active resize drag, added to the default size. It is zero outside a
     * drag.
     */
    public int dragDeltaY = 0;
    public int touchStartX;
    public int touchStartY;
    /**
     * The opacity before the touch or drag dimming; it is shared by touchListener and
     * DragTouchListener.
     */
    public float savedAlpha;

    public boolean dragging = false;
    /**
     * Ad items
     */
    public int adUnitId = 0;
    /**
     * Null unless the constructor's random draw fell below adProbability.
     */
    public InterstitialAd interstitialAd;
    /* Whether the app is using RTL style layout. */
    public boolean isRtl = false;
    /**
     * Initial window opacity from the configuration.
     */
    public float initialAlpha;
    /**
     * A reused buffer that display.getMetrics fills in.
     */
    public final DisplayMetrics displayMetrics = new DisplayMetrics();
    public final DisplayManager displayManager;
    public final Display display;
    public final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Only events for this window's own display are handled.
            if (displayId == display.getDisplayId()) {
                // updateScreenMetrics always returns true, so every change to this display
                // triggers a refresh.
                if (updateScreenMetrics()) {
                    refreshLayout();
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (displayId == display.getDisplayId()) {
                dismiss();
            }
        }
    };
    /**
     * onScroll reports the previous position minus the current one, so subtracting accumulates the
     * finger's displacement. A 10 px move to the right gives distanceX of -10 and adds 10 to the
     * offset.
     */
    public final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollOffsetX -= distanceX;
            scrollOffsetY -= distanceY;
            refreshLayout();
            return true;
        }
    };
    /**
     * Scaling only triggers a refresh; it changes no size field.
     */
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            refreshLayout();
            return true;
        }
    };
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // Screen coordinates keep the detector distances stable while the window moves under
            // the finger.
            event.setLocation(event.getRawX(), event.getRawY());
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Dims the window to 0.4 while touched and keeps the previous opacity for
                    // ACTION_UP and ACTION_CANCEL.
                    savedAlpha = windowParams.alpha;
                    windowParams.alpha = 0.4f;
                    refreshLayout();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    windowParams.alpha = savedAlpha;
                    refreshLayout();
                    // Folds the scroll offset into posX/posY and zeroes it, so the next gesture
                    // starts from where this one ended.
                    syncPositionFromWindow();
                    break;
                default:
                    break;
            }
            // Restores the local coordinates for any other consumer of the same event.
            event.setLocation(x, y);
            return true;
        }
    };
    /**
     * The upper limit for y; updateLayoutParams never places the window above it.
     */
    public int statusBarHeight;
    /**
     * The base position before the scroll offset is added.
     */
    public int posX;
    public int posY;
    public int defaultX;
    public int defaultY;
    /* Scroll offset in pixels. */
    public float scrollOffsetX;
    public float scrollOffsetY;
    public final WindowManager windowManager;
    public WindowManager.LayoutParams windowParams;
    /**
     * The caller's flags from config; 0 selects the default flag set in the constructor.
     */
    public int windowFlags;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    public View rootView;
    /**
     * Each list is a slot in which showOnlyButton keeps exactly one button visible.
     */
    public ArrayList<ImageButton> foldButtons;
    public ArrayList<ImageButton> modeButtons;
    public ArrayList<ImageButton> moreButtons;
    public ArrayList<ImageButton> resizeButtons;
    public ImageButton foldButton;
    public ImageButton expandButton;
    public ImageButton decreaseAlphaButton;
    public ImageButton increaseAlphaButton;
    public ImageButton closeButton;
    public ImageButton moreButton;
    public ImageButton hideFooterButton;
    public ImageButton resizeButton;
    public LinearLayout footerBar;
    public Spinner modeSpinner;

    /* Button to open configuration options. */
    public ImageButton settingsButton;
    public TextView titleView;
    /**
     * The shared preferences for the window.
     */
    public SharedPreferences preferences;
    /* Separate click listeners for the settings button and the More control.
     *
     * If a custom click listener is set for one of these controls, the default listener is
     * not used. */
    public View.OnClickListener settingsClickListener;
    public View.OnClickListener moreClickListener;

    /**
     * The order matters: screen metrics are read before sizing, and the views and windowParams
     * must exist before updateLayoutParams runs at the end.
     */
    public FloatingWindow(Context context, WindowConfig config) {
        super(context, config.title, config.width, config.height, config.gravity);
        // The no-bar variant only swaps the layout resource; the same view IDs are then looked up.
        if (config.windowType == WindowType.NO_BAR_WINDOW) {
            this.layoutResId = R.layout.topview_no_bar_window;
        }

        this.contentView = config.contentView;

        this.iconResId = config.iconResId;
        this.moreClickListener = config.moreClickListener;

        this.settingsClickListener = config.settingsClickListener;

        this.preferences = config.preferences;
        this.defaultX = config.x;
        this.defaultY = config.y;
        this.initialAlpha = config.alpha;
        this.windowFlags = config.flags;

        // A zero buttonHeight falls back to the dimension resource.
        this.buttonSize = config.buttonHeight != 0 ? config.buttonHeight :
                this.context.getResources().getDimensionPixelSize(R.dimen.topview_button_height);

        // A zero adUnitId falls back to the default string resource.
        this.adUnitId = config.adUnitId != 0 ? config.adUnitId : R.string.interstitial_ad_unit_id;
        this.barHeight = buttonSize;
        // For example, a 48 px button gives barHeight 48, dragThreshold 24 and minHeight 96.
        this.dragThreshold = barHeight / 2;

        // The minimum window height in updateLayoutParams().
        this.minHeight = barHeight * 2;
        this.defaultWidth = initialWidth;
        this.defaultHeight = initialHeight;
        this.displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        this.windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        this.display = this.windowManager.getDefaultDisplay();
        // maxWidth and maxHeight must be set before updateLayoutParams clamps against them.
        updateScreenMetrics();

        // nextFloat lies in [0, 1), so an adProbability of 0 never creates an ad and 1 always
        // does.
        float r = new Random().nextFloat();
        if(r < config.adProbability) {
            interstitialAd = new InterstitialAd(this.context);
            interstitialAd.setAdUnitId(this.context.getString(adUnitId));
            interstitialAd.setAdListener(new AdEventListener(this));

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("android_studio:ad_template");
            AdRequest adRequest = builder.build();
            interstitialAd.loadAd(adRequest);
        }

        rootView = LayoutInflater.from(this.context).inflate(this.layoutResId, null);

        RelativeLayout topBar = rootView.findViewById(R.id.topview_header);
        displayContainer = rootView.findViewById(R.id.topview_display_window_container);
        footerContainer = rootView.findViewById(R.id.topview_footer);
        footerBar = rootView.findViewById(R.id.topview_display_window_footer_bar);
        modeSpinner = rootView.findViewById(R.id.spinner_select_mode);
        titleView = rootView.findViewById(R.id.topview_display_window_title);
        closeButton = rootView.findViewById(R.id.topview_button_close);
        foldButton = rootView.findViewById(R.id.topview_button_fold);
        moreButton = rootView.findViewById(R.id.topview_button_more);
        resizeButton = rootView.findViewById(R.id.topview_button_resize);
        expandButton = rootView.findViewById(R.id.topview_button_expand_down);

        decreaseAlphaButton = rootView.findViewById(R.id.topview_button_decrease_alpha);
        increaseAlphaButton = rootView.findViewById(R.id.topview_button_increase_alpha);
        hideFooterButton = rootView.findViewById(R.id.topview_button_hide_footer_controls);

        foldButtons = new ArrayList<>();
        foldButtons.add(foldButton);
        foldButtons.add(expandButton);
        foldButtons.add(decreaseAlphaButton);

        modeButtons = new ArrayList<>();
        modeButtons.add(closeButton);
        modeButtons.add(increaseAlphaButton);

        moreButtons = new ArrayList<>();
        moreButtons.add(moreButton);
        moreButtons.add(hideFooterButton);

        resizeButtons = new ArrayList<>();
        resizeButtons.add(resizeButton);

        settingsButton = rootView.findViewById(R.id.topview_button_settings);

        foldButton.setOnClickListener(new CollapseClickListener(this));
        expandButton.setOnClickListener(new ExpandClickListener(this));
        decreaseAlphaButton.setOnClickListener(new DecreaseAlphaListener(this));
        resizeButton.setOnTouchListener(new DragTouchListener(this));
        closeButton.setOnClickListener(new CloseClickListener(this));

        // A custom More listener replaces the default one, and hideFooterButton then gets no
        // listener at all.
        if (moreClickListener != null) {
            moreButton.setOnClickListener(moreClickListener);
        } else {
            moreButton.setOnClickListener(new MoreClickListener(this));
            hideFooterButton.setOnClickListener(new HideFooterClickListener(this));
        }
        increaseAlphaButton.setOnClickListener(new IncreaseAlphaListener(this));

        if (settingsClickListener != null) {
            settingsButton.setOnClickListener(settingsClickListener);
        } else {
            settingsButton.setOnClickListener(new SettingsClickListener(this));
        }

        foldButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        expandButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        decreaseAlphaButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        closeButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        increaseAlphaButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        moreButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        hideFooterButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        resizeButton.setLayoutParams(new FrameLayout.LayoutParams(buttonSize, buttonSize));
        // The settings button is wider.
        settingsButton.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (buttonSize * 1.5), buttonSize));

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, buttonSize);
        // Places the title after the start button, at button height.
        titleLayoutParams.addRule(RelativeLayout.END_OF, R.id.topview_top_start_button);
        titleView.setLayoutParams(titleLayoutParams);


        rootView.setOnTouchListener(touchListener);

        if (this.context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            isRtl = true;
        }

        if (contentView != null) {
            displayContainer.addView(contentView);

            // Focusable content gets a black container background.
            if (contentView.isFocusable()) {
                int color;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    color = this.context.getResources().getColor(android.R.color.black, null);
                } else {
                    color = this.context.getResources().getColor(android.R.color.black);
                }
                displayContainer.setBackgroundColor(color);
            }
        }

        // Create an ArrayAdapter using the string array and a default spinner layout.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.context,
                R.array.support_modes, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        modeSpinner.setAdapter(adapter);
        modeSpinner.setOnItemSelectedListener(new ModeSelectListener(this));

        titleView.setText(title);
        titleView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int requiredWidth = titleView.getMeasuredWidth();
        // For example, a 100 px title with 48 px buttons gives 196, which is raised to the
        // five-button floor of 240.
        titleMinWidth = requiredWidth + buttonSize * 2;
        if (titleMinWidth < buttonSize * 5) {
            titleMinWidth = buttonSize * 5;
        }

        if (iconResId != 0) {
            moreButton.setImageResource(iconResId);
        }

        // TYPE_APPLICATION_OVERLAY is required from API 26; earlier versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (windowFlags != 0) {
            // Caller flags are OR'd in place of the default set; the two are never combined.
            windowParams.flags |= windowFlags;
        } else {
            windowParams.flags |= (
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // An alpha of 0 is treated as unset, so the window opens fully opaque.
        if (initialAlpha != 0.0) {
            windowParams.alpha = initialAlpha;
        } else {
            windowParams.alpha = 1.0f;
        }
        // With top-start gravity, x and y are offsets from the screen's top-left corner.
        windowParams.gravity = Gravity.TOP | Gravity.START;
        windowParams.setTitle(title);
        this.gestureDetector = new GestureDetector(this.context, gestureListener);
        this.scaleDetector = new ScaleGestureDetector(this.context, scaleListener);

        Resources res = this.context.getResources();
        // The status bar height comes from a system resource and stays 0 if the resource is
        // absent.
        int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = res.getDimensionPixelSize(statusBarHeightId);
        }
        // If specified, override positions with gravity.
        // We assume the x and y position are relative to top-start corner.
        if (gravity != 0) {
            // For example, TOP|START gives posX 0 and posY statusBarHeight, while a gravity
            // without TOP starts at the bottom edge, heightPixels.
            posX = (gravity & Gravity.START) == Gravity.START ? 0 : displayMetrics.widthPixels;
            posY = (gravity & Gravity.TOP) == Gravity.TOP ? statusBarHeight : displayMetrics.heightPixels;
        } else {
            posX = defaultX;
            posY = Math.max(defaultY, statusBarHeight);
        }

        updateLayoutParams();
        // Adopts the clamped position from updateLayoutParams as the base and zeroes the scroll
        // offsets.
        syncPositionFromWindow();
    }

    @Override
    public void dismiss() {
        // Does nothing unless shown, so repeated calls are harmless.
        if (shown) {
            displayManager.unregisterDisplayListener(displayListener);
            // Only a WebView as the container's first child gets its URL saved and paused.
            View displayView = displayContainer.getChildAt(0);
            if (displayView instanceof WebView) {
                WebView wv = (WebView) displayView;
                String url = wv.getUrl();
                // Only a URL that passes URLUtil.isValidUrl is stored, and only when preferences
                // exist.
                if (preferences != null && URLUtil.isValidUrl(url)) {
                    SharedPreferences.Editor prefsEditor = preferences.edit();
                    prefsEditor.putString("url", url);
                    prefsEditor.apply();
                }

                // Each reflection failure is printed and dismissal continues to removeView.
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class[]) null)
                            .invoke(wv, (Object[]) null);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            windowManager.removeView(rootView);
            shown = false;
        }
    }

    /**
     * Makes the currently applied position the new base and clears the scroll offsets. y therefore
     * already includes the status-bar limit.
     */
    public final void syncPositionFromWindow() {
        posX = windowParams.x;
        posY = windowParams.y;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
    }

    /**
     * Saves preferences to persist across sessions.
     */
    public final void savePreferences() {
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putString("x", String.valueOf(windowParams.x));
            prefsEditor.putString("y", String.valueOf(windowParams.y));
            prefsEditor.putString("alpha", String.valueOf(windowParams.alpha));
            if (!expandButton.isShown()) {
                // Save window size only when expanded.
                prefsEditor.putString("width", String.valueOf(windowParams.width));
                prefsEditor.putString("height", String.valueOf(windowParams.height));
            }
            prefsEditor.apply();
        }
    }

    /**
     * Computes windowParams and the content size from the base position, offsets, deltas and
     * clamps. In RTL, x also moves by dragDeltaX, so the right edge stays put: with defaultWidth
     * 400 and dragDeltaX 50, LTR gives width 450, while RTL gives width 350 and x moves 50 to the
     * right.
     */
    public final void updateLayoutParams() {
        if (isRtl) {
            windowParams.x = (int) (posX + scrollOffsetX + dragDeltaX);
        } else {
            windowParams.x = (int) (posX + scrollOffsetX);
        }
        windowParams.y = (int) (posY + scrollOffsetY);
        windowParams.y = windowParams.y < statusBarHeight ? statusBarHeight : windowParams.y;
        int width = titleMinWidth;
        int height = minHeight;
        if (!expandButton.isShown()) {
            if (isRtl) {
                width = defaultWidth - dragDeltaX;
            } else {
                width = defaultWidth + dragDeltaX;
            }
            height = defaultHeight + dragDeltaY;
            // The size is clamped up to the minimums first and then down to the screen, so
            // maxWidth wins if it is smaller than titleMinWidth.
            width = (width > titleMinWidth ? width : titleMinWidth);
            height = (height > minHeight ? height : minHeight);

            // Limit window size to the available screen size.
            width = (width > maxWidth ? maxWidth : width);
            height = (height > maxHeight ? maxHeight : height);
        } else {
            // Reduce window height to the title bar height.
            height = barHeight;
        }

        // The content height excludes the header and footer bars; for example, 600 - 96 gives 504.
        int dh = height - barHeight * 2;
        // Update content size with the window resize.
        windowParams.width = width;
        windowParams.height = height;
        displayContainer.getLayoutParams().width = width;
        displayContainer.getLayoutParams().height = dh;
    }

    /**
     * Shows only the specified |button| in the provided |buttons| array.
     */
    public final void showOnlyButton(ArrayList<ImageButton> buttons, ImageButton button) {
        if (!buttons.contains(button)) {
            throw new AssertionError("buttons do not contain button");
        }
        for (ImageButton b : buttons) {
            b.setVisibility(View.GONE);
        }
        button.setVisibility(View.VISIBLE);
    }

    public final void resetScrollOffsets() {
        scrollOffsetX = 0;
        scrollOffsetY = 0;
    }

    /**
     * Does nothing until shown. It writes preferences on every call, including each drag step that
     * passes the threshold.
     */
    public final void refreshLayout() {
        if (shown) {
            updateLayoutParams();
            windowManager.updateViewLayout(rootView, windowParams);
            savePreferences();
        }
    }

    /**
     * Always returns true. maxHeight reserves one bar height below the screen height.
     */
    public final boolean updateScreenMetrics() {
        display.getMetrics(displayMetrics);
        maxWidth = displayMetrics.widthPixels;
        maxHeight = displayMetrics.heightPixels - barHeight;
        return true;
    }
}
