/*
 * Shows the photo of one collage placeholder, lets the user drag it with one finger and
 * pinch-scale it, and clips it to a mask of the placeholder's shape. The editor sets the size and
 * the editor activity; init then loads the photos, selects the last one and hides the editor's
 * progress bar, and setFinalMask supplies the shape. A touch down makes this area the collage
 * editor's current one, and refreshes the photo footer when another main type is showing.
 * Selection is tracked by image id, and selecting a photo publishes its uri to
 * TelmeLix.selectedUri.
 */
package com.telmeLix.helpers.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * One placeholder of a collage: its photo, clipped to the placeholder's shape
 */
public class CollageArea extends View {

    /**
     * The only resource type this view creates; selection looks images up by it.
     */
    public static final int TYPE_PHOTO = 1;

    public ArrayList<Img> images = new ArrayList<Img>();
    // set by the editor before init; every photo is placed to cover the placeholder
    public boolean firstInit = false;
    /**
     * Id of the selected image; -1 before any selection, which matches no image because ids start
     * at 1.
     */
    private int currentImage = -1;
    private int width, height;
    private Bitmap finalMask;
    private Paint maskPaint;
    private ScaleGestureDetector mScaleDetector;
    private float lastTouchX, lastTouchY;
    private boolean resetTouch = false;
    EditorActivity editorActivity;

    public CollageArea(Context context) {
        super(context);
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                Img img = getSelectedImage();
                if (img != null) {
                    float cover = img.coverScale();
                    // Zoom runs from half the cover scale, which can leave empty space around the
                    // photo, up to four times it: a cover scale of 0.8 gives a range of 0.4 to
                    // 3.2.
                    img.scale = Math.max(cover / 2, Math.min(cover * 4, img.scale * detector.getScaleFactor()));
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setEditorActivity(EditorActivity activity) {
        editorActivity = activity;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The placeholder's shape; a copy is kept, since the editor recycles its own
     */
    public void setFinalMask(Bitmap mask) {
        // The old mask is this view's own copy, so it is recycled here whether or not the caller's
        // bitmap changed.
        if (finalMask != null && !finalMask.isRecycled()) {
            finalMask.recycle();
        }
        // copy makes an immutable ARGB_8888 bitmap that is independent of the caller's; null
        // clears the mask, and the photos then show unclipped.
        finalMask = mask != null ? mask.copy(Bitmap.Config.ARGB_8888, false) : null;
        invalidate();
    }

    /**
     * Loads the photos (one per placeholder, so rowsCols is {1, 1}) and selects the last one
     */
    public void init(ArrayList<Uri> uris, int[] rowsCols) {
        // Photos that fail to decode are skipped, so images can end up with fewer entries than
        // uris.
        for (int i = 0; i < uris.size(); i++) {
            Img img = new Img(uris.get(i), TYPE_PHOTO);
            if (img.load()) {
                images.add(img);
            }
        }
        selectLastImageByType(TYPE_PHOTO);
        if (editorActivity != null && editorActivity.progressBar != null) {
            editorActivity.progressBar.setVisibility(View.GONE);
            editorActivity.progressBar.clearAnimation();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer holds only this placeholder's photos, so DST_IN trims them alone and not the
        // collage drawn beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (int i = 0; i < images.size(); i++) {
            images.get(i).draw(canvas);
        }
        if (finalMask != null && !finalMask.isRecycled()) {
            canvas.drawBitmap(finalMask, 0, 0, maskPaint);
        }
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty placeholder returns false and takes no touches.
        if (images.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (editorActivity instanceof CollageEditorActivity) {
                    ((CollageEditorActivity) editorActivity).currCollage = this;
                    if (EditorActivity.currentMainType != TelmeLix.PHOTO) {
                        editorActivity.populatePhotoFooter();
                    }
                }
                // Every touch down reselects the last photo, so gestures always act on it, and its
                // uri becomes the shared selection.
                selectLastImageByType(TYPE_PHOTO);
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                Img img = getSelectedImage();
                // After a finger of a pinch lifts, the first move only re-anchors, so the photo
                // does not jump to the remaining finger.
                if (resetTouch) {
                    resetTouch = false;
                } else if (img != null && event.getPointerCount() == 1) {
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
        mScaleDetector.onTouchEvent(event);
        return true;
    }

    public boolean isImageSelected() {
        return getSelectedImage() != null;
    }

    public Img getSelectedImage() {
        for (int i = 0; i < images.size(); i++) {
            // A linear search by id. It gives null when currentImage matches nothing, for example
            // before init or after the selected photo was removed.
            if (images.get(i).id == currentImage) {
                return images.get(i);
            }
        }
        return null;
    }

    public Img selectLastImageByType(int type) {
        // Searches from the end, so the most recently added photo of the type wins.
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                Img img = images.get(i);
                currentImage = img.id;
                if (img.uri != null) {
                    TelmeLix.selectedUri = img.uri;
                }
                return img;
            }
        }
        return null;
    }

    public void removeLastImage() {
        if (images.size() > 0) {
            // currentImage is left unchanged here; if the removed photo was selected,
            // getSelectedImage returns null until something else is selected.
            Img img = images.remove(images.size() - 1);
            img.unload();
            invalidate();
        }
    }

    public void clearWorkArea() {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).unload();
        }
        images.clear();
        // The mask is this view's own copy, so it is recycled along with the photos.
        if (finalMask != null) {
            finalMask.recycle();
            finalMask = null;
        }
    }

    /**
     * Shared by every area, so ids are unique across all placeholders; the pre-increment in Img
     * makes the first id 1.
     */
    static int nextImageID = 0;

    /**
     * A photo in the placeholder
     */
    public class Img {
        public int id;
        public Uri uri;
        public int resourceType;
        public Bitmap b;
        public Bitmap nativeBitmap;
        public Drawable drawable;
        public int filterPosition = 38;
        public boolean flipX, flipY;
        public float angle;
        public int width, height;
        public float centerX, centerY, scale = 1;

        public Img(Uri uri, int type) {
            this.id = ++nextImageID;
            this.uri = uri;
            this.resourceType = type;
        }

        public boolean isFlipX() {
            return flipX;
        }

        public boolean isFlipY() {
            return flipY;
        }

        boolean load() {
            int w = CollageArea.this.width;
            int h = CollageArea.this.height;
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

        // the smallest scale at which the photo covers the whole placeholder
        float coverScale() {
            // A 600×400 photo in a 300×300 placeholder gives max(0.5, 0.75) = 0.75, so it is drawn
            // 450×300 and covers the placeholder with the sides cropped.
            return Math.max((float) CollageArea.this.width / width, (float) CollageArea.this.height / height);
        }

        void draw(Canvas canvas) {
            if (drawable == null) {
                return;
            }
            // The bounds are the scaled size centred on centerX and centerY, truncated to ints.
            drawable.setBounds((int) (centerX - width * scale / 2), (int) (centerY - height * scale / 2),
                    (int) (centerX + width * scale / 2), (int) (centerY + height * scale / 2));
            drawable.draw(canvas);
        }

        void unload() {
            // Drops the drawable first, so a later draw skips this photo instead of using a
            // recycled bitmap.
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
