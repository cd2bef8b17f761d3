/*
 * Keeps a list of Img photos and draws them in list order. init makes one Img per Uri: it blurs
 * the photo when backgroundView is set, and otherwise re-applies PipEditorActivity.pip_filter to
 * the window photo. Touch gestures move and pinch-scale the last Img in the list. clearPiPAreaView
 * unloads every photo and remembers the last filter position for the next init. The center
 * container size must be set before init, because load uses it both as the decode size and to
 * compute the cover scale.
 */
package com.telmeLix.helpers.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageBoxBlurFilter;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;

import java.util.ArrayList;

/**
 * PiP canvas: the background photo (backgroundView, blurred) or the photo in the window.
 * Each photo covers its center container and moves and scales under the fingers.
 */
public class PipAreaView extends View {

    ArrayList<Img> images = new ArrayList<Img>();
    public boolean backgroundView = false;
    public static boolean lookAtLastValues = false; // written by the editor before a filter

    float centerContainerWidth, centerContainerHeight;
    /**
     * The value -1 matches no Img, because ids come from nextImageID after it is incremented, so
     * the first id is 1. While it is -1, getSelectedImage returns null.
     */
    int currentImageId = -1;
    int nextImageID = 0;
    /**
     * Copied from the last image in clearPiPAreaView and handed back by init to a re-filtered
     * window photo. It starts at the same value as Img.filterPosition.
     */
    int lastFilterPosition = 38;

    /**
     * These hold the last single-finger position and the last two-finger distance, and each move
     * event measures its change against them.
     */
    float touchX, touchY, touchDistance;

    public PipAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditorActivity(EditorActivity activity) {
    }

    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * Appends rather than replaces, so call clearPiPAreaView first to drop the earlier photos.
     * Every Img gets type 1, so selectLastImageByType(1) selects the last one added.
     */
    public void init(ArrayList<Uri> imagesUris, int[] rez) {
        for (int i = 0; i < imagesUris.size(); i++) {
            nextImageID++;
            Img img = new Img(nextImageID, imagesUris.get(i), 1);
            img.load(backgroundView);
            if (!backgroundView && PipEditorActivity.pip_filter != null) {
                // the window photo keeps its filter across a shape change
                img.nativeBitmap = img.b;
                img.setBitmap(applyFilter(img.b, PipEditorActivity.pip_filter));
                img.filterPosition = lastFilterPosition;
            }
            images.add(img);
        }
        selectLastImageByType(1);
        invalidate();
    }

    /**
     * A fresh GPUImage is built on every call. The caller keeps both bitmaps: load recycles the
     * source after blurring, while init keeps it as nativeBitmap.
     */
    Bitmap applyFilter(Bitmap bitmap, GPUImageFilter filter) {
        GPUImage gpuImage = new GPUImage(getContext());
        gpuImage.setImage(bitmap);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied();
    }

    public void clearPiPAreaView() {
        // Read before the list is cleared, because getLastImage returns null afterwards.
        if (images.size() > 0) lastFilterPosition = getLastImage().filterPosition;
        for (int i = 0; i < images.size(); i++) images.get(i).unload();
        images.clear();
        currentImageId = -1;
        invalidate();
    }

    /**
     * The last image is drawn on top, and it is the one that touch gestures act on.
     */
    public Img getLastImage() {
        if (images.size() > 0)
            return images.get(images.size() - 1);
        return null;
    }

