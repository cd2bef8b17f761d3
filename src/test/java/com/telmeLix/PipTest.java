package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.pip.PiPController;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PipTest {
    Uri stripes, green, yellow;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // CURRENT_PIP is static, so it survives from one test to the next. Shape 1 is the first of
        // the range, and the second test steps from there.
        TelmeLix.CURRENT_PIP = 1;
        TelmeLix.CURRENT_ASPECT = null; // a fresh start: square
        // TestDevice.stripes splits 200 px among 50 colours: stripe i covers x = 4i to 4i + 4.
        int[] colours = new int[50]; // 4 px stripes: sharp they show pure red and blue, blurred only their mix
        for (int i = 0; i < colours.length; i++) colours[i] = i % 2 == 0 ? Color.RED : Color.BLUE;
        stripes = TestDevice.addPhoto(TestDevice.stripes(200, 200, colours));
        green = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.GREEN));
        yellow = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.YELLOW));
    }

    @Test
    public void aFramedPhotoOverItsBlurredCopyTakesShapesPhotosAndAFilterToTheFinish() {
        PipEditorActivity editor = (PipEditorActivity) TestDevice.throughGallery(R.id.btnPip, stripes);

        // sharp in the square window, blurred around it
        Bitmap picture = picture();
        // The middle of the picture lies inside the window, where the stripes stay sharp.
        assertTrue(sharp(picture, 0.4f, 0.6f));
        // Near the left edge lies the blurred background copy, where red and blue only show as
        // their mix.
        assertFalse(sharp(picture, 0.02f, 0.17f));
        assertShape(1, picture);

        editor.toolOption2.performClick(); // next: the circle
        assertShape(2, picture());
        editor.getImageViewByNumber(1, false).performClick(); // previous: the square
        assertShape(1, picture());
        editor.getImageViewByNumber(3, false).performClick(); // the chooser
        // The chooser picks its shape by name, and "pip_2" must land on the same shape as the next
        // button.
        BlenderTest.chose(ShadowDialog.getLatestDialog(), "pip_2");
        assertShape(2, picture());

        // the background, then the window's photo, from the gallery
        editor.findViewById(R.id.pipOption2).performClick();
        pickFromGallery(editor, green);
        editor.findViewById(R.id.pipOption3).performClick();
        pickFromGallery(editor, yellow);
        picture = picture();
        // At 5% of the width the point is outside the window, so it shows the background photo.
        FaceSwapTest.assertColor(Color.GREEN, picture, picture.getWidth() * 0.05f, picture.getHeight() * 0.5f);
        FaceSwapTest.assertColor(Color.YELLOW, picture, picture.getWidth() * 0.5f, picture.getHeight() * 0.5f);

        editor.getImageViewByNumber(1, false).performClick(); // the filter, on the window's photo
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1); // grayscale

        editor.findViewById(R.id.buttonFinish).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        picture = TelmeLix.finishBitmap;
        // Only the window's photo is filtered grey. The background is still checked green at 5% of
        // the width.
        ColorSplashTest.assertGrey(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
        FaceSwapTest.assertColor(Color.GREEN, picture, picture.getWidth() * 0.05f, picture.getHeight() * 0.5f);
        assertShape(2, picture);
    }

    @Test
    public void theShapeStepsWithinItsRangeAndKeepsTheWindowsPhotoAndFilter() throws Exception {
        TelmeLix.CURRENT_ASPECT = "4:3"; // a wide picture: the photo still fills each shape's window
        PipEditorActivity editor = openEditor();
        editor.findViewById(R.id.pipOption2).performClick();
        pickFromGallery(editor, green);
        editor.findViewById(R.id.pipOption3).performClick();
        editor.getImageViewByNumber(1, false).performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1); // the window grey

        editor.findViewById(R.id.pipOption1).performClick();
        // An alpha of 0.5 is how a button at the end of the range shows it is disabled.
        assertEquals(0.5f, editor.getImageViewByNumber(1, false).getAlpha(), 0); // no previous of the first
        editor.getImageViewByNumber(1, false).performClick();
        assertEquals(1, TelmeLix.CURRENT_PIP);
        editor.toolOption2.performClick();
        assertEquals(2, TelmeLix.CURRENT_PIP);
        assertEquals(0.5f, editor.toolOption2.getAlpha(), 0); // no next of the last
        // Next on the last shape must leave CURRENT_PIP at 2, not wrap around or overrun.
        editor.toolOption2.performClick();
        assertEquals(2, TelmeLix.CURRENT_PIP);

        // the circle holds the same grey photo, the green background around it
        Bitmap picture = picture();
        assertShape(2, picture);
        ColorSplashTest.assertGrey(picture.getPixel((int) (picture.getWidth() * 0.3f), picture.getHeight() / 2));
        // The grey filter turns the stripes grey, so they show neither pure red nor pure blue.
        assertFalse(sharp(picture, 0.3f, 0.7f));
        // The filter chosen before the shape changed is still recorded on the window's image.
        assertEquals(1, editor.pip.getLastImage().filterPosition);
        FaceSwapTest.assertColor(Color.GREEN, picture, picture.getWidth() * 0.2f, picture.getHeight() * 0.2f);

        editor.getImageViewByNumber(3, false).performClick();
        BlenderTest.chose(ShadowDialog.getLatestDialog(), "pip_1");
        picture = picture();
        assertShape(1, picture);
        ColorSplashTest.assertGrey(picture.getPixel((int) (picture.getWidth() * 0.3f), (int) (picture.getHeight() * 0.3f)));
        assertEquals(1f, editor.toolOption2.getAlpha(), 0);

        // the window's borders come from its mask: a quarter in on this wide picture; a mask that is not square,
        // and one whose shape reaches its last column
        assertEquals(EditorActivity.centerContainer.getWidth() / 4, editor.maskableMask.getPaddingLeft());
        assertEquals(EditorActivity.centerContainer.getHeight() / 4, editor.maskableMask.getPaddingTop());
        assertArrayEquals(new int[]{1, 1, 59, 70}, new PiPController(editor, 60, 72, 1).getMaskBorder(R.drawable.face_select));
        assertArrayEquals(new int[]{0, 0, 200, 149}, new PiPController(editor, 200, 150, 1).getMaskBorder(R.drawable.frame_default_4_3_1));

        // a photo that no longer decodes: picked as the background, then the window's on the next shape, filtered
        new FileOutputStream(TestDevice.files().get(0)).close();
        editor.findViewById(R.id.pipOption2).performClick();
        pickFromGallery(editor, stripes);
        editor.findViewById(R.id.pipOption1).performClick();
        editor.toolOption2.performClick();
        editor.findViewById(R.id.pipOption3).performClick();
        editor.getImageViewByNumber(1, false).performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1);
        // The only check is that nothing threw on the way and that the shape stayed at 2.
        assertEquals(2, TelmeLix.CURRENT_PIP);
    }

    PipEditorActivity openEditor() {
        // Sets the pip flag as the start screen's pip button would, because the editor is opened
        // straight here.
        Constants.getInstance(RuntimeEnvironment.getApplication()).setPip(true);
        return (PipEditorActivity) TestDevice.openOn(PipEditorActivity.class, stripes);
    }

    /** the change-photo tool: the gallery opens, the photo is tapped, its answer comes back */
    static void pickFromGallery(Activity editor, Uri photo) {
        ((PipEditorActivity) editor).toolOption2.performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        Activity gallery = GalleryTest.open(intent);
        GalleryTest.tap(gallery, photo);
        // The gallery's result is handed back by hand, because the test runs no real activity
        // stack.
        shadowOf(editor).receiveResult(intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        FaceSwapTest.idle(100);
    }

    static Bitmap picture() {
        // Lets queued work finish before the container is drawn.
        FaceSwapTest.idle(100);
        return FaceSwapTest.draw(EditorActivity.centerContainer);
    }

    /** the frame's white edge: the square's at 23% of the width, the circle's ring at 19% */
    static void assertShape(int shape, Bitmap picture) {
        int y = picture.getHeight() / 2;
        // Each shape must show its own white edge and lack the other's, so the two checks rule
        // each other out.
        assertEquals(shape == 1, picture.getPixel((int) (picture.getWidth() * 0.23f), y) == Color.WHITE);
        assertEquals(shape == 2, picture.getPixel((int) (picture.getWidth() * 0.19f), y) == Color.WHITE);
    }

    /** pure red and pure blue both lie on the middle row between these fractions of the width */
    static boolean sharp(Bitmap picture, float from, float to) {
        boolean red = false, blue = false;
        // The loop bound compares against a float, so x stops before width × to.
        for (int x = (int) (picture.getWidth() * from); x < picture.getWidth() * to; x++) {
            int c = picture.getPixel(x, picture.getHeight() / 2);
            red |= TestDevice.near(Color.RED, c);
            blue |= TestDevice.near(Color.BLUE, c);
        }
        return red && blue;
    }
}
