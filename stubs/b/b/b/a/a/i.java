package b.b.b.a.a;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the ad SDK's interstitial ad (obfuscated names). No network and nothing drawn:
 * loading reports the ad loaded, showing clears it and reports it closed.
 */
public class i {
    public String adUnitId;
    public b_2 listener;
    public boolean loaded = false;
    public final e a_5 = new e();

    public i(Context context) {
    }

    /* Sets the ad unit. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /* Sets the listener. */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /* Whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /* Loads and shows the ad. */
    public class e {
        public void a(List<String> request) {
            loaded = true;
            if (listener != null) {
                listener.d();
            }
        }

        public void c() {
            if (loaded) {
                loaded = false;
                if (listener != null) {
                    listener.a();
                }
            }
        }
    }
}
