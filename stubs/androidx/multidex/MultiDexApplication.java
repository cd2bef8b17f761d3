/*
 * Stand-in for androidx multidex's MultiDexApplication: a plain Application (multidex needs no install on the
 * Android versions this app runs on).
 */
package androidx.multidex;

import android.app.Application;

/**
 * No attachBaseContext override. The real class installs MultiDex there.
 */
public class MultiDexApplication extends Application {
}
