/*
 * Keeps a list of done steps and a list of undone ones, and a new stroke or a fill that changes
 * something clears the undone list. Undo and redo move the newest step of one kind between the
 * lists. They then rebuild tmpBitmap by copying startBitmap and replaying every done step, so
 * startBitmap must stay intact and match tmpBitmap's size. Touch results are reported to the
 * EraseInterface passed to setMyInstance; without it, touches are ignored. onStop clears the
 * history and recycles the working bitmaps.
 */
package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

/**
 * the background eraser's canvas: shows the photo (tmpBitmap) with what was erased transparent.
 * Strokes erase (setDraw) or bring startBitmap's pixels back (setErase); a tap fills the region (floodFill)
 * or every pixel (colorFill) of like colour with transparency. Each step is kept, so undo replays the rest.
 */
public class EraserView extends View {

    /**
     * Step kinds; undo and redo work on one kind at a time.
     */
    private static final int PATH = 0, FLOOD = 1, COLOR = 2;
    // how far (per channel) a colour may be from the tapped one and still count as like it
    private static final int TOLERANCE = 32;

    /**
     * Draws the brush outline; the outline is also hidden while either fill mode is on.
     */
    public boolean enableDrawCircles = true;
    public Bitmap tmpBitmap;
    public Bitmap bmpForCanvas;
    public Canvas c;
    public Bitmap startBitmap;
    public Bitmap colorFlood;
    /**
     * When set, the next onDraw rebuilds tmpBitmap from the steps once and then clears the flag.
     */
    public boolean drawAll = false;
    public boolean eraser = false;
    public boolean floodFill = false;
    public boolean colorFill = false;
    public float scale = 1;
    /**
     * Subtracted from the finger's y, so a positive value puts the stroke and outline above the
     * finger.
     */
    public int OFFSET = 0;

