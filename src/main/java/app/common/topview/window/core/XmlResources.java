package app.common.topview.window.core;

import app.overlay.window.R;

/* The window preferences screen. */
public class XmlResources {
    public static final int pref_topview_settings = R.xml.pref_topview_settings;
}
