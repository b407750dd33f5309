package app.common.topview.window.core;

import app.overlay.window.R;

/* Button sizes that TopViewService picks by the cornerButtonSize preference. */
public class DimenResources {
    public static final int topview_button_small = R.dimen.topview_button_small;
    public static final int topview_button_normal = R.dimen.topview_button_normal;
    public static final int topview_button_large = R.dimen.topview_button_large;
    public static final int topview_button_huge = R.dimen.topview_button_huge;
}