    private EraseInterface eraseInterface;
    // no anti-aliasing: a restore stroke gives back exactly what an erase stroke took
    private Paint paint = new Paint();
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float strokeWidth = 10;
    private float circleX = -1, circleY = -1;
    private Step currentStep;
    private ArrayList<Step> steps = new ArrayList<>();
    private ArrayList<Step> undoneSteps = new ArrayList<>();

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke and outline widths are given in dp and multiplied by this density.
        scale = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * scale);
        circlePaint.setColor(Color.WHITE);
    }

    public void setMyInstance(EraseInterface eraseInterface) {
        this.eraseInterface = eraseInterface;
    }

    public void setScratchWidth(float width) {
        // The width is converted to pixels with a minimum of 1: 20 on a density-2 screen gives 40.
        // Only new strokes use it, because each step keeps its own width.
        strokeWidth = Math.max(1, width * scale);
    }

    // erase mode
    public void setDraw() {
        eraser = false;
    }

    // restore mode
    public void setErase() {
        eraser = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null || tmpBitmap.isRecycled())
            return;
        if (drawAll) {
            redraw();
            drawAll = false;
        }
        canvas.drawBitmap(tmpBitmap, 0, 0, null);
        if (enableDrawCircles && !floodFill && !colorFill) {
            // Before any touch, the outline sits at the view's centre.
            canvas.drawCircle(circleX < 0 ? getWidth() / 2f : circleX, circleY < 0 ? getHeight() / 2f : circleY,
                    strokeWidth / 2, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tmpBitmap == null || eraseInterface == null)
            return false;
        float x = event.getX();
        float y = event.getY();
        // In fill modes only the finger's lift counts, and it uses the raw position without
        // OFFSET.
        if (floodFill || colorFill) {
            if (event.getAction() == MotionEvent.ACTION_UP)
                fill(floodFill ? FLOOD : COLOR, (int) x, (int) y);
            return true;
        }
        circleX = x;
        circleY = y - OFFSET;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentStep = new Step(PATH);
                currentStep.path.moveTo(circleX, circleY);
                // The lineTo back to the same point makes a zero-length segment, so a tap still
                // leaves a round dot through the round cap.
                currentStep.path.lineTo(circleX, circleY);
                // The step joins the history at touch down and grows afterwards. Each move
                // repaints the whole path so far, which gives the same pixels again for CLEAR or
                // SRC.
                steps.add(currentStep);
                undoneSteps.clear();
                eraseInterface.touchStart(circleX, circleY);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or lift with no touch down in this view is refused.
                if (currentStep == null)
                    return false;
                currentStep.path.lineTo(circleX, circleY);
                break;
            default:
                // Other actions, such as a second finger, are consumed without drawing.
                return true;
        }
        apply(currentStep);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            currentStep = null;
            eraseInterface.touchUp();
        }
        invalidate();
        return true;
    }

    private void fill(int kind, int x, int y) {
        Step step = new Step(kind);
        step.x = x;
        step.y = y;
        // Only a fill that changed something enters the history; otherwise the interface is told
        // canceled = true.
        boolean done = apply(step);
        if (done) {
            steps.add(step);
            undoneSteps.clear();
            invalidate();
        }
        if (kind == FLOOD)
            eraseInterface.successFlood(!done);
        else
            eraseInterface.successColorFill(!done);
    }

    // does the step on tmpBitmap; false when it changed nothing
    private boolean apply(Step step) {
        if (step.kind == PATH) {
            paint.setStrokeWidth(step.width);
            // Restore paints startBitmap's own pixels back in place through a shader with SRC, and
            // erase clears to transparent with CLEAR. The step's stored width and mode are used
            // rather than the view's current ones, so replays match the original.
            paint.setShader(step.restore ? new BitmapShader(startBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
            paint.setXfermode(new PorterDuffXfermode(step.restore ? PorterDuff.Mode.SRC : PorterDuff.Mode.CLEAR));
            new Canvas(tmpBitmap).drawPath(step.path, paint);
            return true;
        }
        int width = tmpBitmap.getWidth();
        int height = tmpBitmap.getHeight();
        // Touch coordinates are used as bitmap coordinates, since tmpBitmap is drawn at 0,0. A tap
        // outside the bitmap, or on an already transparent pixel, changes nothing.
        if (step.x < 0 || step.y < 0 || step.x >= width || step.y >= height)
            return false;
        int target = tmpBitmap.getPixel(step.x, step.y);
        if (Color.alpha(target) == 0)
            return false;
        if (step.kind == FLOOD) {
            FloodFillThread flood = new FloodFillThread(null, null, tmpBitmap, new Point(step.x, step.y), target,
                    Color.TRANSPARENT, null, false);
            flood.tolerance = TOLERANCE;
            // run is called directly, so the flood finishes on this thread before apply returns;
            // its aliasCounter decides whether the step counts as done.
            flood.run();
            return flood.aliasCounter > 0;
        }
        // Colour fill clears every pixel in the whole bitmap within TOLERANCE of the tapped
        // colour, connected or not, and counts as done without checking how many changed.
        int[] pixels = new int[width * height];
        tmpBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            if (FloodFillThread.isLike(pixels[i], target, TOLERANCE))
                pixels[i] = Color.TRANSPARENT;
        }
        tmpBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return true;
    }

    // tmpBitmap again from the photo and the steps still done
    private void redraw() {
        Paint copy = new Paint();
        // SRC copies startBitmap's alpha too, so pixels that were erased come back instead of
        // staying transparent.
        copy.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(tmpBitmap).drawBitmap(startBitmap, 0, 0, copy);
        for (int i = 0; i < steps.size(); i++)
            apply(steps.get(i));
    }

    private void undo(int kind) {
        // Only the newest step of the given kind is undone, even if later steps of other kinds
        // exist; redraw then replays the rest in their original order.
        for (int i = steps.size() - 1; i >= 0; i--) {
            if (steps.get(i).kind == kind) {
                undoneSteps.add(steps.remove(i));
                redraw();
                invalidate();
                return;
            }
        }
    }

    private void redo(int kind) {
        for (int i = undoneSteps.size() - 1; i >= 0; i--) {
            if (undoneSteps.get(i).kind == kind) {
                // The redone step is appended at the end, so replay applies it after any steps
                // added since it was undone.
                steps.add(undoneSteps.remove(i));
                redraw();
                invalidate();
                return;
            }
        }
    }

    public void onClickUndo() {
        undo(PATH);
    }

    public void onClickRedo() {
        redo(PATH);
    }

    public void requestUndoFloodFill() {
        undo(FLOOD);
    }

    public void requestRedoFloodFill() {
        redo(FLOOD);
    }

    public void requestUndoColorFill() {
        undo(COLOR);
    }

    public void requestRedoColorFill() {
        redo(COLOR);
    }

    public void onStop() {
        steps.clear();
        undoneSteps.clear();
        if (tmpBitmap != null)
            tmpBitmap.recycle();
        if (bmpForCanvas != null)
            bmpForCanvas.recycle();
        if (colorFlood != null)
            colorFlood.recycle();
        // With tmpBitmap null, onDraw and onTouchEvent do nothing until a new bitmap is set.
        tmpBitmap = null;
        bmpForCanvas = null;
        colorFlood = null;
        c = null;
    }

    // one erase/restore stroke, or a fill at (x, y)
    private class Step {
        int kind;
        Path path = new Path();
        /**
         * Width and mode are captured when the step is created, so later calls to setScratchWidth,
         * setDraw or setErase leave recorded steps unchanged.
         */
        float width = strokeWidth;
        boolean restore = eraser;
        int x, y;

        Step(int kind) {
            this.kind = kind;
        }
    }

    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean canceled);

        void successColorFill(boolean canceled);
    }
}
