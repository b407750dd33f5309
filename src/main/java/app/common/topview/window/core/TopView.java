/*
 * A window the service tracks by title, with a shown flag and an abstract way to take it off
 * screen.
 */
package app.common.topview.window.core;

/**
 * A window that TopViewService keeps. Its title is also its name: at most one window of a
 * title is shown at a time.
 */
public abstract class TopView {
    public String title;
    public boolean shown = false;

    /* Takes the window off the screen, so it no longer blocks a new one of its name. */
    public abstract void hide();
}
