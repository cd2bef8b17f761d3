/*
 * Touch strokes are mapped into the mask bitmap bmpForCanvas and drawn on it through canvas c, and
 * the mask's alpha decides where startBitmap shows over tmpBitmap. Each finished stroke keeps its
 * Path and Paint in parallel lists. Undo and redo move the last pair between lists and set
 * drawAll, so onDraw clears the mask and replays every stroke. The owner must set tmpBitmap,
 * startBitmap, bmpForCanvas and c before anything draws, and firstSizeChanged asks the next onDraw
 * to fit them to the view.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * Color splash canvas: shows tmpBitmap (grey) and, where the strokes are, startBitmap (colour).
 * Draw strokes (eraser false) paint colour back, erase strokes paint grey back.
 */
public class ScratchView extends View {

    public Bitmap tmpBitmap;
    /**
     * Stroke mask, opaque where colour shows and cleared where grey shows.
     */
    public Bitmap bmpForCanvas;
    public Canvas c;
    public Bitmap startBitmap;
    /**
     * Where the coloured part is composed each frame; it is kept while its size matches the mask.
     */
    public Bitmap mFillCache;
    public Canvas mFillCanvas;

    /**
     * Index i of paths belongs to index i of paints, and undo and redo always move both together.
     */
    public ArrayList<Path> paths = new ArrayList<Path>();
    public ArrayList<Paint> paints = new ArrayList<Paint>();
    public ArrayList<Path> undonePaths = new ArrayList<Path>();
    public ArrayList<Paint> undonePaints = new ArrayList<Paint>();

    public boolean eraser = false;
    public boolean drawAll = false;
    public boolean firstSizeChanged = false;

    /**
     * In pixels; setScratchWidth converts from dp.
     */
    float scratchWidth = 10;
    Path currentPath;
    Paint currentPaint;
    float lastX, lastY;
    Paint srcInPaint;

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        srcInPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setScratchWidth(float width) {
        // Converts dp to pixels: 10 at density 3 gives a 30 px stroke.
        scratchWidth = width * getResources().getDisplayMetrics().density;
    }

    public void setDraw() {
        eraser = false;
        setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
    }

