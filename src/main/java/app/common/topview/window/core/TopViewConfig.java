package app.common.topview.window.core;

import app.overlay.window.WindowConfig;

/* What TopViewService and its callers fill for a new FloatingWindow. */
public class TopViewConfig extends WindowConfig {
}
