package com.telmeLix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static final int BLACK = Color.BLACK;

    FaceSwapEditorActivity editor;
    WorkAreaView workArea;

    @Before
    public void setUp() {
        TestDevice.setUp();
        TelmeLix.resetToDefaults();
        TelmeLix.CURRENT_ASPECT = "1:1";
        // The draw colour is set before the editor opens, so strokes come out black.
        TelmeLix.CURRENT_DRAW_COLOR = BLACK;
        // the free edit, as SwapFacesActivity opens it: green left half, blue right half
        editor = openFreeEdit(TestDevice.stripes(200, 200, Color.GREEN, Color.BLUE));
        workArea = EditorActivity.workArea;
    }

    @Test
    public void freeEditFromFilterToFinish() {
        int w = EditorActivity.centerContainer.getWidth();
        assertEquals(w, EditorActivity.centerContainer.getHeight());
        assertColor(Color.GREEN, 0.25f, 0.5f);

        // the photo tools are up: the filter greys the photo
        assertEquals(TelmeLix.FILTER, (int) (Integer) editor.getImageViewByNumber(1, false).getTag());
        editor.getImageViewByNumber(1, false).performClick();
        CollageTest.tapItem(dialog(), 1);
        Bitmap filtered = picture();
        int grey = filtered.getPixel(w / 4, w / 2);
        // Equal channels with red above 40 mean grey, not black.
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 40);

        // stickers: with none yet the picker opens; the disc lands in the middle and a finger moves it up
        main(TelmeLix.STICKERS).performClick();
        CollageTest.tapItem(dialog(), 0);
        assertEquals(1, TelmeLix.NUM_OF_STICKERS);
        // The expected sticker colour is read from the drawable itself, at 50,50.
        int red = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_1).getPixel(50, 50);
        assertColor(red, 0.5f, 0.5f);
        // The drag runs from the middle to 0.3 of the height, moving the sticker up by 0.2 of the
        // width.
        FaceSwapTest.drag(workArea, w * 0.5f, w * 0.5f, w * 0.5f, w * 0.3f);
        assertColor(red, 0.5f, 0.3f);
        // The middle is uncovered again and shows the filtered photo.
        assertColor(at(filtered, 0.5f, 0.5f), 0.5f, 0.5f);
        // replaced by the triangle (apex up) in the same place, flipped upside down, then taken away
        int blue = BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_3).getPixel(50, 60);
        tool(TelmeLix.EDIT).performClick();
        CollageTest.tapItem(dialog(), 2);
        assertColor(blue, 0.5f, 0.3f);
        // The triangle's apex is up, so 0.4,0.2 beside its top still shows the photo.
        assertColor(at(filtered, 0.4f, 0.2f), 0.4f, 0.2f);
        tool(TelmeLix.FLIPY).performClick();
        // Flipped, the wide base is at the top and covers 0.4,0.2.
        assertColor(blue, 0.4f, 0.2f);
        tool(TelmeLix.TRASH).performClick();
        assertEquals(0, TelmeLix.NUM_OF_STICKERS);
        assertColor(at(filtered, 0.5f, 0.3f), 0.5f, 0.3f);

        // a stroke across the middle in a picked colour, undone, redone
        main(TelmeLix.DRAW).performClick();
        tool(TelmeLix.DRAW_COLOR).performClick();
        Dialog colours = dialog();
        int colour = CollageTest.colourOf(colours, 4);
        CollageTest.tapItem(colours, 4);
        FaceSwapTest.drag(workArea, w * 0.2f, w * 0.5f, w * 0.8f, w * 0.5f);
        // 0.3 lies on the stroke, which runs from 0.2 to 0.8 at mid height.
        assertColor(colour, 0.3f, 0.5f);
        tool(TelmeLix.UNDO).performClick();
        assertColor(at(filtered, 0.3f, 0.5f), 0.3f, 0.5f);
        tool(TelmeLix.REDO).performClick();
        assertColor(colour, 0.3f, 0.5f);

        // the default frame over the border; the pattern frame in a colour, then in a texture; no_frame
        main(TelmeLix.FORMAT).performClick();
        tool(TelmeLix.FRAME).performClick();
        CollageTest.tapItem(dialog(), 1);
        Bitmap frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frame_default_1_1_1);
        // Pixel 2,100 of the frame drawable lies on the left border, checked at 0.01 of the width.
        assertColor(frame.getPixel(2, 100), 0.01f, 0.5f);
        tool(TelmeLix.FRAME).performClick();
        CollageTest.tapItem(dialog(), 2);
        colours = dialog();
        colour = CollageTest.colourOf(colours, 7);
        CollageTest.tapItem(colours, 7);
        assertColor(colour, 0.01f, 0.5f);
        tool(TelmeLix.FRAME).performClick();
        CollageTest.tapItem(dialog(), 2);
        Dialog textures = dialog();
        CollageTest.grid(textures);
        textures.findViewById(R.id.patternLayout).performClick();
        CollageTest.tapItem(textures, 0);
        Bitmap p = picture();
        int stripes = 0;
        for (int x = 0; x < w; x++) {
            // Pixels on row 2, inside the frame border, are counted with the near() tolerance.
            if (TestDevice.near(0xffe53935, p.getPixel(x, 2))) stripes++;
        }
        assertTrue("the texture in the border", stripes > w / 5);
        tool(TelmeLix.FRAME).performClick();
        CollageTest.tapItem(dialog(), 0);
        // With no_frame the border area shows the filtered photo.
        assertColor(at(filtered, 0.03f, 0.5f), 0.03f, 0.5f);
        tool(TelmeLix.FRAME).performClick();
        // The default frame goes back on before Finish, so the finished picture carries a frame.
        CollageTest.tapItem(dialog(), 1);

        // finish: FinishActivity gets exactly what the picture area shows
        Bitmap shown = picture();
        editor.buttonFinish.performClick();
        assertEquals(FinishActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // sameAs compares size and pixels, so any difference between the screen and the saved
        // picture fails.
        assertTrue(shown.sameAs(TelmeLix.finishBitmap));
    }

    // main buttons go by their tag; one dialog at a time; leaving the sticker picker empty goes back to the photo tools
    @Test
    public void footerTapsGoByTag() {
        main(TelmeLix.FORMAT).performClick();
        assertEquals(TelmeLix.FORMAT, EditorActivity.currentMainType);
        assertEquals(TelmeLix.PHOTO, editor.previousMainType);
        assertEquals(TelmeLix.ASPECT, (int) (Integer) editor.getImageViewByNumber(1, false).getTag());

        // the aspect: the picture area becomes 4:3, the photo fits it and the background shows beside it
        tool(TelmeLix.ASPECT).performClick();
        CollageTest.tapItem(dialog(), 1);
        FaceSwapTest.idle(100);
        assertEquals("4:3", TelmeLix.CURRENT_ASPECT);
        // 4 × height ≈ 3 × width, within 4 px for rounding.
        assertEquals(4 * EditorActivity.centerContainer.getHeight(), 3 * EditorActivity.centerContainer.getWidth(), 4);
        tool(TelmeLix.BACKGROUND).performClick();
        Dialog colours = dialog();
        int colour = CollageTest.colourOf(colours, 3);
        CollageTest.tapItem(colours, 3);
        assertColor(colour, 0.02f, 0.5f);
        // The photo fits the wider area, so the background shows at the edge while 0.4 is still
        // photo.
        assertColor(Color.GREEN, 0.4f, 0.5f);

        // a second dialog while one is up is not opened
        int shown = ShadowDialog.getShownDialogs().size();
        editor.openDialog(TelmeLix.FILTER, false);
        editor.openDialog(TelmeLix.FILTER, false);
        // The second call, made while the first dialog is up, opens nothing.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ShadowDialog.getLatestDialog().dismiss();

        main(TelmeLix.STICKERS).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertEquals(TelmeLix.PHOTO, EditorActivity.currentMainType);
        assertEquals(TelmeLix.FILTER, (int) (Integer) editor.getImageViewByNumber(1, false).getTag());

        // Back asks first
        editor.buttonBack.performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(editor.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait lets the confirmation's finish() run.
        FaceSwapTest.idle(0);
        assertTrue(editor.isFinishing());
    }

    // undo and redo move strokes between the two lists; a new stroke drops the redo list; the eraser is a stroke too
    @Test
    public void undoRedoRules() {
        int w = EditorActivity.centerContainer.getWidth();
        main(TelmeLix.DRAW).performClick();
        FaceSwapTest.drag(workArea, w * 0.2f, w * 0.3f, w * 0.8f, w * 0.3f);
        FaceSwapTest.drag(workArea, w * 0.2f, w * 0.6f, w * 0.8f, w * 0.6f);
        tool(TelmeLix.UNDO).performClick();
        tool(TelmeLix.UNDO).performClick();
        // The third undo has nothing left to move: 0 strokes and 2 undone.
        tool(TelmeLix.UNDO).performClick();
        assertEquals(0, workArea.paths.size());
        assertEquals(2, workArea.undonePaths.size());
        assertColor(Color.GREEN, 0.3f, 0.3f);
        tool(TelmeLix.REDO).performClick();
        // One redo brings back only the first stroke, at 0.3.
        assertColor(BLACK, 0.3f, 0.3f);
        assertColor(Color.GREEN, 0.3f, 0.6f);
        FaceSwapTest.drag(workArea, w * 0.2f, w * 0.8f, w * 0.8f, w * 0.8f);
        assertEquals(2, workArea.paths.size());
        // The new stroke drops the redo list, so paths holds the redone stroke and the new one.
        assertEquals(0, workArea.undonePaths.size());
        // Each stroke keeps its own paint, so a later colour or width change leaves earlier
        // strokes alone.
        assertNotSame(workArea.paints.get(0), workArea.paints.get(1));

        // the eraser wipes the drawing, not the photo; undone, the stroke is back
        tool(TelmeLix.ERASE).performClick();
        // The eraser size dialog is closed, keeping the current size.
        ShadowDialog.getLatestDialog().dismiss();
        FaceSwapTest.drag(workArea, w * 0.3f, w * 0.2f, w * 0.3f, w * 0.9f);
        // The vertical eraser line crosses the first stroke at 0.3,0.3 and shows the green photo
        // under it.
        assertColor(Color.GREEN, 0.3f, 0.3f);
        tool(TelmeLix.UNDO).performClick();
        assertColor(BLACK, 0.3f, 0.3f);

        // the trash asks, then clears both lists
        tool(TelmeLix.CLEAR).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FaceSwapTest.idle(0);
        assertEquals(0, workArea.paths.size() + workArea.undonePaths.size());
        assertColor(Color.GREEN, 0.3f, 0.3f);
    }

    /** the free edit, as SwapFacesActivity opens it, of that picture */
    static FaceSwapEditorActivity openFreeEdit(Bitmap picture) {
        Constants.getInstance(RuntimeEnvironment.getApplication()).setFaceSwap(true);
        Constants.getInstance(RuntimeEnvironment.getApplication()).setFreeEdit(true);
        // finalImage must be set before the activity starts, as the editor opens on it.
        FaceSwap.getInstance().finalImage = picture;
        return (FaceSwapEditorActivity) FaceSwapTest.open(new Intent(RuntimeEnvironment.getApplication(), FaceSwapEditorActivity.class));
    }

    /** The dialog just opened, with the window focus the device gives it. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog;
    }

    View main(int tag) {
        return editor.getImageViewByTypeInTag(tag, true);
    }

    View tool(int tag) {
        return editor.getImageViewByTypeInTag(tag, false);
    }

    static Bitmap picture() {
        return PipTest.picture();
    }

    static int at(Bitmap b, float x, float y) {
        return b.getPixel((int) (b.getWidth() * x), (int) (b.getHeight() * y));
    }

    static void assertColor(int colour, float x, float y) {
        Bitmap p = picture();
        FaceSwapTest.assertColor(colour, p, p.getWidth() * x, p.getHeight() * y);
    }
}
