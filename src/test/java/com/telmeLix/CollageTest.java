/*
 * Robolectric tests of the collage flow: choosing a layout, filling its slots in the gallery,
 * editing in CollageEditorActivity and finishing. Photos of known colours are added to the device,
 * and every check reads a colour from a slot preview, the editor canvas or the finished picture.
 * The second test checks how a mask is cut into slot bitmaps, and the third checks the order in
 * which picked photos reach the editor. The static helpers at the end, which BlenderTest shares,
 * open the gallery and drive the dialog grids, whose items load once the dialog's window has
 * focus.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.collage.CollageArea;
import com.telmeLix.helpers.collage.CollageController;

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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void aCollageIsFilledEditedAndFinished() {
        Uri cyan = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.CYAN));
        Uri green = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.GREEN));
        // One photo carries two colours, yellow and blue, so the later flip shows in where each
        // colour lands.
        Uri yellowBlue = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.YELLOW, Color.BLUE));
        Uri magenta = TestDevice.addPhoto(TestDevice.stripes(200, 200, Color.MAGENTA));

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnCollage).performClick();
        Activity chose = FaceSwapTest.open(shadowOf(start).getNextStartedActivity());
        RecyclerView layouts = chose.findViewById(R.id.collageGridView);
        ImageView twoSideBySide = null;
        // Finds the layout whose logo has collages_1 as its tag; only the children laid out in the
        // grid are searched.
        for (int i = 0; i < layouts.getChildCount(); i++) {
            ImageView logo = layouts.getChildAt(i).findViewById(R.id.itemLogo);
            if ((Integer) logo.getTag() == R.drawable.collages_1) twoSideBySide = logo;
        }
        twoSideBySide.performClick();

        // the gallery: a preview per slot, each pick fills the next free slot, a tapped slot is emptied
        Activity gallery = FaceSwapTest.open(shadowOf(chose).getNextStartedActivity());
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        // One preview per slot, and collages_1 has two.
        assertEquals(2, slots(gallery).getChildCount());
        GalleryTest.tap(gallery, cyan);
        assertSlot(gallery, 0, Color.CYAN);
        // OK stays hidden until every slot holds a photo.
        assertEquals(View.GONE, ok.getVisibility());
        GalleryTest.tap(gallery, green);
        assertSlot(gallery, 1, Color.GREEN);
        assertEquals(View.VISIBLE, ok.getVisibility());
        // Tapping the first preview empties that slot, so OK hides and the next pick, yellowBlue,
        // goes back into slot 0.
        slots(gallery).getChildAt(0).findViewById(R.id.indicatorImage).performClick();
        FaceSwapTest.idle(100);
        assertEquals(View.GONE, ok.getVisibility());
        GalleryTest.tap(gallery, yellowBlue);
        assertSlot(gallery, 0, Color.YELLOW);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();

        // the editor: each photo in its own slot
        CollageEditorActivity editor = (CollageEditorActivity) FaceSwapTest.open(shadowOf(gallery).getNextStartedActivity());
        ViewGroup areas = editor.findViewById(R.id.collagesContainer);
        // Photos land in slot order, not pick order: yellowBlue was picked last but fills slot 0.
        assertEquals(yellowBlue, ((CollageArea) areas.getChildAt(0)).getSelectedImage().uri);
        assertEquals(green, ((CollageArea) areas.getChildAt(1)).getSelectedImage().uri);

        // the left slot's photo flipped
        touch(editor, areas.getChildAt(0));
        editor.getImageViewByNumber(3, false).performClick();
        // the right slot's photo replaced from the gallery, then filtered
        touch(editor, areas.getChildAt(1));
        editor.toolOption2.performClick();
        // The replacement gallery is started for a result. The test opens it, picks magenta and
        // hands the result back itself.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        Activity replace = GalleryTest.open(pick);
        GalleryTest.tap(replace, magenta);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(replace).getResultIntent());
        assertEquals(magenta, ((CollageArea) areas.getChildAt(1)).getSelectedImage().uri);
        editor.getImageViewByNumber(1, false).performClick();
        tapItem(ShadowDialog.getLatestDialog(), 1); // grayscale

        // the background: a colour, then a pattern
        View background = editor.getImageViewByTypeInTag(TelmeLix.COLLAGE_BACKGROUND, true);
        background.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.palleteLayout).performClick();
        FaceSwapTest.idle(100);
        // The ninth palette colour is read from the adapter before it is tapped. It is then looked
        // for at the top of the canvas, 2% of the height down.
        int colour = colourOf(dialog, 8);
        tapItem(dialog, 8);
        Bitmap picture = FaceSwapTest.draw(EditorActivity.centerContainer);
        FaceSwapTest.assertColor(colour, picture, picture.getWidth() * 0.5f, picture.getHeight() * 0.02f);
        background.performClick();
        tapItem(ShadowDialog.getLatestDialog(), 0); // frame_texture_1, red and white stripes

        editor.findViewById(R.id.buttonFinish).performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        picture = TelmeLix.finishBitmap;
        float w = picture.getWidth();
        // The y coordinate is also taken from the width. 0.15 and 0.37 fall in the left slot,
        // where the flipped photo shows its blue and yellow stripes, and 0.74 falls in the right
        // slot, on the greyed magenta.
        FaceSwapTest.assertColor(Color.BLUE, picture, w * 0.15f, w * 0.5f);
        FaceSwapTest.assertColor(Color.YELLOW, picture, w * 0.37f, w * 0.5f);
        int grey = picture.getPixel((int) (w * 0.74f), (int) (w * 0.5f));
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 40);
        // Counts the pixels near the pattern's red along the row at 2% of the width from the top;
        // more than a fifth of the row must match.
        int red = 0;
        for (int x = 0; x < w; x++) {
            if (TestDevice.near(0xffe53935, picture.getPixel(x, (int) (w * 0.02f)))) red++;
        }
        assertTrue("the pattern in the border", red > w / 5);
    }

    @Test
    public void slotsAreTheMasksTransparentRegionsInReadingOrder() {
        // The expected slot boxes for collages_3, as left, top, right and bottom, are four
        // quadrants ordered by row and then by column.
        int[][] expected = {
                {10, 10, 95, 95}, {105, 10, 190, 95}, {10, 105, 95, 190}, {105, 105, 190, 190}};
        openGallery(R.drawable.collages_3);
        assertEquals(4, NewCollageGallery.bitmaps.size());
        for (int i = 0; i < 4; i++) {
            Rect r = new CollageController(RuntimeEnvironment.getApplication()).getMaskBorder(NewCollageGallery.bitmaps.get(i));
            assertEquals(new Rect(expected[i][0], expected[i][1], expected[i][2], expected[i][3]), r);
            // the whole region, and nothing else
            assertEquals(255, Color.alpha(NewCollageGallery.bitmaps.get(i).getPixel(r.centerX(), r.centerY())));
            assertEquals(255, Color.alpha(NewCollageGallery.bitmaps.get(i).getPixel(r.left, r.bottom - 1)));
            assertEquals(0, Color.alpha(NewCollageGallery.bitmaps.get(i).getPixel(r.left - 1, r.top)));
        }

        // collages_2 has three slots. Index 0 is the tall left one and index 2 the lower right, so
        // reading order puts the upper right at index 1.
        openGallery(R.drawable.collages_2);
        assertEquals(3, NewCollageGallery.bitmaps.size());
        assertEquals(new Rect(10, 10, 95, 190), new CollageController(RuntimeEnvironment.getApplication()).getMaskBorder(NewCollageGallery.bitmaps.get(0)));
        assertEquals(new Rect(105, 105, 190, 190), new CollageController(RuntimeEnvironment.getApplication()).getMaskBorder(NewCollageGallery.bitmaps.get(2)));
    }

    @Test
    public void photosReachTheEditorInSlotOrderWhateverOrderTheyWerePickedIn() {
        Uri[] p = new Uri[5];
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
        for (int i = 0; i < 5; i++) p[i] = TestDevice.addPhoto(TestDevice.stripes(200, 200, colours[i]));
        Activity gallery = openGallery(R.drawable.collages_3);
        // Four picks fill slots 0 to 3.
        for (int i = 0; i < 4; i++) GalleryTest.tap(gallery, p[i]);
        // the second slot emptied by unpicking its photo, the first from its preview; that photo picked again fills the first
        GalleryTest.tap(gallery, p[1]);
        slots(gallery).getChildAt(0).findViewById(R.id.indicatorImage).performClick();
        FaceSwapTest.idle(100);
        GalleryTest.tap(gallery, p[1]);
        // a tap on the empty second slot changes nothing
        slots(gallery).getChildAt(1).findViewById(R.id.indicatorImage).performClick();
        assertSlot(gallery, 0, Color.GREEN);
        // p[1] is selected again in the grid, checked by its media id.
        assertTrue(GalleryTest.grid(gallery).getSelectedImagesIds().contains((int) ContentUris.parseId(p[1])));
        GalleryTest.tap(gallery, p[4]);
        assertSlot(gallery, 1, Color.CYAN);
        gallery.findViewById(R.id.btnGalleryOk).performClick();

        Intent intent = shadowOf(gallery).getNextStartedActivity();
        // Slots 0 and 1 now hold p[1] and p[4], and slots 2 and 3 keep p[2] and p[3]. The intent
        // carries them in that order.
        assertArrayEquals(new String[]{p[1].toString(), p[4].toString(), p[2].toString(), p[3].toString()},
                intent.getStringArrayExtra("all_uris_string"));
        CollageEditorActivity editor = (CollageEditorActivity) FaceSwapTest.open(intent);
        ViewGroup areas = editor.findViewById(R.id.collagesContainer);
        for (int i = 0; i < 4; i++) {
            assertEquals(Uri.parse(intent.getStringArrayExtra("all_uris_string")[i]), ((CollageArea) areas.getChildAt(i)).getSelectedImage().uri);
        }
    }

    /**
     * Opens the collage gallery directly for the given mask, with the collage flag set on
     * Constants.
     */
    static Activity openGallery(int collage) {
        TelmeLix.getInstance().CURRENT_COLLAGE = collage;
        com.telmeLix.models.Constants.getInstance(RuntimeEnvironment.getApplication()).setCollage(true);
        return FaceSwapTest.open(new Intent(RuntimeEnvironment.getApplication(), NewCollageGallery.class).putExtra("startNewActivity", true));
    }

    static RecyclerView slots(Activity gallery) {
        return gallery.findViewById(R.id.indicatorsListView);
    }

    /** the slot's preview shows the colour in its middle */
    static void assertSlot(Activity gallery, int slot, int colour) {
        // Lets the preview load before its drawable is read.
        FaceSwapTest.idle(100);
        ImageView preview = slots(gallery).getChildAt(slot).findViewById(R.id.indicatorImage);
        Bitmap b = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        Rect r = new CollageController(RuntimeEnvironment.getApplication()).getMaskBorder(b);
        // The preview's mask border locates its region, and the sample is taken 10 px inside its
        // left edge, halfway down.
        FaceSwapTest.assertColor(colour, b, r.left + 10, r.centerY());
    }

    /** a finger on the middle of the view, through the window */
    static void touch(Activity activity, View v) {
        // The drag starts and ends at the centre, which makes it a tap delivered through the
        // window.
        TestDevice.drag(activity, v, 0.5f, 0.5f, 0.5f, 0.5f);
    }

    static RecyclerView grid(Dialog dialog) {
        // as on a device, the shown dialog's window takes the focus (the dialogs load their items then)
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        FaceSwapTest.idle(100);
        return dialog.findViewById(R.id.dialogGridView);
    }

    static int colourOf(Dialog dialog, int item) {
        // Reads the item's colour from the adapter's data through the mAdapter field of the grid.
        return ((CustomGridInfo) ((AdapterWithNative) ReflectionHelpers.getField(grid(dialog), "mAdapter")).getData().get(item)).color;
    }

    static void tapItem(Dialog dialog, int item) {
        // Child index stands for data index, so only laid-out items can be tapped. The idle lets
        // the tap's work finish.
        grid(dialog).getChildAt(item).findViewById(R.id.imgQueue).performClick();
        FaceSwapTest.idle(100);
    }
}
