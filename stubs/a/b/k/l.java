package a.b.k;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base class that MainActivity extends under this
 * obfuscated name, which no registry serves. The platform Activity does all that MainActivity
 * calls.
 */
public class l extends Activity {
}
