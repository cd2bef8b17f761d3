/*
 * Drives the feature galleries under Robolectric on a store of three striped photos and checks
 * what taps on the grid lead to: an editor launch, or a result handed back to the caller. Each
 * test opens a gallery either from the start screen's buttons or directly through openForResult,
 * taps cells with tap, and reads the started intent or the result through Robolectric's shadows.
 * The static NewMainActivity.CURRENT_MAX_SELECT and the "startNewActivity" extra decide how many
 * photos may be picked and whether a finished pick starts an editor or answers the caller. The
 * static fields of TelmeLix are shared across tests, so setUp resets the one these tests depend
 * on. PipTest and StartTest reuse the open, grid and tap helpers.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Executor;

import me.gallery.model.Photo;
import me.gallery.views.CustomPickPhotoView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * The photos are added in the order a, b, c, and the grid lists the newest first, so c is item
     * 0 and a is last.
     */
    Uri a, b, c;

    @Before
    public void setUp() {
        // Runs before any photo is added so each test sees only these three.
        TestDevice.setUp();
        a = TestDevice.addPhoto(TestDevice.stripes(60, 40, Color.RED, Color.BLUE));
        b = TestDevice.addPhoto(TestDevice.stripes(60, 40, Color.GREEN, Color.YELLOW));
        c = TestDevice.addPhoto(TestDevice.stripes(60, 40, Color.BLACK, Color.WHITE));
        // isCameraOn is static and would otherwise carry over from an earlier test, so it is set
        // explicitly every time.
        TelmeLix.isCameraOn = false;
    }

    @Test
    public void aFeatureTappedAndAPhotoPickedOpensItsEditorWithThatPhoto() {
        // setup() takes the start screen through create, start and resume, so its buttons are laid
        // out and clickable.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnMirror).performClick();
        // The click only records the gallery's intent, and open builds the activity from it.
        NewMainActivity gallery = open(shadowOf(start).getNextStartedActivity());
        CustomPickPhotoView grid = grid(gallery);
        // Photo ids are the last segment of the content URIs, read with ContentUris.parseId.
        assertEquals("newest first", ContentUris.parseId(c), ((Photo) grid.getAdapter().getItem(0)).getId());

        // From the mirror button, a single tap is a full pick, so the editor starts at once and
        // the gallery finishes.
        tap(gallery, b);
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MirrorEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the picked URIs as strings, in tap order.
        assertArrayEquals(new String[]{b.toString()}, editor.getStringArrayExtra("all_uris_string"));
        assertTrue(gallery.isFinishing());

        // blender has no OK: it hands on by itself with the two photos, in order
        start.findViewById(R.id.btnBlender).performClick();
        gallery = open(shadowOf(start).getNextStartedActivity());
        tap(gallery, c);
        // After the first of the blender's two taps nothing has started yet.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(View.GONE, gallery.findViewById(R.id.btnGalleryOk).getVisibility());
        tap(gallery, a);
        editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(BlenderEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The order is c then a, the order of the taps and not of the grid, where a comes after c.
        assertArrayEquals(new String[]{c.toString(), a.toString()}, editor.getStringArrayExtra("all_uris_string"));
    }

    @Test
    public void multiPickTogglesStopsAtTheMaximumAndReturnsThePhotosInOrder() {
        // The gallery is opened directly rather than through the start screen, so the mirror flag
        // is set by hand.
        Constants.getInstance(RuntimeEnvironment.getApplication()).setMirror(true);
        // Up to two photos, and the caller wants them returned rather than opened in an editor.
        NewMainActivity gallery = openForResult(MirrorGallery.class, 2);
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        assertEquals(View.GONE, ok.getVisibility());

        tap(gallery, b);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Tapping a selected cell again deselects it.
        tap(gallery, b);
        assertEquals("hidden when nothing is selected", View.GONE, ok.getVisibility());

        tap(gallery, c);
        tap(gallery, a);
        // With two photos already selected, this third tap shows the limit toast and leaves the
        // selection unchanged, so b is not added.
        tap(gallery, b);
        assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
        // Selected ids are ints in selection order: c, then a.
        assertEquals(Arrays.asList((int) ContentUris.parseId(c), (int) ContentUris.parseId(a)),
                grid(gallery).getSelectedImagesIds());

        ok.performClick();
        // Because "startNewActivity" is false, OK only sets the result and finishes the gallery.
        assertNull("a caller asking for a result gets no editor", shadowOf(gallery).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertArrayEquals(new String[]{c.toString(), a.toString()},
                shadowOf(gallery).getResultIntent().getStringArrayExtra("all_uris_string"));
        // The same two URIs are also kept in the static TelmeLix.allUris.
        assertArrayEquals(new Uri[]{c, a}, TelmeLix.allUris);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void singlePickReplacesAndAnswersACallerWithTheUri() {
        // an editor asking for a replacement photo
        NewMainActivity gallery = openForResult(MirrorGallery.class, 1);
        // With a maximum of one, the tap itself completes the pick and no OK is needed.
        tap(gallery, a);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertArrayEquals(new String[]{a.toString()},
                shadowOf(gallery).getResultIntent().getStringArrayExtra("all_uris_string"));

        // the eraser's gallery stays open behind its editor: a second tap replaces the first photo
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        gallery = open(new Intent(RuntimeEnvironment.getApplication(), BgdEraserGallery.class));
        tap(gallery, a);
        // Drains the editor started by the first tap, so the next read returns the one from the
        // second tap.
        shadowOf(gallery).getNextStartedActivity();
        tap(gallery, c);
        assertArrayEquals(new String[]{c.toString()},
                shadowOf(gallery).getNextStartedActivity().getStringArrayExtra("all_uris_string"));
    }

    @Test
    public void aCameraShotAndASharedPhotoArriveSelected() throws Exception {
        // A maximum of three leaves room for the shot to be selected without reaching the limit.
        NewMainActivity gallery = openForResult(MirrorGallery.class, 3);
        gallery.findViewById(R.id.btnCamera).performClick();
        Intent camera = shadowOf(gallery).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Acts as the camera app would: it writes a JPEG to the EXTRA_OUTPUT URI the gallery
        // supplied.
        OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        TestDevice.stripes(80, 60, Color.CYAN, Color.MAGENTA).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // receiveResult delivers the camera's answer to the gallery, and idle(0) runs whatever
        // that answer queued.
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        FaceSwapTest.idle(0);

        Photo shot = (Photo) grid(gallery).getAdapter().getItem(0);
        // Id 4 follows the three photos added in setUp.
        assertEquals("the shot is the newest photo", 4, shot.getId());
        assertEquals(Arrays.asList(4), grid(gallery).getSelectedImagesIds());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.btnGalleryOk).getVisibility());

        // a cancelled shot leaves nothing behind
        gallery.findViewById(R.id.btnCamera).performClick();
        camera = shadowOf(gallery).getNextStartedActivity();
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_CANCELED, null);
        FaceSwapTest.idle(0);
        assertNull(TestDevice.files().get(4));

        // a photo shared to the app: StartActivity hands it to the feature's gallery
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, b).setType("image/png");
        // The start screen is launched with an ACTION_SEND intent whose EXTRA_STREAM holds b.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, share).setup().get();
        start.findViewById(R.id.btnMirror).performClick();
        gallery = open(shadowOf(start).getNextStartedActivity());
        // The shared photo goes straight to the editor with no tap in the gallery.
        assertArrayEquals(new String[]{b.toString()},
                shadowOf(gallery).getNextStartedActivity().getStringArrayExtra("all_uris_string"));
    }

    /**
     * The maximum is a static, so it must be set before the gallery is built; "startNewActivity"
     * false makes a finished pick answer the caller.
     */
    static NewMainActivity openForResult(Class<? extends NewMainActivity> gallery, int max) {
        NewMainActivity.CURRENT_MAX_SELECT = max;
        return open(new Intent(RuntimeEnvironment.getApplication(), gallery).putExtra("startNewActivity", false));
    }

    @SuppressWarnings("unchecked")
    static NewMainActivity open(Intent intent) {
        return (NewMainActivity) FaceSwapTest.open(intent);
    }

    static CustomPickPhotoView grid(Activity gallery) {
        // Every gallery uses the same R.id.gridGallery layout id for its CustomPickPhotoView.
        return (CustomPickPhotoView) gallery.findViewById(R.id.gridGallery);
    }

    /** a tap on the grid's cell of that photo */
    static void tap(Activity gallery, Uri photo) {
        CustomPickPhotoView grid = grid(gallery);
        // Searches the adapter for the Photo whose id matches the URI, skipping any item that is
        // not a Photo.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof Photo && ((Photo) item).getId() == ContentUris.parseId(photo)) {
                // getChildAt counts only the visible children, so the adapter index is offset by
                // the first visible position. A cell scrolled out of view would yield a null view.
                grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
                // Runs the work the click posted before the test looks at the outcome.
                FaceSwapTest.idle(0);
                return;
            }
        }
        // Fails the test when the photo has no cell in the grid.
        throw new AssertionError("no cell for " + photo);
    }

}