    public void setErase() {
        eraser = true;
        setScratchWidth(TelmeLix.CURRENT_ERASE_STROKE);
    }

    Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(scratchWidth);
        paint.setColor(Color.BLACK);
        // CLEAR wipes the mask under the stroke, so the grey tmpBitmap shows there again.
        if (eraser) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return paint;
    }

    public void onClickUndo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            drawAll = true;
            invalidate();
        }
    }

    public void onClickRedo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            drawAll = true;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the layers exist or the view is measured, touches are not consumed.
        if (c == null || bmpForCanvas == null || getWidth() == 0) return false;
        // View coordinates are scaled into mask pixels, so on a 540 px wide view over a 1080 px
        // mask a touch at 100 lands at 200.
        float x = event.getX() * bmpForCanvas.getWidth() / getWidth();
        float y = event.getY() * bmpForCanvas.getHeight() / getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPaint = newStrokePaint();
                currentPath.moveTo(x, y);
                // The tiny segment makes a plain tap leave a round dot.
                currentPath.lineTo(x + 0.1f, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath == null) return true;
                // Each move curves through the previous point to the midpoint of the last two
                // points, which smooths the line.
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (currentPath == null) return true;
                currentPath.lineTo(x, y);
                c.drawPath(currentPath, currentPaint);
                paths.add(currentPath);
                paints.add(currentPaint);
                // A new stroke empties the redo lists.
                undonePaths.clear();
                undonePaints.clear();
                currentPath = null;
                refreshUndoRedoIcons();
                invalidate();
                return true;
            default:
                return true;
        }
        // drawing the whole path again gives the same pixels, for colour and for CLEAR alike
        c.drawPath(currentPath, currentPaint);
        invalidate();
        return true;
    }

    // a new stroke can be undone and leaves nothing to redo
    void refreshUndoRedoIcons() {
        // The view must live in an EditorActivity, since the context is cast to it.
        EditorActivity editor = (EditorActivity) getContext();
        String pkg = getContext().getPackageName();
        ImageView undo = editor.getImageViewByTypeInTag(TelmeLix.SPLASH_UNDO, false);
        if (undo != null) undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", pkg));
        ImageView redo = editor.getImageViewByTypeInTag(TelmeLix.SPLASH_REDO, false);
        if (redo != null) redo.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", pkg));
    }

    // scales the layers (and the strokes) to the view's current size
    void rebuildForSize() {
        int w = getWidth();
        int h = getHeight();
        // Strokes, undone ones included, are scaled by the same ratio as the mask, so replaying
        // them on the new mask lands in the same places. A 1080 px mask in a 540 px view gives 0.5
        // each way.
        if (bmpForCanvas.getWidth() != w || bmpForCanvas.getHeight() != h) {
            Matrix m = new Matrix();
            m.setScale((float) w / bmpForCanvas.getWidth(), (float) h / bmpForCanvas.getHeight());
            for (int i = 0; i < paths.size(); i++) paths.get(i).transform(m);
            for (int i = 0; i < undonePaths.size(); i++) undonePaths.get(i).transform(m);
            bmpForCanvas.recycle();
            bmpForCanvas = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
            c = new Canvas(bmpForCanvas);
        }
        if (tmpBitmap.getWidth() != w || tmpBitmap.getHeight() != h)
            tmpBitmap = Bitmap.createScaledBitmap(tmpBitmap, w, h, true);
        if (startBitmap.getWidth() != w || startBitmap.getHeight() != h)
            startBitmap = Bitmap.createScaledBitmap(startBitmap, w, h, true);
        // The new mask starts empty, so every stroke is replayed on the next onDraw.
        drawAll = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tmpBitmap == null || startBitmap == null || bmpForCanvas == null || c == null) return;
        // Waits for a laid-out view, so a zero size never reaches rebuildForSize.
        if (firstSizeChanged && getWidth() > 0 && getHeight() > 0) {
            rebuildForSize();
            firstSizeChanged = false;
        }
        if (drawAll) {
            // A full replay starts from a cleared mask so undone strokes disappear.
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (int i = 0; i < paths.size(); i++) c.drawPath(paths.get(i), paints.get(i));
            drawAll = false;
        }
        if (mFillCache == null || mFillCache.getWidth() != bmpForCanvas.getWidth() || mFillCache.getHeight() != bmpForCanvas.getHeight()) {
            if (mFillCache != null) mFillCache.recycle();
            mFillCache = Bitmap.createBitmap(bmpForCanvas.getWidth(), bmpForCanvas.getHeight(), Bitmap.Config.ARGB_8888);
            mFillCanvas = new Canvas(mFillCache);
        }
        // colour where the strokes are
        mFillCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mFillCanvas.drawBitmap(bmpForCanvas, 0, 0, null);
        // SRC_IN keeps startBitmap only where the mask has alpha, stretched to the cache's size.
        mFillCanvas.drawBitmap(startBitmap, null, new Rect(0, 0, mFillCache.getWidth(), mFillCache.getHeight()), srcInPaint);

        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        // The grey base is drawn first, then the coloured strokes on top, both stretched to the
        // view.
        canvas.drawBitmap(tmpBitmap, null, dst, null);
        canvas.drawBitmap(mFillCache, null, dst, null);
    }

    public void onStop() {
        if (tmpBitmap != null) tmpBitmap.recycle();
        if (bmpForCanvas != null) bmpForCanvas.recycle();
        if (mFillCache != null) mFillCache.recycle();
        tmpBitmap = null;
        bmpForCanvas = null;
        mFillCache = null;
        // With c null, onTouchEvent and onDraw return early from then on.
        c = null;
        mFillCanvas = null;
        startBitmap = null; // not ours to recycle
    }
}
