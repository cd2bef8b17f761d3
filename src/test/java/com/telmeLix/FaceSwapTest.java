/*
 * Drives the face-swap flow through Robolectric, from the start screen through the gallery, face
 * marking, swapping, the free editor and the finish screen, and also tests the face frames and
 * swapped faces on their own. The static helpers build touch streams: drags, taps, two-finger
 * pinches and turns, and double taps, each timed from SystemClock. Before each gesture they
 * advance the main looper, so gestures stay apart and posted work runs. Views are drawn into
 * bitmaps and their pixels checked, so the photo from twoFaces shades one half of each disc
 * darker, which makes swaps and flips visible by colour. Results are read from the shared
 * FaceSwap.getInstance() state and TelmeLix.finishBitmap.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceSwapTest {
    /**
     * Opaque ARGB colours; each dark one has half the intensity of its bright one, so
     * TestDevice.near can tell the two halves of a disc apart.
     */
    static final int RED = 0xffff0000, DARK_RED = 0xff800000, BLUE = 0xff0000ff, DARK_BLUE = 0xff000080;

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    // 160x80, white; a red disc at (40,40) whose right half is dark, a blue one at (120,40) whose bottom half is dark
    static Bitmap twoFaces() {
        Bitmap b = TestDevice.discs(160, 80, Color.WHITE, 40, 40, 24, RED, 120, 40, 24, BLUE);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        // The save and restore keep the red clip from reaching the blue disc: the clips at x
        // 40..80 and x 80..160 meet only at x = 80, so without the restore nothing blue would be
        // darkened.
        c.save();
        // The red disc spans x 16..64, so this clip darkens only its right half, x 40..64.
        c.clipRect(40, 0, 80, 80);
        p.setColor(DARK_RED);
        c.drawCircle(40, 40, 24, p);
        c.restore();
        // The blue disc spans y 16..64, so this clip darkens only its lower half, y 40..64.
        c.clipRect(80, 40, 160, 80);
        p.setColor(DARK_BLUE);
        c.drawCircle(120, 40, 24, p);
        return b;
    }

    @Test
    public void swapsTwoMarkedFacesFromStartToFinish() {
        Uri photo = TestDevice.addPhoto(twoFaces());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnFaceSwap).performClick();
        Activity gallery = open(shadowOf(start).getNextStartedActivity());
        GalleryTest.tap(gallery, photo);
        Intent select = shadowOf(gallery).getNextStartedActivity();
        // The gallery hands on the photo it picked as the first entry of the string array extra.
        assertEquals(photo.toString(), select.getStringArrayExtra("all_uris_string")[0]);
        SelectFacesActivity selectFaces = (SelectFacesActivity) open(select);

        // one face is not enough
        selectFaces.addFace.performClick();
        selectFaces.next.performClick();
        assertEquals(selectFaces.getString(R.string.min2FacesMessage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selectFaces).getNextStartedActivity());

        // two frames, each dragged from where it appears onto a disc
        FaceArea area = selectFaces.faceArea;
        // Scale from photo pixels to view pixels, taken from the widths alone, so the photo must
        // fill the area's width. For a 480-wide area s is 3, and the red disc's centre lies at
        // (120, 120).
        float s = area.getWidth() / 160f;
        // Moves the frame added before the toast check from where it appeared onto the red disc.
        drag(area, area.getImage(0).centerX, area.getImage(0).centerY, 40 * s, 40 * s);
        markFace(selectFaces, 120 * s, 40 * s);
        // a drag off the photo is refused: the frame stays on the blue disc, and so does its cut
        drag(area, 120 * s, 40 * s, 2000, 40 * s);
        // a cut outside the picture gives no face, not the one cut before
        assertNotNull(area.cropOnlyFace(Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888), 0));
        assertNull(area.cropOnlyFace(Bitmap.createBitmap(area.getWidth() / 2, area.getHeight(), Bitmap.Config.ARGB_8888), 1));
        selectFaces.next.performClick();
        SwapFacesActivity swapFaces = (SwapFacesActivity) open(shadowOf(selectFaces).getNextStartedActivity());
        SwapFaceArea swapArea = swapFaces.swapFaceArea;
        assertEquals(area.getWidth(), swapArea.getWidth());

        // the red face sits on the blue disc and back
        Bitmap shown = draw(swapArea);
        // Probes 6 view pixels above and below, or left and right of, each disc centre. The blue
        // face keeps its dark lower half on the red disc, and the red face keeps its dark right
        // half on the blue disc.
        assertColor(BLUE, shown, 40 * s, 40 * s - 6);
        assertColor(DARK_BLUE, shown, 40 * s, 40 * s + 6);
        assertColor(RED, shown, 120 * s - 6, 40 * s);
        assertColor(DARK_RED, shown, 120 * s + 6, 40 * s);

        // flips change the selected face only, also after a refused drag
        tap(swapArea, 120 * s, 40 * s);
        drag(swapArea, 120 * s, 40 * s, 2000, 40 * s);
        swapFaces.flipX.performClick();
        tap(swapArea, 40 * s, 40 * s);
        swapFaces.flipY.performClick();
        shown = draw(swapArea);
        assertColor(DARK_RED, shown, 120 * s - 6, 40 * s);
        assertColor(RED, shown, 120 * s + 6, 40 * s);
        assertColor(DARK_BLUE, shown, 40 * s, 40 * s - 6);
        assertColor(BLUE, shown, 40 * s, 40 * s + 6);

        // the free editor gets the swapped picture, and so does its finish
        swapFaces.next.performClick();
        Activity editor = open(shadowOf(swapFaces).getNextStartedActivity());
        assertTrue(editor instanceof FaceSwapEditorActivity);
        editor.findViewById(R.id.buttonFinish).performClick();
        Activity finish = open(shadowOf(editor).getNextStartedActivity());
        assertTrue(finish instanceof FinishActivity);
        Bitmap picture = TelmeLix.finishBitmap;
        // A quarter and three quarters of the width, at half the height, are the disc centres of
        // the 160x80 photo. The loose channel bounds pass both the bright and the dark half of
        // each disc, so the flips don't matter here.
        int redPlace = picture.getPixel(picture.getWidth() / 4, picture.getHeight() / 2);
        int bluePlace = picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 2);
        assertTrue(Color.blue(redPlace) > 100 && Color.red(redPlace) < 60);
        assertTrue(Color.red(bluePlace) > 100 && Color.blue(bluePlace) < 60);
    }

    @Test
    public void maskBorderIsTheBoxOfTheVisiblePixels() {
        Bitmap b = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
        // Only alpha counts as visible: alpha 0x01 at (3,10) sets the left edge, and 0x80 at
        // (7,25) sets the bottom edge.
        b.setPixel(3, 10, 0x01000000);
        b.setPixel(12, 4, 0xff00ff00);
        b.setPixel(7, 25, 0x80ffffff);
        FaceSwap faceSwap = FaceSwap.getInstance();
        faceSwap.getMaskBorder(b);
        // The box is left, top, right, bottom, with right and bottom one past the last visible
        // pixel: the largest x is 12, which gives 13, and the largest y is 25, which gives 26.
        assertArrayEquals(new int[]{3, 4, 13, 26}, faceSwap.leftUpRightTop);

        // nothing visible, or no bitmap: an empty box, so the caller keeps the whole crop
        faceSwap.getMaskBorder(Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888));
        assertTrue(faceSwap.leftUpRightTop[2] - faceSwap.leftUpRightTop[0] <= 0);
        faceSwap.getMaskBorder(null);
        assertTrue(faceSwap.leftUpRightTop[3] - faceSwap.leftUpRightTop[1] <= 0);
    }

    @Test
    public void framesFollowOneAndTwoFingers() {
        SelectFacesActivity selectFaces = openSelectFaces();
        selectFaces.addFace.performClick();
        FaceArea area = selectFaces.faceArea;
        FaceArea.Img frame = area.getImage(0);
        float cx = frame.centerX, cy = frame.centerY, sx = frame.scaleX, sy = frame.scaleY;
        // A new frame appears at the centre of the area.
        assertEquals(area.getWidth() / 2, cx, 0.5f);
        assertEquals(area.getHeight() / 2, cy, 0.5f);

        // A one-finger drag moves the frame by the finger's full offset of (50, 10).
        drag(area, cx, cy, cx + 50, cy + 10);
        assertEquals(cx + 50, frame.centerX, 0.5f);
        assertEquals(cy + 10, frame.centerY, 0.5f);

        // a horizontal pinch to twice the spread widens the frame only
        cx = frame.centerX;
        cy = frame.centerY;
        // The fingers start at cx -+ 20 and end at cx -+ 40, so their distance grows from 40 to 80
        // and doubles scaleX. No vertical spread means scaleY stays as it was.
        twoFingers(area, cx, cy, 20, 0, 40, 0);
        assertEquals(2 * sx, frame.scaleX, 0.05f);
        assertEquals(sy, frame.scaleY, 0.001f);
        assertEquals(cx, frame.centerX, 0.5f);

        // turning the fingers by 45 degrees turns the frame and does not scale it
        twoFingers(area, cx, cy, 20, 0, 14.14f, 14.14f);
        assertEquals(Math.PI / 4, frame.angle, 0.02);
        assertEquals(2 * sx, frame.scaleX, 0.05f);

        // the face cut by cropOnlyFace2 is turned back by the frame's angle: the red left half comes to lie below
        Bitmap turned = area.cropOnlyFace2(TestDevice.stripes(40, 40, RED, BLUE), 0);
        // Probes near the top and the bottom edge of the 40x40 cut.
        assertColor(BLUE, turned, 10, 4);
        assertColor(RED, turned, 30, 36);

        // a drag out of the view is refused: the frame stays inside
        drag(area, cx, cy, cx + 2000, cy);
        assertTrue(frame.minX < area.getWidth());

        // a second frame pinched past its largest size while sliding off the photo leaves no face: next goes on with one
        selectFaces.addFace.performClick();
        cx = area.getLastImage().centerX;
        cy = area.getLastImage().centerY;
        idle(500);
        long t = SystemClock.uptimeMillis();
        // Finger 0 goes down at cx - 10, and finger 1 follows at cx + 10 through event(..., 10,
        // 0). The move spreads them to -+ 40 around cx + 2000, four times the spread, and finger 0
        // lifts last at cx + 1960, its final spot.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 10, cy, 0));
        area.dispatchTouchEvent(event(t, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 10, 0));
        area.dispatchTouchEvent(event(t, 20, MotionEvent.ACTION_MOVE, cx + 2000, cy, 40, 0));
        area.dispatchTouchEvent(event(t, 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx + 2000, cy, 40, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, cx + 1960, cy, 0));
        selectFaces.next.performClick();
        assertNotNull(shadowOf(selectFaces).getNextStartedActivity());

        // a photo added by its path is a new image
        area.addImage(TestDevice.files().get(0).getAbsolutePath(), null);
        // The two marked frames plus the added photo.
        assertEquals(3, area.getNumOfImages());
        assertEquals(160, area.getLastImage().width);
    }

    @Test
    public void doubleTapZoomsToTheFaceAndDragsFollowTheFinger() {
        SelectFacesActivity selectFaces = openSelectFaces();
        FaceArea area = selectFaces.faceArea;
        float s = area.getWidth() / 160f;
        markFace(selectFaces, 120 * s, 40 * s);
        FaceArea.Img frame = markFace(selectFaces, 40 * s, 40 * s);
        // The returned zoom turns the (30, 20) screen drag into a move in area coordinates. At
        // zoom 2 the frame moves by (15, 10).
        float zoom = zoomAndDrag(selectFaces.container, area, 40 * s, 40 * s);
        assertEquals(40 * s + 30 / zoom, frame.centerX, 0.5f);
        assertEquals(40 * s + 20 / zoom, frame.centerY, 0.5f);
        selectFaces.next.performClick();
        // The next click undoes the zoom, leaving the area with an identity matrix.
        assertEquals(new Matrix(), area.getMatrix());

        selectFaces.next.performClick();
        SwapFacesActivity swapFaces = (SwapFacesActivity) open(shadowOf(selectFaces).getNextStartedActivity());
        SwapFaceArea.Img face = swapFaces.swapFaceArea.getImage(0);
        // Picks the face whose centre lies on the left half, at the red disc.
        if (face.centerX > 80 * s)
            face = swapFaces.swapFaceArea.getImage(1);
        float x = face.centerX, y = face.centerY;
        zoom = zoomAndDrag(swapFaces.container, swapFaces.swapFaceArea, x, y);
        assertEquals(x + 30 / zoom, face.centerX, 0.5f);
        assertEquals(y + 20 / zoom, face.centerY, 0.5f);
    }

    // double-taps the face at (x, y), which then fills the middle; drags it there from its left part by (30, 20)
    static float zoomAndDrag(View container, View area, float x, float y) {
        // Advancing 500 ms first keeps an earlier tap from pairing with these two as a double tap;
        // the second tap follows 150 ms after the first.
        idle(500);
        long t = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // The zoom is read from the view's own scale property.
        float zoom = area.getScaleX();
        assertTrue(zoom > 1.5f);
        float[] centre = {x, y};
        // Maps the face centre through the area's view matrix into container coordinates, which
        // must be the middle of the container.
        area.getMatrix().mapPoints(centre);
        assertEquals(container.getWidth() / 2f, centre[0], 1);
        assertEquals(container.getHeight() / 2f, centre[1], 1);
        // Starts the drag 20 area pixels left of the face centre, 20 * zoom screen pixels, so it
        // grabs the face away from its middle.
        float left = container.getWidth() / 2f - 20 * zoom;
        drag(container, left, centre[1], left + 30, centre[1] + 20);
        return zoom;
    }

    @Test
    public void shuffleLeavesNoFaceInItsOwnFrame() {
        SelectFacesActivity selectFaces = openSelectFaces();
        FaceArea area = selectFaces.faceArea;
        float s = area.getWidth() / 160f;
        for (int i = 0; i < 3; i++)
            markFace(selectFaces, (20 + 60 * i) * s, 40 * s);
        selectFaces.next.performClick();
        assertDeranged();
        SwapFacesActivity swapFaces = (SwapFacesActivity) open(shadowOf(selectFaces).getNextStartedActivity());
        assertEquals(View.VISIBLE, swapFaces.shuffle.getVisibility());
        for (int n = 0; n < 5; n++) {
            swapFaces.shuffle.performClick();
            assertDeranged();
            // face i sits on frame i, at the size of the face cut from that frame
            for (int i = 0; i < 3; i++) {
                SwapFaceArea.Img face = swapFaces.swapFaceArea.getImage(i);
                FaceProperties frame = FaceSwap.getInstance().faceProperties.get(i);
                assertEquals(frame.centerX, face.centerX, 0.5f);
                // Each face is drawn at the width of the face cut from the frame given by
                // realPosition.
                assertEquals(FaceSwap.getInstance().allFaces.get(frame.realPosition).getWidth(), face.width * face.scaleX, 0.5f);
            }
        }

        // a face moved near the right edge is cut up to the edge
        SwapFaceArea swapArea = swapFaces.swapFaceArea;
        SwapFaceArea.Img face = swapArea.getImage(0);
        // Keeps the face with the largest centerX, the one nearest the right edge.
        for (int i = 1; i < 3; i++)
            if (swapArea.getImage(i).centerX > face.centerX)
                face = swapArea.getImage(i);
        drag(swapArea, face.centerX, face.centerY, face.centerX + 20, face.centerY);
        Bitmap cut = swapArea.cropOnlyFace(draw(swapArea), swapArea.getNumOfImages() - 1);
        // A 20-pixel drag right pushes that face over the edge, so its cut comes out narrower than
        // it is tall.
        assertTrue(cut.getWidth() < cut.getHeight());

        // a photo added by its path is a new image
        swapArea.addImage(TestDevice.files().get(0).getAbsolutePath(), null);
        // Three faces plus the added photo.
        assertEquals(4, swapArea.getNumOfImages());
    }

    // adds a frame and drags it from where it appears to (x, y)
    static FaceArea.Img markFace(SelectFacesActivity selectFaces, float x, float y) {
        selectFaces.addFace.performClick();
        FaceArea.Img frame = selectFaces.faceArea.getLastImage();
        drag(selectFaces.faceArea, frame.centerX, frame.centerY, x, y);
        return frame;
    }

    static void assertDeranged() {
        // The count is fixed at the three frames that shuffleLeavesNoFaceInItsOwnFrame marks. A
        // frame whose realPosition equals its own index would show its own face.
        assertEquals(3, FaceSwap.getInstance().faceProperties.size());
        for (int i = 0; i < 3; i++) {
            FaceProperties frame = FaceSwap.getInstance().faceProperties.get(i);
            assertNotEquals(i, frame.realPosition);
        }
    }

    SelectFacesActivity openSelectFaces() {
        Uri photo = TestDevice.addPhoto(twoFaces());
        return (SelectFacesActivity) TestDevice.openOn(SelectFacesActivity.class, photo);
    }

    // starts the screen as the device does, up to its first window focus
    static Activity open(Intent intent) {
        assertNotNull(intent);
        ActivityController<Activity> controller;
        try {
            // The class named by the intent's component is built with the intent itself, so the
            // screen reads the same extras it would on a device. A class that can't be found ends
            // the test with a RuntimeException.
            controller = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        // Idling after setup and again after the focus change runs the work each step posts before
        // the caller looks at the screen.
        controller.setup();
        idle(0);
        controller.windowFocusChanged(true);
        idle(0);
        return controller.get();
    }

    static void idle(long millis) {
        // idleFor advances the clock and runs tasks falling due within it; the plain idle then
        // runs what is due now. With 0 only the pending tasks run.
        if (millis > 0)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(View v, float x0, float y0, float x1, float y1) {
        // The 500 ms gap keeps this gesture from joining the one before it.
        idle(500);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four evenly spaced moves, 10 ms apart. From (0, 0) to (40, 20) they pass through (10,
        // 5), (20, 10), (30, 15) and (40, 20).
        for (int i = 1; i <= 4; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(0);
    }

    static void tap(View v, float x, float y) {
        // A drag of zero length: the down, the moves and the up all fall on one spot.
        drag(v, x, y, x, y);
    }

    // two fingers at (x, y) -+ (dx0, dy0), spread and turned to -+ (dx1, dy1)
    static void twoFingers(View v, float x, float y, float dx0, float dy0, float dx1, float dy1) {
        idle(500);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - dx0, y - dy0, 0));
        // The pointer index shifted into the action marks pointer 1 as the one that goes down.
        v.dispatchTouchEvent(event(t, 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, dx0, dy0));
        double r0 = Math.hypot(dx0, dy0), r1 = Math.hypot(dx1, dy1), a0 = Math.atan2(dy0, dx0), a1 = Math.atan2(dy1, dx1);
        for (int i = 1; i <= 4; i++) {
            // Radius and angle are stepped linearly, so the fingers turn and spread around (x, y)
            // together rather than along straight lines.
            double r = r0 + (r1 - r0) * i / 4, a = a0 + (a1 - a0) * i / 4;
            v.dispatchTouchEvent(event(t, 10 + 10 * i, MotionEvent.ACTION_MOVE, x, y, (float) (r * Math.cos(a)), (float) (r * Math.sin(a))));
        }
        v.dispatchTouchEvent(event(t, 60, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, dx1, dy1));
        // Finger 0 lifts last, at its final position x - dx1, y - dy1.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, x - dx1, y - dy1, 0));
        idle(0);
    }

    static MotionEvent event(long t, long dt, int action, float x, float y, float dx, float dy) {
        // Two finger pointers, ids 0 and 1, placed on opposite sides of (x, y): pointer 0 at (x -
        // dx, y - dy) and pointer 1 at (x + dx, y + dy).
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i].x = i == 0 ? x - dx : x + dx;
            coords[i].y = i == 0 ? y - dy : y + dy;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // After the coords come meta state, button state, x and y precision 1, then device, edge
        // flags, source and flags, all 0.
        return MotionEvent.obtain(t, t + dt, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static Bitmap draw(View v) {
        // The bitmap takes the view's laid-out size, so the view must already be measured.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static void assertColor(int expected, Bitmap b, float x, float y) {
        // Float positions are cut to whole pixels; the message gives both colours in hex.
        int actual = b.getPixel((int) x, (int) y);
        assertTrue(String.format("%08x at %.0f,%.0f, expected %08x", actual, x, y, expected), TestDevice.near(expected, actual));
    }
}
