/*
 * Window variants; NO_BAR_WINDOW makes FloatingWindow inflate its no-bar layout.
 */
package app.overlay.window;

public enum WindowType {
    NORMAL_WINDOW,
    NO_BAR_WINDOW,
}
