package b.b.b.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's ad request (obfuscated names): the test devices it names.
 */
public class d {
    public final List<String> a;

    d(List<String> testDevices) {
        this.a = testDevices;
    }

    /* Builder of a request. */
    public static class a_2 {
        private final List<String> testDevices = new ArrayList<>();

        /* Adds a test device. */
        public a_2 a(String testDevice) {
            testDevices.add(testDevice);
            return this;
        }

        /* Builds the request. */
        public d a() {
            return new d(testDevices);
        }
    }
}
