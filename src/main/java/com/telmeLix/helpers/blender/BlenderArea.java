/*
 * Shows one photo of the blender and lets the user drag it with one finger and pinch-scale it, but
 * only while BlenderEditorActivity.WHAT_IS_SELECTED equals this view's BLENDER_NUMBER. setWidth
 * and setHeight must be called before addImage, because loading sizes and centres the photo from
 * them. Photos are drawn in the order they were added, and gestures move only the last one. When a
 * mask is set, draw wraps the whole view output in a layer and keeps it only where the mask is
 * opaque.
 */
package com.telmeLix.helpers.blender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;

import java.util.ArrayList;

/**
 * One photo of the blender, drawn through the blend mask when it has one
 */
public class BlenderArea extends View {

    // BLENDER_SELECT_FIRST_IMAGE or BLENDER_SELECT_SECOND_IMAGE: the tab that moves this photo
    public int BLENDER_NUMBER;
    /**
     * Photos in drawing order; getLastImage, which gestures act on, is the topmost.
     */
    public ArrayList<Img> images = new ArrayList<Img>();
    /**
     * The size photos are decoded for and scaled to cover, set by the caller; it is separate from
     * the view's measured size.
     */
    private int width, height;
    private Bitmap finalMask;
    private Paint maskPaint;
    private ScaleGestureDetector mScaleDetector;
    private float lastTouchX, lastTouchY;
    /**
     * Set when one finger of a pinch lifts, so the next move only re-anchors lastTouchX and
     * lastTouchY instead of jumping the photo by the distance to the remaining finger.
     */
    private boolean resetTouch = false;
    public BlenderArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        // DST_IN keeps what is already in the layer only where the mask is drawn, weighted by the
        // mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Img img = getLastImage();
                if (img != null) {
                    float cover = img.coverScale();
                    // Clamps zoom between the cover scale and four times it, so the photo never
                    // shrinks enough to leave a gap: with a cover scale of 0.5, the scale stays
                    // between 0.5 and 2.
                    img.scale = Math.max(cover, Math.min(cover * 4, img.scale * detector.getScaleFactor()));
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setEditorActivity(EditorActivity activity) {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The blend mask: this area shows only where it is opaque (null shows all)
     */
    public void setFinalMask(Bitmap mask) {
        // Recycles the previous mask unless the same bitmap is being set again. The view thus owns
        // the mask it receives and will recycle it when it is replaced.
        if (finalMask != null && finalMask != mask && !finalMask.isRecycled()) {
            finalMask.recycle();
        }
        finalMask = mask;
    }

    public void addImage(Uri uri, int type, Object characteristic) {
        Img img = new Img(uri);
        // A photo that fails to decode is not added, but the view is still redrawn.
        if (img.load()) {
            images.add(img);
        }
        invalidate();
    }

    public Img getLastImage() {
        if (images.size() > 0) {
            return images.get(images.size() - 1);
        }
        return null;
    }

    public void removeAllImages() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).unload();
        }
        images.clear();
    }

    public void clearWorkArea() {
        // Recycles every photo's bitmaps; with the mask dropped, the next draw shows the view
        // unclipped.
        removeAllImages();
        finalMask = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a usable mask, the view draws normally.
        if (finalMask == null || finalMask.isRecycled()) {
            super.draw(canvas);
            return;
        }
        // the background and the photo, kept only where the mask is
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.draw(canvas);
        canvas.drawBitmap(finalMask, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i) != null) {
                images.get(i).draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Img img = getLastImage();
        // Returning false while another tab is selected leaves the gesture unconsumed, so this
        // view takes none of its later events.
        if (img == null || BlenderEditorActivity.WHAT_IS_SELECTED != BLENDER_NUMBER) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (resetTouch) {
                    resetTouch = false;
                } else if (event.getPointerCount() == 1) {
                    img.centerX += x - lastTouchX;
                    img.centerY += y - lastTouchY;
                    invalidate();
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                resetTouch = true;
                break;
        }
        // Every event also reaches the scale detector after the drag handling, so dragging and
        // pinching can happen within one gesture.
        mScaleDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The photo, scaled to cover the area
     */
    public class Img {
        public Uri uri;
        public Bitmap b;
        public Bitmap nativeBitmap;
        public Drawable drawable;
        public int width, height;
        public float centerX, centerY, scale = 1;

        public Img(Uri uri) {
            this.uri = uri;
        }

        /**
         * Decodes near the area's size and applies the EXIF rotation. It then centres the photo in
         * the area and sets it to the cover scale. Returns false when decoding gives null.
         */
        boolean load() {
            int w = BlenderArea.this.width;
            int h = BlenderArea.this.height;
            b = ImageHelper.decodeSampledBitmapFromUri(getContext(), uri, w, h);
            if (b == null) {
                return false;
            }
            b = ExifUtil.rotateBitmap(getContext(), uri, b);
            drawable = new BitmapDrawable(getResources(), b);
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
            centerX = w / 2f;
            centerY = h / 2f;
            scale = coverScale();
            return true;
        }

        float coverScale() {
            // The larger ratio makes the photo fill both dimensions: a 1000×500 photo in a 500×500
            // area gives max(0.5, 1.0) = 1.0, so it is drawn 1000 wide and 500 tall.
            return Math.max((float) BlenderArea.this.width / width, (float) BlenderArea.this.height / height);
        }

        void draw(Canvas canvas) {
            if (drawable == null) {
                return;
            }
            // The bounds are the scaled size centred on centerX and centerY, truncated to ints;
            // the drawable stretches to fit them.
            drawable.setBounds((int) (centerX - width * scale / 2), (int) (centerY - height * scale / 2),
                    (int) (centerX + width * scale / 2), (int) (centerY + height * scale / 2));
            drawable.draw(canvas);
        }

        void unload() {
            // Drops the drawable first, so a draw after unloading skips this photo instead of
            // using a recycled bitmap.
            drawable = null;
            if (b != null) {
                b.recycle();
                b = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
        }
    }
}
