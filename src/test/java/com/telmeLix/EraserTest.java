/*
 * Robolectric tests for the background eraser, run on a photo of a red disc on a green field with
 * a small green disc at its centre. Strokes, colour fills and area fills make pixels transparent
 * in EraserView.tmpBitmap. assertPixels samples the centre, the red ring and the field to show
 * which parts are gone. The first test goes from the start screen through the gallery, the eraser,
 * a background colour and the editor to the finish. The other tests open the eraser directly and
 * check the undo and redo lists. open() sets the eraser and view fields that every helper reads,
 * so it has to run first.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    /**
     * GONE stands for any pixel whose alpha is 0, as at() maps it; BLUE is the colour that item 8
     * of the colour dialog gives.
     */
    static final int GREEN = 0xff00ff00, RED = 0xffff0000, BLUE = 0xff1e88e5, GONE = 0;
    Uri photo;
    EraseBackgroundActivity eraser;
    EraserView view;

    @Before
    public void setUp() {
        TestDevice.setUp();
        // a red disc on a green field, a small green disc in its middle
        photo = TestDevice.addPhoto(TestDevice.discs(200, 200, GREEN, 100, 100, 50, RED, 100, 100, 15, GREEN));
    }

    @Test
    public void cutsTheDiscOutAndPutsItOnAColourToTheFinish() {
        // The route a user takes: the eraser button, then the gallery, then the eraser screen.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnEraser).performClick();
        Activity gallery = GalleryTest.open(shadowOf(start).getNextStartedActivity());
        GalleryTest.tap(gallery, photo);
        open(FaceSwapTest.open(shadowOf(gallery).getNextStartedActivity()));

        // erase across the disc, undo, redo; restore over it
        stroke();
        // The stroke removes only the small centre disc; the red ring and the field stay.
        assertPixels(GONE, RED, GREEN);
        click(R.id.undo);
        assertPixels(GREEN, RED, GREEN);
        click(R.id.redo);
        assertPixels(GONE, RED, GREEN);
        // reverseErase switches to restoring, so the same stroke brings the centre back.
        click(R.id.reverseErase);
        stroke();
        assertPixels(GREEN, RED, GREEN);

        // the red by colour, undone; the field by area
        click(R.id.colorFill);
        // Tapping the red ring removes only red pixels; the greens are a different colour and
        // stay.
        tap(0.5f, 0.35f);
        assertPixels(GREEN, GONE, GREEN);
        click(R.id.undo);
        click(R.id.floodFill);
        // The area fill from the corner clears the joined field but not the centre disc, which the
        // red ring cuts off from it.
        tap(0.05f, 0.05f);
        assertPixels(GREEN, RED, GONE);

        // Next offers the backgrounds first; the colour one asks for a colour
        eraser.findViewById(R.id.next).performClick();
        Activity backgrounds = GalleryTest.open(shadowOf(eraser).getNextStartedActivity());
        for (int i = 0; i < 3; i++)
            assertTrue(GalleryTest.grid(backgrounds).getAdapter().getItem(i) instanceof Integer);
        GalleryTest.grid(backgrounds).performItemClick(null, 1, 1);
        Intent ask = shadowOf(backgrounds).getNextStartedActivity();
        // The started intent is only recorded, so the dialog activity is built from it by hand.
        Activity dialogActivity = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        FaceSwapTest.idle(100);
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 8);
        assertEquals(Activity.RESULT_OK, shadowOf(dialogActivity).getResultCode());
        assertEquals(BLUE, EraserController.CURRENT_BACKGROUND);
        // The result goes back to the backgrounds screen, which then starts the editor.
        shadowOf(backgrounds).receiveResult(ask, Activity.RESULT_OK, null);

        EraserEditorActivity editor = (EraserEditorActivity) FaceSwapTest.open(shadowOf(backgrounds).getNextStartedActivity());
        assertDiscOn(PipTest.picture());
        editor.findViewById(R.id.buttonFinish).performClick();
        assertDiscOn(TelmeLix.finishBitmap);

        // the background edited to "none": nothing behind the cut-out, no checkerboard
        editor.getImageViewByNumber(1, false).performClick();
        // Image view 1 then image view 4 opens the background screen again, and entry 0 is picked.
        editor.getImageViewByNumber(4, false).performClick();
        Intent edit = shadowOf(editor).getNextStartedActivity();
        backgrounds = GalleryTest.open(edit);
        GalleryTest.grid(backgrounds).performItemClick(null, 0, 0);
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, shadowOf(backgrounds).getResultIntent());
        editor.findViewById(R.id.buttonFinish).performClick();
        // Alpha 0 at x = 2 on the middle row means nothing is behind the cut-out.
        assertEquals(0, Color.alpha(TelmeLix.finishBitmap.getPixel(2, TelmeLix.finishBitmap.getHeight() / 2)));
        // then a colour from the Background tool: in the picture, and still in the editor
        editor.getImageViewByTypeInTag(TelmeLix.BACKGROUND, true).performClick();
        CollageTest.tapItem(ShadowDialog.getLatestDialog(), 8);
        editor.findViewById(R.id.buttonFinish).performClick();
        assertDiscOn(TelmeLix.finishBitmap);
        assertDiscOn(PipTest.picture());

        // with no eraser button of its own the footer starts with the format tools
        Constants.getInstance(editor).setBackgroundEraser(false);
        editor.initFooters();
        Constants.getInstance(editor).setBackgroundEraser(true);
        assertEquals(TelmeLix.ASPECT, editor.getImageViewByNumber(0, true).getTag());
        assertEquals(TelmeLix.DRAW, editor.getImageViewByNumber(4, true).getTag());
        // removing all the images removes each of them
        editor.eraserArea.addImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 1, null);
        editor.eraserArea.removeAllImages();
        assertEquals(0, editor.eraserArea.images.size());
    }

    @Test
    public void areaFillTakesTheJoinedFieldColourFillEveryLikePixel() {
        openDirectly();
        click(R.id.floodFill);
        tap(0.05f, 0.05f);
        assertPixels(GREEN, RED, GONE);
        // The second tap finds nothing left there, so no step is added and the undo list stays at
        // one.
        tap(0.05f, 0.05f); // nothing left there: no step
        assertEquals(1, eraser.undoComponents.size());
        click(R.id.undo);
        click(R.id.colorFill);
        // The colour fill from the corner removes every green pixel, the centre disc too, as a
        // single undo step.
        tap(0.05f, 0.05f);
        assertPixels(GONE, RED, GONE);
        assertEquals(1, eraser.undoComponents.size());
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndFillsInOrder() {
        openDirectly();
        stroke();
        click(R.id.floodFill);
        tap(0.05f, 0.05f);
        click(R.id.colorFill);
        tap(0.5f, 0.35f);
        assertPixels(GONE, GONE, GONE);
        // Undo steps back one at a time: first the colour fill, then the area fill, then the
        // stroke.
        click(R.id.undo);
        assertPixels(GONE, RED, GONE);
        click(R.id.undo);
        assertPixels(GONE, RED, GREEN);
        click(R.id.undo);
        assertPixels(GREEN, RED, GREEN);
        for (int i = 0; i < 3; i++)
            click(R.id.redo);
        assertPixels(GONE, GONE, GONE);
        // After all three steps are redone, two undos leave only the stroke.
        click(R.id.undo); // after a redo, undo goes back again
        click(R.id.undo);
        assertPixels(GONE, RED, GREEN);

        // a new step drops what was undone
        tap(0.5f, 0.35f);
        click(R.id.redo);
        assertPixels(GONE, GONE, GREEN);
        assertEquals(0, eraser.redoComponents.size());
    }

    void openDirectly() {
        open(TestDevice.openOn(EraseBackgroundActivity.class, photo));
    }

    void open(Activity opened) {
        eraser = (EraseBackgroundActivity) opened;
        view = (EraserView) eraser.findViewById(R.id.eraserView);
        // Lets pending work run before the view's size and bitmap are used.
        FaceSwapTest.idle(100);
    }

    // across the middle: the small disc and the red each side of it
    void stroke() {
        // On a 200-wide view the line runs from x = 90 to x = 110 at half height.
        FaceSwapTest.drag(view, view.getWidth() * 0.45f, view.getHeight() * 0.5f, view.getWidth() * 0.55f, view.getHeight() * 0.5f);
    }

    void tap(float x, float y) {
        FaceSwapTest.tap(view, view.getWidth() * x, view.getHeight() * y);
    }

    void click(int id) {
        eraser.findViewById(id).performClick();
    }

    // the photo at the middle (the small disc), on the red and on the field
    void assertPixels(int middle, int red, int field) {
        assertEquals(middle, at(0.5f, 0.5f));
        assertEquals(red, at(0.5f, 0.35f));
        // The field is sampled at the bottom left, far from the top-left corner that the fill taps
        // use.
        assertEquals(field, at(0.05f, 0.95f));
    }

    int at(float x, float y) {
        int c = view.tmpBitmap.getPixel((int) (view.tmpBitmap.getWidth() * x), (int) (view.tmpBitmap.getHeight() * y));
        // Any transparent pixel counts as GONE, whatever its colour channels hold.
        return Color.alpha(c) == 0 ? GONE : c;
    }

    static void assertDiscOn(Bitmap picture) {
        // the red ring: 15 to 50 hundredths of the photo from its centre
        float ring = EraserController.getMyInstance().erasedImage.getHeight() * 0.15f;
        FaceSwapTest.assertColor(RED, picture, picture.getWidth() / 2f, picture.getHeight() / 2f - ring);
        // Points at the top edge and the left edge show the blue background.
        FaceSwapTest.assertColor(BLUE, picture, picture.getWidth() / 2f, 2);
        FaceSwapTest.assertColor(BLUE, picture, 2, picture.getHeight() / 2f);
    }
}
