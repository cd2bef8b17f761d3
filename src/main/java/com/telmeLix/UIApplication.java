/*
 * At application start, measures the default display and stores the results in static fields that
 * other code reads: the diagonal in inches (computed once from window-manager metrics and once
 * from resource metrics), a density scale raised for large screens, and the pixel width and
 * height. These fields hold their defaults until onCreate has run.
 */
package com.telmeLix;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

public class UIApplication extends MultiDexApplication {
    public static float scale;
    public static float WIDTH;
    public static float HEIGHT;

    public static double screenInches = 0;
    public static double inches = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        screenInches = getScreenSizeInInches(getApplicationContext());
    }

    public static double getScreenSizeInInches(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int densityDpi = metrics.densityDpi;

        // Pixels divided by dpi gives inches per side, so 1080 px at 480 dpi is 2.25 in, squared
        // to 5.0625.
        double x = Math.pow(width / (double) densityDpi, 2);
        double y = Math.pow(height / (double) densityDpi, 2);

        DisplayMetrics displayMetrics;

        displayMetrics = context.getResources().getDisplayMetrics();
        double sum = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels);
        inches = sum / displayMetrics.densityDpi;

        double diagonalInches = Math.sqrt(x + y);

        scale = displayMetrics.density;

        // With density 2.0, a 10-inch diagonal gives 4.0, a 7-inch one gives 3.0, and 6 inches or
        // less keeps 2.0.
        if (inches > 9)
            scale = scale * 2;
        else if (inches > 6)
            scale = (float) (scale * 1.5);

        Display display = manager.getDefaultDisplay();
        WIDTH = display.getWidth();
        HEIGHT = display.getHeight();

        // The returned diagonal comes from the window-manager metrics, while inches holds the
        // resource-metrics diagonal.
        return diagonalInches;
    }
}
