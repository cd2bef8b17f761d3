/*
 * Runs the app's launcher activity under Robolectric from an ordinary main method and reports what
 * it shows. main runs the nested Run test through JUnitCore, prints each failure's trace, and
 * exits with 0 or 1. Run.start resolves the launcher from the package manager, builds it, pumps
 * the main looper, draws the window at 480 by 800 into a PNG, and walks the views to print the
 * visible texts.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here: UIApplication, then the manifest's launcher activity.
 * Writes a picture of the screen to target/start.png and prints the menu's entries.
 */
public class StartApp {

    public static void main(String[] args) {
        // The test is run through JUnitCore so that RobolectricTestRunner builds the Android
        // environment; a plain call from main would have none.
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        // The exit code lets a script tell whether the start succeeded.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
            System.out.println("launcher: " + launch.getComponent().getClassName());
            // The class named in the launch intent is loaded by name and narrowed with asSubclass
            // so buildActivity accepts it; setup() takes it to resumed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
            // Thirty rounds of 100 ms give about three seconds of real time for background work to
            // post back, and each idle runs what was posted on the main looper.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(controller.get().getMainLooper()).idle();
            }
            View decor = controller.get().getWindow().getDecorView();
            // The decor view is measured and laid out at exactly 480 by 800 so it draws at the
            // size of the bitmap.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException when the target directory does not exist.
            File file = new File("target/start.png");
            FileOutputStream out = new FileOutputStream(file);
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screen: " + file.getAbsolutePath());
            printMenu(decor);
        }

        private void printMenu(View view) {
            // isShown is false when the view or any ancestor is not visible, so hidden labels are
            // skipped; buttons extend TextView, so their labels print too.
            if (view instanceof TextView && view.isShown())
                System.out.println("menu: " + ((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printMenu(((ViewGroup) view).getChildAt(i));
        }
    }
}
