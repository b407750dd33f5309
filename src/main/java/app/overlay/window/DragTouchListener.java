/*
 * Resizes the window while the resize button is dragged. On touch down it records the start point
 * and dims the window. Moves store the finger offset in the window's dragDeltaX/dragDeltaY, which
 * updateLayoutParams adds to the default size. On release or cancel it commits the resulting size
 * as the new default, zeroes the deltas and restores the opacity.
 */
package app.overlay.window;

import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/* Listener for the resize button to change the window size by dragging. */
public class DragTouchListener implements View.OnTouchListener {
    public final FloatingWindow window;

    public DragTouchListener(FloatingWindow window) {
        this.window = window;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used because the button moves with the window as it resizes.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                window.dragging = true;
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                window.touchStartX = x;
                window.touchStartY = y;
                window.savedAlpha = window.windowParams.alpha;
                // Dims the window while dragging. The previous opacity is restored on ACTION_UP or
                // ACTION_CANCEL.
                window.windowParams.alpha = 0.4f;
                window.refreshLayout();
                break;
            case MotionEvent.ACTION_MOVE:
                if (window.dragging) {
                    // dx/dy are measured from the touch-down point, not from the last move event.
                    int dx = x - window.touchStartX;
                    int dy = y - window.touchStartY;
                    // The layout is updated only once the finger has moved more than dragThreshold
                    // from the last applied delta. With a 48 px bar the threshold is 24, so a 10
                    // px shift is ignored and a 30 px shift applies.
                    if (Math.abs(dx - window.dragDeltaX) > window.dragThreshold
                            || Math.abs(dy - window.dragDeltaY) > window.dragThreshold) {
                        window.dragDeltaX = dx;
                        window.dragDeltaY = dy;
                        window.refreshLayout();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (window.dragging) {
                    window.dragging = false;
                    // Commits the clamped size as the new default before the deltas are zeroed, so
                    // the window keeps its size instead of snapping back.
                    window.defaultWidth = window.windowParams.width;
                    window.defaultHeight = window.windowParams.height;
                    window.syncPositionFromWindow();
                    window.dragDeltaX = 0;
                    window.dragDeltaY = 0;
                    window.windowParams.alpha = window.savedAlpha;
                    window.refreshLayout();
                }
                break;
        }
        // Every event is consumed so that the drag sequence stays with this button.
        return true;
    }
}
