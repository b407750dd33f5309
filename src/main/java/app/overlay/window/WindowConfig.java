/*
 * Settings a FloatingWindow is built from; callers assign the public fields directly, and any
 * field left alone keeps the default given here.
 */
package app.overlay.window;

import android.content.SharedPreferences;
import android.view.View;

/* What a FloatingWindow is made from. */
public class WindowConfig {
    public String title;
    public int width;
    public int height;
    public int gravity = 0;
    public WindowType windowType = WindowType.NORMAL_WINDOW;
    public View contentView;
    /* The More button's icon; 0 keeps the layout's. */
    public int iconResId = 0;
    public View.OnClickListener moreClickListener;
    public View.OnClickListener settingsClickListener;
    public SharedPreferences preferences;
    public int x;
    public int y;
    /**
     * Has no initializer, so it is 0, fully transparent, unless a caller sets it.
     */
    public float alpha;
    public int flags = 0;
    /* 0 takes the topview_button_height dimension. */
    public int buttonHeight = 0;
    /* A string resource id; 0 takes interstitial_ad_unit_id. */
    public int adUnitId = 0;
    /* The chance that the window loads its interstitial. */
    public float adProbability = 1.0f;
}
