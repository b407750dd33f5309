/*
 * Concrete TopView that keeps the context, title, starting size and gravity it was built with,
 * none of which change later. hide goes through dismiss, which in this class only clears the shown
 * flag and touches no view.
 */
package app.overlay.window;

import android.content.Context;

import app.common.topview.window.core.TopView;

/* A window of a title, an initial size and a gravity. */
public class BaseWindow extends TopView {
    public final Context context;
    public final int initialWidth;
    public final int initialHeight;
    public final int gravity;

    public BaseWindow(Context context, String title, int width, int height, int gravity) {
        this.context = context;
        this.title = title;
        this.initialWidth = width;
        this.initialHeight = height;
        this.gravity = gravity;
    }

    public void dismiss() {
        shown = false;
    }

    @Override
    public void hide() {
        dismiss();
    }
}
