// Stand-in for androidx.appcompat's AppCompatActivity (AAR, not served): a plain Activity.
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Extends Activity directly, unlike androidx, where AppCompatActivity extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
