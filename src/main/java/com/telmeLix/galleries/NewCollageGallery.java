/*
 * Collage picker that splits a collage mask into photo placeholders and fills them with gallery
 * picks. On first window focus, populateIndicator scans the mask's pixels for transparent areas,
 * keeps one region bitmap for each area that qualifies and shows them in a horizontal indicator
 * strip. Picking a photo composites it into the first empty placeholder. Deselecting it in the
 * grid, or tapping its indicator, restores the bare region. selectedUris, selectedPositions,
 * isSelected and bitmaps are parallel lists indexed by placeholder; jobDone forwards selectedUris
 * in that order to CollageEditorActivity, and stopSelf recycles the bitmaps.
 */
package com.telmeLix.galleries;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.IndicatorAdapter;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

import me.gallery.model.Photo;

public class NewCollageGallery extends NewMainActivity implements IndicatorAdapter.IndicatorInterface {
    private RecyclerView indicatorsListView;
    boolean firstIn = true;
    /**
     * Collage mask decoded from TelmeLix.CURRENT_COLLAGE; its fully transparent pixels are where
     * placeholders are searched for.
     */
    Bitmap mask = null;
    /**
     * Bare region bitmap for each placeholder, kept in a static field; an indicator is reset to
     * its entry here when its slot is emptied.
     */
    public static ArrayList<Bitmap> bitmaps;

    // uri of the photo chosen for each placeholder
    public ArrayList<Uri> selectedUris;

    // uri shown in each placeholder, cleared when its indicator is tapped
    public ArrayList<Uri> selectedPositions;

    /**
     * True for placeholders that currently hold a photo; select skips these when it looks for the
     * first free slot.
     */
    ArrayList<Boolean> isSelected;
    IndicatorAdapter mIndicatorAdapter;
    Paint p;

