package b.b.b.a.a;

/**
 * Stand-in for the ad SDK's listener base class (obfuscated names). The ad SDK is an outside
 * service, so this stand-in reaches no network.
 */
public abstract class b_2 {
    /* The ad was closed. */
    public void a() {
    }

    /* The ad failed to load. */
    public void a(int errorCode) {
    }

    /* The ad was loaded. */
    public void d() {
    }
}
