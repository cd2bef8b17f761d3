/*
 * Shows one photo mirrored about its middle in one of four ways. The user can step through the
 * ways, pick one from a dialog or apply a filter. firstInitWindow decodes the first chosen uri and
 * crops it to cover centerContainer as photo, then calls changeMirror. changeMirror builds
 * mirrorBitmap from photo according to the shared TelmeLix.CURRENT_MIRROR and shows it in
 * mirrorImage. A filter is applied to an unfiltered copy and replaces photo, so later mirror
 * changes keep it. stopSelf recycles the three bitmaps.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

public class MirrorEditorActivity extends EditorActivity {

    // 1 left onto right, 2 right onto left, 3 top onto bottom, 4 bottom onto top
    static final int NUMBER_OF_MIRRORS = 4;
    /**
     * Static, so it outlives a single editor; onCreate sets it back to its start value and
     * setImageWithFilter stores the last applied filter's position here.
     */
    public static int MIRROR_FILTER_POSITION = 38;

    ImageView mirrorImage;
    Bitmap photo;          // the photo covering centerContainer, with the chosen filter
    Bitmap nativePhoto;    // the same without filter
    Bitmap mirrorBitmap;   // the composition shown

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class can use this layout.
        displayLayout = R.layout.activity_mirror_editor;
        super.onCreate(savedInstanceState);
        // Builds the mirror tool row once the base onCreate has run.
        populateMirror();
        MIRROR_FILTER_POSITION = 38;
    }

    @Override
    public void initView() {
        // Looked up before super.initView so the field is already set while the base
        // initialisation runs.
        mirrorImage = (ImageView) findViewById(R.id.mirrorImage);
        super.initView();
    }

    @Override
    public void firstInitWindow() {
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        Bitmap bitmap = ImageHelper.decodeSampledBitmapFromUri(this, allUris[0], width, height);
        // EXIF rotation is applied before the null check, so a failed decode or a failed rotation
        // both end in the toast and finish.
        bitmap = ExifUtil.rotateBitmap(getApplicationContext(), allUris[0], bitmap);
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // cover the container, centred
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // The larger ratio makes the picture cover both sides, with the overflow split evenly. A
        // 2000x1500 bitmap in a 1080x1080 container gets scale 0.72 and becomes 1440x1080. It is
        // shifted by -180 px in x, cropping 180 px from each side.
        photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        new Canvas(photo).drawBitmap(bitmap, matrix, null);
        // The decoded bitmap is not needed once it is drawn into photo.
        bitmap.recycle();
        changeMirror();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    public void changeMirror() {
        // Nothing to build before firstInitWindow has produced photo.
        if (photo == null) return;
        int w = photo.getWidth();
        int h = photo.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The whole photo is drawn first; the flipped copy then only overwrites the clipped half.
        canvas.drawBitmap(photo, 0, 0, null);
        Matrix flip = new Matrix();
        // A scale of -1 around the middle maps x to w - x (or y to h - y), so with w = 1000 a
        // pixel at x = 100 lands at x = 900. Any value other than 2, 3 or 4 is handled as 1.
        switch (TelmeLix.CURRENT_MIRROR) {
            case 2:
                canvas.clipRect(0, 0, w / 2, h);
                flip.setScale(-1, 1, w / 2f, 0);
                break;
            case 3:
                canvas.clipRect(0, h / 2, w, h);
                flip.setScale(1, -1, 0, h / 2f);
                break;
            case 4:
                canvas.clipRect(0, 0, w, h / 2);
                flip.setScale(1, -1, 0, h / 2f);
                break;
            default:
                canvas.clipRect(w / 2, 0, w, h);
                flip.setScale(-1, 1, w / 2f, 0);
                break;
        }
        canvas.drawBitmap(photo, flip, null);
        // The new bitmap is shown before the old one is recycled, so the view never holds a
        // recycled bitmap.
        mirrorImage.setImageBitmap(result);
        if (mirrorBitmap != null) mirrorBitmap.recycle();
        mirrorBitmap = result;
    }

    public void populateMirror() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.MIRROR;
        changeMainType(currentMainType);
        refreshAlloptions(TelmeLix.MIRROR);
        // The four slots are: step back, open the chooser, step forward and open filters.
        setOption(getImageViewByNumber(1, false), "previous_btn", TelmeLix.MIRROR_PREVIOUS);
        setOption(getImageViewByNumber(2, false), "icon_edit", TelmeLix.MIRROR_CHOSE);
        setOption(getImageViewByNumber(3, false), "next_btn", TelmeLix.MIRROR_NEXT);
        setOption(getImageViewByNumber(4, false), "icon_filter", TelmeLix.MIRROR_FILTER);
        toolMenuLayout.setWeightSum(4);
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Only in mirror mode with MIRROR as the main type is the row rebuilt and the selection
        // reported as handled.
        if (Constants.getInstance(getApplicationContext()).isMirror() && currentMainType == TelmeLix.MIRROR) {
            populateMirror();
            return true;
        }
        return false;
    }

    @Override
    public void selectSpecificType() {
        populateMirror();
    }

    @Override
    public void clickedOnSomethingElse(View v, int id) {
        if (id == TelmeLix.MIRROR) {
            // A tap on the mirror tab while it is already the main type also opens the chooser.
            if (previousMainType == TelmeLix.MIRROR) {
                openDialog(TelmeLix.MIRROR_CHOSE, false);
            }
            populateMirror();
        } else if (id == TelmeLix.MIRROR_PREVIOUS) {
            // Steps wrap within 1..4, so previous from 1 gives 4 and next from 4 gives 1.
            TelmeLix.CURRENT_MIRROR = TelmeLix.CURRENT_MIRROR <= 1 ? NUMBER_OF_MIRRORS : TelmeLix.CURRENT_MIRROR - 1;
            changeMirror();
        } else if (id == TelmeLix.MIRROR_NEXT) {
            TelmeLix.CURRENT_MIRROR = TelmeLix.CURRENT_MIRROR >= NUMBER_OF_MIRRORS ? 1 : TelmeLix.CURRENT_MIRROR + 1;
            changeMirror();
        } else if (id == TelmeLix.MIRROR_CHOSE) {
            openDialog(TelmeLix.MIRROR_CHOSE, false);
        } else if (id == TelmeLix.MIRROR_FILTER) {
            TelmeLix.selectedUri = allUris[0];
            openDialog(TelmeLix.FILTER, false);
        }
    }

    // the filter goes on the photo and stays across mirror changes
    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        if (photo == null) return;
        // The unfiltered copy is taken once, before the first filter, so each filter starts from
        // the original photo rather than stacking on the last one.
        if (nativePhoto == null) nativePhoto = photo.copy(photo.getConfig(), true);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(nativePhoto);
        gpuImage.setFilter(filter);
        Bitmap filtered = gpuImage.getBitmapWithFilterApplied();
        // The previous photo is recycled and replaced by the filtered bitmap, and changeMirror
        // rebuilds the composition from it.
        photo.recycle();
        photo = filtered;
        MIRROR_FILTER_POSITION = filterPosition;
        changeMirror();
    }

    @Override
    protected void stopSelf() {
        // Does nothing once the base's memoryClean flag is set.
        if (memoryClean) return;
        // The view is cleared first so it no longer references mirrorBitmap when that is recycled.
        mirrorImage.setImageBitmap(null);
        if (photo != null) photo.recycle();
        if (nativePhoto != null) nativePhoto.recycle();
        if (mirrorBitmap != null) mirrorBitmap.recycle();
        photo = null;
        nativePhoto = null;
        mirrorBitmap = null;
        super.stopSelf();
    }
}
