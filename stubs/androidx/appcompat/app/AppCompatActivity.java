/*
 * Stand-in for androidx appcompat's AppCompatActivity: the app calls no member of its own, so it is a plain
 * Activity.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Unlike the real AppCompatActivity, this has no AppCompat delegate, theme check or support action
 * bar.
 */
public class AppCompatActivity extends Activity {
}