    /**
     * Searches from the end, so it picks the newest Img of that type. When none match, it returns
     * null and leaves the selection unchanged.
     */
    public Img selectLastImageByType(int type) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == type) {
                currentImageId = images.get(i).id;
                return images.get(i);
            }
        }
        return null;
    }

    public boolean isImageSelected() {
        return getSelectedImage() != null;
    }

    public Img getSelectedImage() {
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).id == currentImageId) return images.get(i);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later images in the list cover earlier ones.
        for (int i = 0; i < images.size(); i++) images.get(i).draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures act on the top image whatever currentImageId selects. With no images the down
        // event is refused, so the rest of that gesture never arrives.
        Img img = getLastImage();
        if (img == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                touchDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float d = distance(event);
                    // The scale is multiplied by the ratio of the new to the old finger distance,
                    // then clamped to 0.1..10. Example: a distance going from 200 to 300 turns
                    // scale 1 into 1.5. A zero distance is skipped so there is no division by
                    // zero.
                    if (touchDistance > 0 && d > 0) img.scale = Math.max(0.1f, Math.min(img.scale * d / touchDistance, 10f));
                    // The stored distance is updated on every move, so each ratio covers only the
                    // step since the last event.
                    touchDistance = d;
                } else {
                    // Drags by the change in the first pointer's position since the last event.
                    img.centerX += event.getX() - touchX;
                    img.centerY += event.getY() - touchY;
                    touchX = event.getX();
                    touchY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on dragging with the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                touchX = event.getX(stays);
                touchY = event.getY(stays);
                break;
        }
        return true;
    }

    float distance(MotionEvent event) {
        // Only pointers 0 and 1 are measured, even when more fingers are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * A photo on the canvas
     */
    public class Img {
        public int id;
        public Uri uri;
        public int resourceType;
        public int filterPosition = 38;
        /**
         * Set only when a filter is applied in init; it holds the unfiltered photo, while b is
         * what is drawn.
         */
        public Bitmap nativeBitmap;
        public Bitmap b;
        public Drawable drawable;
        /**
         * Center in view pixels. The scale multiplies the bitmap's size when it is drawn.
         */
        float centerX, centerY, scale;

        public Img(int id, Uri uri, int type) {
            this.id = id;
            this.uri = uri;
            this.resourceType = type;
        }

        void setBitmap(Bitmap bitmap) {
            b = bitmap;
            drawable = new BitmapDrawable(getResources(), b);
        }

        // loads the photo and scales it to cover the center container; blurred for the background
        void load(boolean blur) {
            // The minimum of 1 keeps the decode request above zero while the container size is
            // still unset.
            int reqWidth = Math.max(1, (int) centerContainerWidth);
            int reqHeight = Math.max(1, (int) centerContainerHeight);
            Bitmap bitmap = ImageHelper.decodeSampledBitmapFromUri(getContext(), uri, reqWidth, reqHeight);
            bitmap = ExifUtil.rotateBitmap(getContext(), uri, bitmap);
            // If decoding fails, the Img keeps no bitmap and draw skips it.
            if (bitmap == null) return;
            if (blur) {
                Bitmap blurred = applyFilter(bitmap, new GPUImageBoxBlurFilter());
                // Only the blurred copy is kept.
                bitmap.recycle();
                bitmap = blurred;
                filterPosition = 20;
            }
            setBitmap(bitmap);
            centerX = centerContainerWidth / 2;
            centerY = centerContainerHeight / 2;
            // The larger ratio makes the photo cover the container. Example: a 1000x500 container
            // and a 500x500 bitmap give max(2, 1) = 2, so it is drawn 1000x1000, filling the width
            // exactly and overflowing the height.
            scale = Math.max(centerContainerWidth / b.getWidth(), centerContainerHeight / b.getHeight());
        }

        /**
         * Loads without blur whatever backgroundView is, and resets the center and scale to the
         * container.
         */
        public void reloadImage(Uri newUri) {
            unload();
            uri = newUri;
            load(false);
            invalidate();
        }

        void unload() {
            drawable = null;
            if (b != null) b.recycle();
            if (nativeBitmap != null) nativeBitmap.recycle();
            b = null;
            nativeBitmap = null;
        }

        void draw(Canvas canvas) {
            if (drawable == null || b == null) return;
            float halfWidth = b.getWidth() * scale / 2;
            float halfHeight = b.getHeight() * scale / 2;
            // Bounds are the center plus or minus half the scaled size, truncated to ints.
            drawable.setBounds((int) (centerX - halfWidth), (int) (centerY - halfHeight),
                    (int) (centerX + halfWidth), (int) (centerY + halfHeight));
            drawable.draw(canvas);
        }
    }
}
