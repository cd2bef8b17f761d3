/*
 * Robolectric tests of the blend editor. They drive it through clicks on its views and check it by
 * reading colours from the rendered picture. Each test starts from a red and a blue photo, so the
 * colour at a point tells which photo shows there, and assertSplit samples two points given as
 * fractions of the picture's size. The editor is reached either through the start screen and
 * gallery or directly through openEditor. chose and the CollageTest helpers drive the mask chooser
 * and the filter dialog.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.blender.BlenderController;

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
public class BlenderTest {
    Uri red, blue;

    @Before
    public void setUp() {
        TestDevice.setUp();
        TelmeLix.CURRENT_ASPECT = null; // a fresh start: square
        // With distinct colours a sampled pixel names its photo: red for the first, blue for the
        // second.
        red = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.RED));
        blue = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.BLUE));
    }

    @Test
    public void twoPhotosAreBlendedThroughAMovableMaskAndFinished() {
        // Reached as a user would: the blender button, then both photos picked. The blender
        // gallery moves on by itself once the second photo is picked.
        BlenderEditorActivity editor = (BlenderEditorActivity) TestDevice.throughGallery(R.id.btnBlender, red, blue);
        // The tutorial view is clicked first, as openEditor also does, before any tool is touched.
        editor.findViewById(R.id.tutorial).performClick();

        // the first mask: the second photo on the right half
        assertSplit(editor, Color.RED, 0.25f, 0.5f, Color.BLUE, 0.75f, 0.5f);
        editor.toolOption2.performClick(); // next: the bottom half
        assertSplit(editor, Color.RED, 0.5f, 0.25f, Color.BLUE, 0.5f, 0.75f);
        editor.getImageViewByNumber(1, false).performClick(); // previous
        assertSplit(editor, Color.RED, 0.25f, 0.5f, Color.BLUE, 0.75f, 0.5f);

        // the seam dragged from the middle to a quarter
        TestDevice.drag(editor, editor.findViewById(R.id.mask), 0.5f, 0.5f, 0.25f, 0.5f);
        // The seam now sits at a quarter of the width, and 0.15 and 0.35 lie 0.1 on either side of
        // it.
        assertSplit(editor, Color.RED, 0.15f, 0.5f, Color.BLUE, 0.35f, 0.5f);

        // the chooser: the diagonal, the second photo above it
        editor.getImageViewByNumber(3, false).performClick();
        chose(ShadowDialog.getLatestDialog(), "blender_3");
        // The diagonal mask puts red in the lower left and blue in the upper right.
        assertSplit(editor, Color.RED, 0.2f, 0.8f, Color.BLUE, 0.8f, 0.2f);

        // the photos swapped, then the second one filtered
        editor.findViewById(R.id.blenderOption2).performClick();
        editor.getImageViewByNumber(1, false).performClick();
        // Lets posted work run before the picture is sampled.
        FaceSwapTest.idle(100);
        // The same points now show the colours exchanged: the swap keeps the mask and moves the
        // photos.
        assertSplit(editor, Color.BLUE, 0.2f, 0.8f, Color.RED, 0.8f, 0.2f);
        editor.findViewById(R.id.blenderOption3).performClick();
        editor.toolOption2.performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1); // grayscale

        editor.findViewById(R.id.buttonFinish).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Bitmap picture = TelmeLix.finishBitmap;
        // In the finished picture blue stays unfiltered at the lower left, while the filtered
        // photo, red before, reads grey at the upper right.
        FaceSwapTest.assertColor(Color.BLUE, picture, picture.getWidth() * 0.2f, picture.getHeight() * 0.8f);
        assertGrey(picture.getPixel((int) (picture.getWidth() * 0.8f), (int) (picture.getHeight() * 0.2f)));
    }

    @Test
    public void nextPreviousAndTheChooserChangeTheMaskWhichIsKeptForNextTime() {
        BlenderEditorActivity editor = openEditor();
        editor.getImageViewByNumber(1, false).performClick(); // previous from the first: the last
        // Previous from the first mask wraps to the last. Type 19 is named blender_20, because the
        // names count from 1 and the types from 0.
        assertEquals(19, editor.blenderController.blenderMasks.blenderType);
        assertEquals("blender_20", TelmeLix.CURRENT_BLENDER);
        // Next from the last mask wraps back to type 0, blender_1.
        editor.toolOption2.performClick(); // next from the last: the first
        assertEquals(0, editor.blenderController.blenderMasks.blenderType);
        assertEquals("blender_1", TelmeLix.CURRENT_BLENDER);
        assertSplit(editor, Color.RED, 0.25f, 0.5f, Color.BLUE, 0.75f, 0.5f);

        editor.getImageViewByNumber(3, false).performClick();
        chose(ShadowDialog.getLatestDialog(), "blender_2");
        assertEquals(1, editor.blenderController.blenderMasks.blenderType);
        assertEquals("blender_2", TelmeLix.CURRENT_BLENDER);
        // A mask chosen in the dialog is also stored under Blenderkey, and the next openEditor
        // starts from it.
        assertEquals("blender_2", PreferencesManager.getInstance(editor).getStringValue("Blenderkey", null));

        // the next blend opens with that mask: the bottom half
        editor = openEditor();
        assertEquals(1, editor.blenderController.blenderMasks.blenderType);
        assertSplit(editor, Color.RED, 0.5f, 0.25f, Color.BLUE, 0.5f, 0.75f);

        // a portrait picture: the horizontal lines, dragged up, still reach its bottom
        TelmeLix.CURRENT_ASPECT = "9:16";
        editor = openEditor();
        editor.getImageViewByNumber(3, false).performClick();
        chose(ShadowDialog.getLatestDialog(), "blender_11");
        TestDevice.drag(editor, editor.findViewById(R.id.mask), 0.5f, 0.9f, 0.5f, 0.1f);
        Bitmap picture = PipTest.picture();
        boolean blue = false;
        for (int y = picture.getHeight() * 4 / 5; y < picture.getHeight(); y++)
            blue |= TestDevice.near(Color.BLUE, picture.getPixel(picture.getWidth() / 2, y));
        assertTrue(blue);
    }

    @Test
    public void aSwapExchangesThePhotosWithTheirFiltersAndTheSelectedPhoto() {
        BlenderEditorActivity editor = openEditor();
        editor.findViewById(R.id.blenderOption2).performClick();
        // Before any swap, the selected photo is the first one, the red one.
        assertEquals(red, TelmeLix.selectedUri);
        editor.toolOption2.performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 1); // the red one greyed
        // Grayscale is item 1, so the first filter position becomes 1 while the second keeps 38.
        assertEquals(1, BlenderEditorActivity.filterPositionFirst);
        assertEquals(38, BlenderEditorActivity.filterPositionSecond);

        // The swap moves each photo with its filter: blue is now on the left and unfiltered, the
        // greyed red is on the right, and the filter positions, URI_FIRST and selectedUri all
        // follow.
        editor.getImageViewByNumber(1, false).performClick();
        Bitmap picture = PipTest.picture();
        FaceSwapTest.assertColor(Color.BLUE, picture, picture.getWidth() * 0.25f, picture.getHeight() * 0.5f);
        assertGrey(picture.getPixel((int) (picture.getWidth() * 0.75f), (int) (picture.getHeight() * 0.5f)));
        assertEquals(38, BlenderEditorActivity.filterPositionFirst);
        assertEquals(1, BlenderEditorActivity.filterPositionSecond);
        assertEquals(blue, BlenderController.URI_FIRST);
        assertEquals(blue, TelmeLix.selectedUri);

        // A second swap restores the starting order.
        editor.getImageViewByNumber(1, false).performClick();
        picture = PipTest.picture();
        assertGrey(picture.getPixel((int) (picture.getWidth() * 0.25f), (int) (picture.getHeight() * 0.5f)));
        FaceSwapTest.assertColor(Color.BLUE, picture, picture.getWidth() * 0.75f, picture.getHeight() * 0.5f);
        assertEquals(red, BlenderController.URI_FIRST);
        assertEquals(1, BlenderEditorActivity.filterPositionFirst);
    }

    /**
     * Skips the gallery. It sets the blender flag on Constants, opens the editor on the two photos
     * directly and then clicks the tutorial view.
     */
    BlenderEditorActivity openEditor() {
        com.telmeLix.models.Constants.getInstance(RuntimeEnvironment.getApplication()).setBlender(true);
        BlenderEditorActivity editor = (BlenderEditorActivity) TestDevice.openOn(BlenderEditorActivity.class, red, blue);
        editor.findViewById(R.id.tutorial).performClick();
        return editor;
    }

    /**
     * Finds the mask by resourceName and taps it. Child i is paired with data item i, so the
     * wanted mask must be among the items laid out in the grid; otherwise an AssertionError is
     * thrown.
     */
    static void chose(Dialog dialog, String mask) {
        RecyclerView grid = CollageTest.grid(dialog);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (mask.equals(((CustomGridInfo) ((AdapterWithNative) ReflectionHelpers.getField(grid, "mAdapter")).getData().get(i)).resourceName)) {
                CollageTest.tapItem(dialog, i);
                return;
            }
        }
        throw new AssertionError("no " + mask);
    }

    /** the picture shows the first colour at one point and the second at another */
    static void assertSplit(Activity editor, int first, float x1, float y1, int second, float x2, float y2) {
        // Fractions keep the check independent of the picture's size: 0.25 of a 400 px wide
        // picture samples column 100.
        Bitmap picture = PipTest.picture();
        FaceSwapTest.assertColor(first, picture, picture.getWidth() * x1, picture.getHeight() * y1);
        FaceSwapTest.assertColor(second, picture, picture.getWidth() * x2, picture.getHeight() * y2);
    }

    static void assertGrey(int c) {
        // Equal channels mean grey, and the floor of 30 rejects near-black. The hex string names
        // the pixel when the check fails.
        assertTrue(Integer.toHexString(c), Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && Color.red(c) > 30);
    }
}
