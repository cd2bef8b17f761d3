/*
 * Tests the finish screen: saving the picture to the device's photos, sharing it through intents
 * and the app's content provider, the storage permission prompts and the dialog that starts anew,
 * plus the ShareManager listener on its own. openFinish reaches the screen through the start
 * screen and the free editor, then empties the queue of started screens, so later checks see only
 * what the finish screen starts. Saving completes asynchronously, so waitForSave and startedBy
 * poll by sleeping and idling the main looper. Results are read from the static
 * TelmeLix.finishBitmap and TelmeLix.CURRENT_TEXT_COLOR.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.share.ShareManager;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {
    /**
     * Kept so the new-picture check can see which screens close and which one stays.
     */
    StartActivity start;
    Activity editor;
    FinishActivity finish;

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    // an editor's finish, as the user reaches it
    void openFinish() {
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A 120x60 picture of red, green and blue stripes, opened in the free editor.
        editor = EditorTest.openFreeEdit(TestDevice.stripes(120, 60, 0xffff0000, 0xff00ff00, 0xff0000ff));
        editor.findViewById(R.id.buttonFinish).performClick();
        finish = (FinishActivity) FaceSwapTest.open(shadowOf(editor).getNextStartedActivity());
        forgetStarted(finish);
    }

    @Test
    public void savesSharesAndStartsAnew() throws Exception {
        // Registers the package the first share button targets, so it counts as installed.
        installApp("com.facebook.katana");
        openFinish();
        Bitmap picture = TelmeLix.finishBitmap;

        // save: a PNG of the picture in the device's photos
        finish.mainOption5.performClick();
        waitForSave(1);
        assertSamePixels(picture, BitmapFactory.decodeFile(TestDevice.files().get(0).getPath()));
        assertEquals(finish.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());

        // share to an app, and through the chooser
        finish.mainOption2.performClick();
        ShadowActivity.IntentForResult share = startedBy(finish);
        // Sharing to a named app uses request code 8000, and the chooser uses 100.
        assertEquals(8000, share.requestCode);
        assertEquals("com.facebook.katana", share.intent.getPackage());
        assertEquals(Intent.ACTION_SEND, share.intent.getAction());
        assertEquals("image/png", share.intent.getType());
        assertTrue((share.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared stream points at the app's provider, at the name ShareManager shares under.
        assertEquals(Uri.parse("content://com.telmeLix.provider/" + ShareManager.SHARE_FILE_NAME),
                share.intent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.intent.getStringExtra(Intent.EXTRA_TEXT).contains(finish.getString(R.string.message)));
        // Reads the shared file back through the provider to prove it holds the same picture.
        assertSamePixels(picture, open(share.intent));
        finish.mainOption6.performClick();
        share = startedBy(finish);
        assertEquals(100, share.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        assertSamePixels(picture, open((Intent) share.intent.getParcelableExtra(Intent.EXTRA_INTENT)));

        // an app that is not there is reported
        finish.mainOption1.performClick();
        // Only the package installed above exists, so this share starts nothing and shows a toast.
        FaceSwapTest.idle(100);
        assertNull(shadowOf(finish).getNextStartedActivityForResult());
        assertEquals(finish.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());

        // new, yes: the flow's screens close down to the start screen
        finish.findViewById(R.id.buttonNew).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(finish.getString(R.string.CreateNewImageMessage), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FaceSwapTest.idle(0);
        assertTrue(finish.isFinishing());
        assertTrue(editor.isFinishing());
        assertFalse(start.isFinishing());
        // 0xffffffff is opaque white.
        assertEquals(0xffffffff, TelmeLix.CURRENT_TEXT_COLOR); // new text is white again
    }

    @Test
    public void saveAsksForTheMissingPermissionAndSavesAfterTheGrant() throws Exception {
        openFinish();
        // Revokes the storage permission so that saving has to ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        finish.mainOption5.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(finish).getLastRequestedPermission().requestedPermissions[0]);
        FaceSwapTest.idle(100);
        assertEquals(0, TestDevice.files().size());

        // denied in the prompt: the screen comes back, stays, and offers the settings, where it is granted
        finish.onRequestPermissionsResult(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming stand in for the return from the system prompt.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(finish);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(finish);
        assertFalse(finish.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, startedBy(finish).intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A settings screen gives no result, so the code is RESULT_CANCELED; the save still
        // happens because the permission is now granted.
        finish.onActivityResult(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE, Activity.RESULT_CANCELED, null);
        waitForSave(1);

        // granted in the prompt
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        finish.mainOption5.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        finish.onRequestPermissionsResult(FinishActivity.REQUEST_EXTERNAL_STORAGE_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitForSave(2);
        assertSamePixels(TelmeLix.finishBitmap, BitmapFactory.decodeFile(TestDevice.files().get(1).getPath()));
    }

    @Test
    public void providerOpensOnlyACachedFile() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // An empty file in the cache dir, which may be served, and one beside the cache dir, which
        // must not be.
        new FileOutputStream(new File(cache, "a.png")).close();
        new FileOutputStream(new File(cache.getParentFile(), "secret")).close();
        resolver.openInputStream(Uri.parse("content://com.telmeLix.provider/a.png")).close();
        assertEquals("image/png", resolver.getType(Uri.parse("content://com.telmeLix.provider/a.png")));
        Cursor cursor = resolver.query(Uri.parse("content://com.telmeLix.provider/a.png"),
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        cursor.moveToFirst();
        // The orientation column reads 0 for the cached file.
        assertEquals(0, cursor.getInt(0));

        // The refusals cover a missing file, a path in a subfolder, and an encoded ../ that leads
        // out of the cache dir. Each open must throw FileNotFoundException, or fail is reached.
        String[] refused = {"content://com.telmeLix.provider/b.png", "content://com.telmeLix.provider/x/a.png",
                "content://com.telmeLix.provider/..%2Fsecret"};
        for (String uri : refused) {
            try {
                resolver.openInputStream(Uri.parse(uri)).close();
                fail(uri);
            } catch (FileNotFoundException expected) {
            }
        }
        assertNull(resolver.getType(Uri.parse(refused[1])));
    }

    @Test
    public void listenerHearsOfEachShareOnce() throws Exception {
        Sharer sharer = Robolectric.buildActivity(Sharer.class).setup().get();
        forgetStarted(sharer);
        ShareManager manager = ShareManager.getInstance();
        // A 10x10 red bitmap with a link, message and title.
        manager.initShareManager(sharer, TestDevice.stripes(10, 10, 0xffff0000), "link", "message", "title");
        manager.shareViaSocialNetworks("no.such.app");
        // An unknown package reports false with the not-installed text.
        assertEquals("false " + sharer.getString(R.string.app_not_installed), sharer.results.get(0));

        manager.shareViaSocialNetworks();
        assertEquals(100, startedBy(sharer).requestCode);
        // Two resumes give only one more callback, and a null error message is concatenated as
        // "null".
        manager.onResume();
        manager.onResume();
        assertEquals(2, sharer.results.size());
        assertEquals("true null", sharer.results.get(1));
    }

    /**
     * Public and static so Robolectric can build it as an activity; each callback is recorded as
     * the success flag and the message joined by a space.
     */
    public static class Sharer extends Activity implements ShareManager.IShareTaskStatus {
        List<String> results = new ArrayList<String>();

        @Override
        public void onShareTaskFinished(boolean success, String errorMessage) {
            results.add(success + " " + errorMessage);
        }
    }

    static void installApp(String packageName) {
        // Registers a package with nothing but its name in the shadow package manager.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    void waitForSave(int count) throws InterruptedException {
        // Waits at most 200 rounds of 10 ms, about two seconds. The sleep lets the save run, and
        // the idle runs what it posts back to the main thread.
        for (int i = 0; i < 200 && (TestDevice.files().size() < count || finish.taskExecute); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, TestDevice.files().size());
        assertFalse(finish.taskExecute);
    }


    // the device keeps one queue of started screens: empty it
    static void forgetStarted(Activity activity) {
        // Each call takes one entry off the queue; the loop stops once it returns null.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
    }

    // waits for the next screen an activity starts 
    static ShadowActivity.IntentForResult startedBy(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult started = null;
        // Same two-second limit as waitForSave; returns null if nothing was started by then.
        for (int i = 0; i < 200 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    static Bitmap open(Intent share) throws Exception {
        // Opens the stream through the content resolver, so the app's provider serves it.
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
        Bitmap b = BitmapFactory.decodeStream(in);
        in.close();
        return b;
    }

    static void assertSamePixels(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // Compares every seventh column and row. For a 120x60 picture that is 18 by 9 samples.
        for (int x = 0; x < expected.getWidth(); x += 7)
            for (int y = 0; y < expected.getHeight(); y += 7)
                assertEquals(expected.getPixel(x, y), actual.getPixel(x, y));
    }
}
