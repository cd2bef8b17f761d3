/*
 * Checks the mirror editor on one 200 by 200 photo with four coloured quarters, asserting which
 * quarter's colour each mirror mode copies where. The test steps through the modes with next,
 * previous and the chooser dialog, including wrapping past both ends. It then applies a grayscale
 * filter, steps once more, finishes, and inspects the static TelmeLix.finishBitmap. assertQuarters
 * samples the centres of the four quarters of the drawn picture, and PipTest, BlenderTest,
 * CollageTest and ColorSplashTest supply the shared drawing and dialog helpers.
 */
package com.telmeLix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {
    Uri photo;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // CURRENT_MIRROR is static, so every test starts again from mode 1.
        TelmeLix.CURRENT_MIRROR = 1;
        // quarters: red, blue above; green, yellow below
        Bitmap b = TestDevice.stripes(200, 200, Color.RED, Color.BLUE);
        Paint p = new Paint();
        p.setColor(Color.GREEN);
        // Repaints the lower left quarter, x 0 to 100 and y 100 to 200, over the red stripe.
        new Canvas(b).drawRect(0, 100, 100, 200, p);
        p.setColor(Color.YELLOW);
        // Repaints the lower right quarter over the blue stripe.
        new Canvas(b).drawRect(100, 100, 200, 200, p);
        photo = TestDevice.addPhoto(b);
    }

    @Test
    public void thePhotoIsMirroredFourWaysFilteredAndFinished() {
        // Goes from the start screen's mirror button through the gallery, taps the photo, and
        // returns the editor it opens.
        MirrorEditorActivity editor = (MirrorEditorActivity) TestDevice.throughGallery(R.id.btnMirror, photo);

        assertQuarters(PipTest.picture(), Color.RED, Color.RED, Color.GREEN, Color.GREEN); // left onto right
        editor.getImageViewByNumber(3, false).performClick(); // next
        assertQuarters(PipTest.picture(), Color.BLUE, Color.BLUE, Color.YELLOW, Color.YELLOW); // right onto left
        editor.getImageViewByNumber(1, false).performClick(); // previous
        // At mode 1, previous wraps round to the last mode.
        editor.getImageViewByNumber(1, false).performClick(); // previous of the first: the last
        assertQuarters(PipTest.picture(), Color.GREEN, Color.YELLOW, Color.GREEN, Color.YELLOW); // bottom onto top
        editor.getImageViewByNumber(3, false).performClick(); // next of the last: the first
        // Next from the last mode wraps back to mode 1.
        assertEquals(1, TelmeLix.CURRENT_MIRROR);
        editor.toolOption2.performClick(); // the chooser
        // The chooser dialog picks the mode by its resource name.
        BlenderTest.chose(ShadowDialog.getLatestDialog(), "mirror_3");
        assertQuarters(PipTest.picture(), Color.RED, Color.BLUE, Color.RED, Color.BLUE); // top onto bottom

        editor.toolOption4.performClick(); // the filter, kept across a change
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1); // grayscale
        assertEquals(1, MirrorEditorActivity.MIRROR_FILTER_POSITION);
        // One step after filtering shows whether the filter survives a change of mode.
        editor.getImageViewByNumber(3, false).performClick();

        editor.findViewById(R.id.buttonFinish).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Finishing leaves the rendered picture in the static TelmeLix.finishBitmap for
        // FinishActivity.
        Bitmap picture = TelmeLix.finishBitmap;
        int w = picture.getWidth(), h = picture.getHeight();
        // From mirror_3, next reaches the last mode, bottom onto top, so the top quarters hold
        // grey versions of green and yellow.
        int green = picture.getPixel(w / 4, h / 4), yellow = picture.getPixel(w * 3 / 4, h / 4);
        ColorSplashTest.assertGrey(green);
        ColorSplashTest.assertGrey(yellow);
        // Equal grey values above and below show the bottom half was mirrored onto the top.
        assertEquals(green, picture.getPixel(w / 4, h * 3 / 4));
        assertEquals(yellow, picture.getPixel(w * 3 / 4, h * 3 / 4));
    }

    /** the middles of the picture's quarters: top left, top right, bottom left, bottom right */
    static void assertQuarters(Bitmap picture, int topLeft, int topRight, int bottomLeft, int bottomRight) {
        // On a 200 pixel picture the samples fall at 50 and 150 on each axis, well inside each
        // quarter.
        int w = picture.getWidth(), h = picture.getHeight();
        FaceSwapTest.assertColor(topLeft, picture, w / 4f, h / 4f);
        FaceSwapTest.assertColor(topRight, picture, w * 3 / 4f, h / 4f);
        FaceSwapTest.assertColor(bottomLeft, picture, w / 4f, h * 3 / 4f);
        FaceSwapTest.assertColor(bottomRight, picture, w * 3 / 4f, h * 3 / 4f);
    }
}
