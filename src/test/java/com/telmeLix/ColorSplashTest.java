/*
 * Robolectric tests for the colour splash editor, run on a photo of four coloured stripes that
 * opens grey. Finger strokes bring back colour under the brush or grey under the eraser, and undo,
 * redo, filters and finishing are then checked on the result. assertRow samples the middle of each
 * stripe on one row and compares it with one letter per stripe, 'g' for grey and 'c' for colour.
 * setUp resets the shared TelmeLix statics before each test because the editor reads brush widths
 * and the tutorial flag from them and leaves its result in finishBitmap.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorSplashTest {
    /**
     * Stripe colours from left to right; each expected string in assertRow needs exactly one
     * letter per entry here.
     */
    static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    /**
     * Added in setUp; the second test opens on it, and the first adds its own wider photo.
     */
    Uri photo;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // Both tests tap the tutorial away first, and the first checks that it is then GONE.
        TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = true;
        TelmeLix.resetToDefaults();
        photo = TestDevice.addPhoto(TestDevice.stripes(200, 200, STRIPES));
    }

    @Test
    public void aGreyPhotoIsPaintedBackIntoColourAndFinished() {
        // a 2:1 photo opens in a 2:1 area, not stretched to a square
        Uri wide = TestDevice.addPhoto(TestDevice.stripes(400, 200, STRIPES));
        // Reached from the splash button with the wide photo picked.
        ColorSplashActivity editor = (ColorSplashActivity) TestDevice.throughGallery(R.id.btnSplash, wide);
        editor.findViewById(R.id.tutorial).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.tutorial).getVisibility());
        // Lets pending work run so the area has its final size before it is measured.
        FaceSwapTest.idle(100);
        // Width equals twice the height within 2 px, which allows for rounding.
        assertEquals(EditorActivity.centerContainer.getWidth(), 2 * EditorActivity.centerContainer.getHeight(), 2);

        assertRow(PipTest.picture(), 0.5f, "gggg");
        // A level stroke from 2% to 98% of the width passes over the centres of all four stripes,
        // at 12.5%, 37.5%, 62.5% and 87.5%.
        stroke(editor, 0.02f, 0.5f, 0.98f, 0.5f); // the brush: colour under it
        assertRow(PipTest.picture(), 0.5f, "cccc");
        // A row away from the stroke stays grey.
        assertRow(PipTest.picture(), 0.2f, "gggg");

        // Option 4 in the size dialog is checked to set the eraser to 40.
        editor.toolOption2.performClick(); // the eraser, 40 wide
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 4);
        assertEquals(40f, TelmeLix.CURRENT_ERASE_STROKE, 0);
        // A stroke ending at 48% covers the centres at 12.5% and 37.5% but not the one at 62.5%,
        // so only the two left stripes go grey.
        stroke(editor, 0.02f, 0.5f, 0.48f, 0.5f);
        assertRow(PipTest.picture(), 0.5f, "ggcc");
        editor.toolOption4.performClick(); // undo
        assertRow(PipTest.picture(), 0.5f, "cccc");
        editor.toolOption5.performClick(); // redo
        assertRow(PipTest.picture(), 0.5f, "ggcc");

        // a 60 wide brush reaches 20 px off its line
        editor.getImageViewByNumber(1, false).performClick();
        // Image view 1 opens the brush sizes; item 5 gives 60.
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 5);
        assertEquals(60f, TelmeLix.CURRENT_BRUSH_STROKE, 0);
        stroke(editor, 0.02f, 0.2f, 0.98f, 0.2f);
        Bitmap picture = PipTest.picture();
        assertRow(picture, 0.2f, "cccc");
        // A 60-wide brush reaches 30 px each side of its line, so a point 20 px below it at
        // width/8, the centre of the red stripe, is coloured.
        FaceSwapTest.assertColor(Color.RED, picture, picture.getWidth() / 8f, picture.getHeight() * 0.2f + 20);

        // a filter recolours what is revealed, from the photo
        editor.getImageViewByNumber(3, false).performClick();
        // With the grayscale filter the painted row reads grey again; filter 0 brings the photo's
        // colours back.
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1); // grayscale
        assertRow(PipTest.picture(), 0.2f, "gggg");
        editor.getImageViewByNumber(3, false).performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 0); // the photo as it is
        assertRow(PipTest.picture(), 0.2f, "cccc");

        editor.findViewById(R.id.buttonFinish).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // The finished picture keeps each row as it was left: erased on the left at 0.5, painted
        // at 0.2 and untouched at 0.8.
        assertRow(TelmeLix.finishBitmap, 0.5f, "ggcc");
        assertRow(TelmeLix.finishBitmap, 0.2f, "cccc");
        assertRow(TelmeLix.finishBitmap, 0.8f, "gggg");
        assertEquals(TelmeLix.finishBitmap.getWidth(), 2 * TelmeLix.finishBitmap.getHeight(), 2);
    }

    @Test
    public void undoAndRedoStepThroughTheStrokesInOrderAndTheirIconsFollow() {
        // Opened directly on the square photo, with the splash flag set in Constants by hand.
        Constants.getInstance(RuntimeEnvironment.getApplication()).setSplash(true);
        ColorSplashActivity editor = (ColorSplashActivity) TestDevice.openOn(ColorSplashActivity.class, photo);
        editor.findViewById(R.id.tutorial).performClick();
        // A square photo gives an exactly square area.
        assertEquals(EditorActivity.centerContainer.getWidth(), EditorActivity.centerContainer.getHeight());
        // Nothing is done yet, so both icons start disabled.
        assertIcons(editor, "icon_undo_button_disabled", "icon_redo_button_disabled");

        stroke(editor, 0.02f, 0.5f, 0.98f, 0.5f);
        assertIcons(editor, "icon_undo_button", "icon_redo_button_disabled");
        editor.toolOption2.performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 4);
        // Erasing from 52% greys the centres of the two right stripes.
        stroke(editor, 0.52f, 0.5f, 0.98f, 0.5f);
        assertRow(PipTest.picture(), 0.5f, "ccgg");

        editor.toolOption4.performClick(); // the erasing undone
        assertRow(PipTest.picture(), 0.5f, "cccc");
        assertIcons(editor, "icon_undo_button", "icon_redo_button");
        editor.toolOption4.performClick(); // the painting undone
        assertRow(PipTest.picture(), 0.5f, "gggg");
        assertIcons(editor, "icon_undo_button_disabled", "icon_redo_button");
        // An undo with nothing left changes nothing, and the redo list still holds the two
        // strokes.
        editor.toolOption4.performClick(); // nothing more to undo
        assertEquals(2, editor.scratchArea.undonePaths.size());

        editor.toolOption5.performClick(); // the painting again
        assertRow(PipTest.picture(), 0.5f, "cccc");
        editor.toolOption5.performClick(); // the erasing again, as wide as it was
        assertRow(PipTest.picture(), 0.5f, "ccgg");
        assertIcons(editor, "icon_undo_button", "icon_redo_button_disabled");

        // a new stroke after an undo leaves nothing to redo
        editor.toolOption4.performClick();
        // The eraser is still selected, so this stroke greys the left two stripes and empties the
        // redo list.
        stroke(editor, 0.02f, 0.5f, 0.48f, 0.5f);
        assertEquals(0, editor.scratchArea.undonePaths.size());
        assertIcons(editor, "icon_undo_button", "icon_redo_button_disabled");
        assertRow(PipTest.picture(), 0.5f, "ggcc");
    }

    /** a finger drawn across the picture, through the window */
    static void stroke(Activity editor, float x0, float y0, float x1, float y1) {
        TestDevice.drag(editor, EditorActivity.centerContainer, x0, y0, x1, y1);
    }

    /** the middle of each stripe on that row: g grey, c its colour */
    static void assertRow(Bitmap picture, float y, String expected) {
        for (int i = 0; i < STRIPES.length; i++) {
            // For a 200-wide picture the centres are x = 25, 75, 125 and 175.
            float x = picture.getWidth() * (i + 0.5f) / STRIPES.length;
            if (expected.charAt(i) == 'c') {
                FaceSwapTest.assertColor(STRIPES[i], picture, x, picture.getHeight() * y);
            } else {
                // The grey check reads the pixel directly, with both coordinates truncated to
                // ints.
                assertGrey(picture.getPixel((int) x, (int) (picture.getHeight() * y)));
            }
        }
    }

    static void assertGrey(int c) {
        // Grey means red, green and blue within 2 of their neighbours; the pixel's hex is the
        // failure message.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.green(c)) < 3 && Math.abs(Color.green(c) - Color.blue(c)) < 3);
    }

    static void assertIcons(EditorActivity editor, String undo, String redo) {
        // ImageView keeps the id from setImageResource in its private mResource field; that id's
        // entry name is compared with the expected icon name.
        assertEquals(undo, editor.getResources().getResourceEntryName((Integer) ReflectionHelpers.getField(editor.toolOption4, "mResource")));
        assertEquals(redo, editor.getResources().getResourceEntryName((Integer) ReflectionHelpers.getField(editor.toolOption5, "mResource")));
    }
}