    /**
     * Fill state recreated for every region found: flood is a fresh mask-sized ARGB_4444 bitmap,
     * dot is the pixel where the region was found, and array is a mask-sized int buffer handed to
     * the fill.
     */
    FloodFillThread mFloodFillThread;
    Bitmap flood = null;
    public Point dot;
    int[] array;
    /**
     * Photo decoded during select; it is recycled once it has been drawn into a slot.
     */
    Bitmap selectedImageBitmap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already in place during the base
        // class setup.
        contentView = R.layout.activity_new_collage_gallery;
        super.onCreate(savedInstanceState);
        indicatorsListView = (RecyclerView) findViewById(R.id.indicatorsListView);
        indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        findViewById(R.id.infoTextView).setVisibility(View.GONE);
        selectedUris = new ArrayList<Uri>();
        selectedPositions = new ArrayList<Uri>();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // firstIn limits the placeholder scan to the first focus gain; later focus changes don't
        // rebuild the lists.
        if (this.firstIn) {
            this.firstIn = false;
            populateIndicator();
        }
    }


    private void populateIndicator(){
        indicatorsListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        this.mask = Resources.decodeSampledBitmapFromResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE
                , 400, 400);



        // If decoding returns null, nothing below runs: the indicator strip stays empty and
        // bitmaps and isSelected stay unset.
        if (mask != null) {
            bitmaps = new ArrayList<Bitmap>();
            isSelected = new ArrayList<Boolean>();
            p = new Paint();
            p.setAntiAlias(false);
            p.setFilterBitmap(true);
            p.setDither(false);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            // Mask size and pixels are published through CollageHelper's static fields, which
            // CheckPixel reads. They must be set before the scan and are cleared after it.
            CollageHelper.maskWidth = mask.getWidth();
            CollageHelper.maskHeight = mask.getHeight();

            CollageHelper.pixels = new int[mask.getWidth() * mask.getHeight()];
            mask.getPixels(CollageHelper.pixels, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
            CollageHelper.pixelsChecked = new boolean[CollageHelper.pixels.length];

            for (int i = 0; i < CollageHelper.pixelsChecked.length; i++) {
                CollageHelper.pixelsChecked[i] = false;
            }

            // each unchecked transparent region of the mask becomes a placeholder
            for (int y = 0; y < mask.getHeight(); y++) {
                for (int x = 0; x < mask.getWidth(); x++)
                    if (CheckPixel(x + y * mask.getWidth())) {

                        if (!CollageHelper.pixelsChecked[x + y * mask.getWidth()]) {
                            flood = Bitmap.createBitmap(mask.getWidth(), mask
                                    .getHeight(), Bitmap.Config.ARGB_4444);

                            dot = new Point(x, y);
                            array = new int[mask.getWidth() * mask.getHeight()];
                            // A new fill starts from each transparent pixel that is still
                            // unchecked and draws into its own bitmap. The region becomes a
                            // placeholder only when aliasCounter exceeds 10; otherwise it adds no
                            // slot.
                            mFloodFillThread = new FloodFillThread(null, null, flood, dot, Color.BLACK, Color.RED, array,true);

                            if (mFloodFillThread.aliasCounter > 10){
                                // All four lists grow together here, so index i refers to the same
                                // placeholder in each.
                                selectedUris.add(null);
                                selectedPositions.add(null);
                                bitmaps.add(flood);
                                isSelected.add(false);
                            }
                        }

                    } else {
                        CollageHelper.pixelsChecked[x + y * mask.getWidth()] = true;
                    }
            }

            // The grid's selection limit equals the number of placeholders; a mask with three kept
            // regions allows three photos.
            CURRENT_MAX_SELECT = selectedUris.size();
            gridGallery.setMaxSelected(CURRENT_MAX_SELECT);
            mIndicatorAdapter = new IndicatorAdapter(this, bitmaps);
            mIndicatorAdapter.setMyInstance(this);

            indicatorsListView.setAdapter(mIndicatorAdapter);

            // The scan buffers are released once the placeholders exist; CheckPixel can't be used
            // again until populateIndicator fills them.
            CollageHelper.pixels = null;
            CollageHelper.pixelsChecked = null;
            // A path shared into the app is selected in the grid right after the placeholders are
            // built.
            if (pathFromShare != null && !pathFromShare.equals("")) {
                gridGallery.select(pathFromShare);
            }
            indicatorsListView.setBackgroundColor(Color.parseColor("#7f000000"));
        }
    }


    /**
     * Reads the top byte of the packed ARGB pixel with an unsigned shift, so only fully
     * transparent pixels count. For example, 0x00FFFFFF gives alpha 0 and true, while 0x80FFFFFF
     * gives 128 and false. CollageHelper.pixels must be filled first.
     */
    protected boolean CheckPixel(int pixelPosition) {

        int sourceColor = CollageHelper.pixels[pixelPosition];
        int alpha = sourceColor >>> 24;
        return alpha == 0;
    }

    @Override
    protected void jobDone() {
        intent = new Intent(this, CollageEditorActivity.class);
        TelmeLix.getInstance().mNewCollageGallery = this;
        // Every selectedUris entry is converted with toString, so each placeholder is expected to
        // hold a URI. select shows the OK button only when no entry is null.
        String []allUriStrings = new String[selectedUris.size()];
        Uri []allUris = new Uri[selectedUris.size()];
        for (int i = 0; i < allUris.length; i++) {
            allUris[i] = selectedUris.get(i);
            allUriStrings[i] = allUris[i].toString();
        }
        TelmeLix.allUris = allUris;
        if (intent != null) {

            intent.putExtra("all_uris_string", allUriStrings);
            setResult(RESULT_OK, intent);
            if (isStartNewActivity()) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void itemSelected(Object item) {
        // Only Photo items are handled; each photo's id becomes an external-images content URI.
        if (item instanceof Photo) {
            Photo newObj = (Photo)item;
            select(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newObj.getId()));
        }
    }

    /**
     * Only the first placeholder whose isSelected is false is tried, because both outcome paths
     * end in break. If its region bitmap is missing or recycled, or the photo fails to decode, the
     * pick is only logged and no later slot is tried. If every slot is filled, nothing happens.
     */
    private void select(Uri uri) {
        if (bitmaps == null)
            return;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (isSelected.get(i)) {
                continue;
            } else {
                // The photo is decoded against the mask size so that it lines up with the region
                // bitmap, which was created at the mask's dimensions.
                selectedImageBitmap = ImageHelper.decodeSampledBitmapFromUri(this, uri, CollageHelper.maskWidth
                        , CollageHelper.maskHeight);

                if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                    // Drawing goes into a mutable copy, so the bare region stored in bitmaps stays
                    // available for later restoring.
                    Bitmap result = bitmaps.get(i).copy(bitmaps.get(i).getConfig(), true);
                    Canvas canvas = new Canvas(result);
                    //自己设置的画质
                    Paint p1 = new Paint();
                    p1.setAntiAlias(true);
                    p1.setFilterBitmap(true);
                    p1.setDither(false);
                    // SRC_IN keeps the photo's pixels only where the region copy is already
                    // opaque, so the photo is clipped to the placeholder's shape. It is drawn from
                    // the top-left with an identity matrix.
                    p1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));


                    if (selectedImageBitmap != null
                            && !selectedImageBitmap.isRecycled())
                    {
                        canvas.drawBitmap(selectedImageBitmap.copy(selectedImageBitmap.getConfig(), true), new Matrix(), p1);
                        mIndicatorAdapter.bitmaps.set(i, result);

                        if (selectedImageBitmap != null
                                && !selectedImageBitmap.isRecycled()) {
                            selectedImageBitmap.recycle();
                            selectedImageBitmap = null;
                        }

                        isSelected.set(i, true);
                        selectedUris.set(i, uri);
                        mIndicatorAdapter.notifyItemChanged(i);
                        indicatorsListView.smoothScrollToPosition(i);
                        // OK becomes visible only when every placeholder has a URI, e.g. after the
                        // third successful pick when there are three slots.
                        boolean check = true;
                        for (int j = 0; j < bitmaps.size(); j++) {
                            if (selectedUris.get(j) == null) {
                                check = false;
                                break;
                            }
                        }
                        if (check){
                           btnGalleryOk.setVisibility(View.VISIBLE);
                        }
                        selectedPositions.set(i, uri);

                        break;

                    } else {
                        Log.i("RECYCLE",
                                "onCollageClick drawBitmap");

                    }
                } else {
                    Log.i("RECYCLE", "onCollageClick");
                }

                break;
            }

        }
    }

    /**
     * OK is hidden first, because emptying any slot leaves the collage incomplete. The URI is
     * matched by string against selectedUris, and only the first matching slot is emptied and
     * redrawn with its bare region.
     */
    private void deselect(Uri uri) {
        this.btnGalleryOk.setVisibility(View.GONE);
        if (uri != null) {

            for (int i = 0; i < bitmaps.size(); i++) {
                if (selectedUris.get(i) != null){
                    if (uri.toString().equals(selectedUris.get(i).toString())){
                        mIndicatorAdapter.bitmaps.set(i, bitmaps.get(i));
                        mIndicatorAdapter.notifyItemChanged(i);
                        selectedUris.set(i, null);
                        isSelected.set(i, false);
                        this.btnGalleryOk.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void itemDeselected(Object item) {
        super.itemDeselected(item);
        if (item instanceof Photo) {
            Photo newObj = (Photo)item;
            deselect(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newObj.getId()));
        }
    }

    @Override
    public void onIndicatorItemClick(int index) {
        selectedUris.set(index, null);
        Uri uri = selectedPositions.get(index);
        if (uri != null && isSelected.get(index)) gridGallery.deselect(uri.toString());

        isSelected.set(index, false);

        selectedPositions.set(index, null);

        // The indicator is redrawn with its bare region only when index lies inside the adapter's
        // list.
        if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null)
            if (index < mIndicatorAdapter.bitmaps.size()) {
                mIndicatorAdapter.bitmaps.set(index, bitmaps.get(index));
                mIndicatorAdapter.notifyItemChanged(index);

            }
        selectedUris.set(index, null);
        btnGalleryOk.setVisibility(View.GONE);
        isSelected.set(index, false);
    }




    @Override
    public void stopSelf() {
        // memoryClean makes the cleanup run at most once. Each bitmap is recycled only if it isn't
        // already recycled, and both lists are replaced with empty ones so no stale entries
        // remain.
        if (!memoryClean) {


            if (bitmaps != null){
                for (int i = 0; i < bitmaps.size(); i++) {
                    if (bitmaps.get(i) != null && !bitmaps.get(i).isRecycled()) {
                        bitmaps.get(i).recycle();
                        bitmaps.set(i, null);
                    }
                }

                bitmaps.clear();
                bitmaps = null;
                bitmaps = new ArrayList<Bitmap>();
            }

            if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null)
                for (int i = 0; i < mIndicatorAdapter.bitmaps.size(); i++) {
                    if (mIndicatorAdapter.bitmaps.get(i) != null && !mIndicatorAdapter.bitmaps.get(i).isRecycled()) {
                        mIndicatorAdapter.bitmaps.get(i).recycle();
                        mIndicatorAdapter.bitmaps.set(i, null);
                    }
                }

            if (mIndicatorAdapter != null && mIndicatorAdapter.bitmaps != null){
                mIndicatorAdapter.bitmaps.clear();
                mIndicatorAdapter.bitmaps = null;
                mIndicatorAdapter.bitmaps = new ArrayList<Bitmap>();
            }

            if (selectedImageBitmap != null
                    && !selectedImageBitmap.isRecycled()) {
                selectedImageBitmap.recycle();
                selectedImageBitmap = null;
            }
            // flood is the bitmap from the last fill that was started; it is nulled after
            // recycling so it can't be drawn again.
            if (this.flood != null) {
                this.flood.recycle();
            }
            this.flood = null;

            if (mask != null) {
                mask.recycle();
            }
            mask = null;
            memoryClean = true;
        }
    }
}
