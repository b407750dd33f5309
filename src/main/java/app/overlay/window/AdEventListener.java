package app.overlay.window;

/* Callbacks to track ad status. */
public class AdEventListener extends b.b.b.a.a.b_2 {
    /**
     * The window is not kept, and none of these callbacks touch it.
     */
    public AdEventListener(FloatingWindow window) {

    }

    @Override
    public void a() {

    }

    @Override
    public void a(int errorCode) {
        String.format("onAdFailedToLoad: %d", errorCode);
    }

    @Override
    public void d() {

    }
}
