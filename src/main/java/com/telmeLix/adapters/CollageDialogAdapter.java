/*
 * Feeds a square-cell grid in a dialog, built on AdapterWithNative, whose data list holds
 * CustomGridInfo items. A flag set at construction picks one of two modes. Palette mode draws each
 * item's color into the "thumb_mask" shape with SRC_IN compositing. The other mode shows bitmaps
 * from `bitmapArray`, looked up by findRealPosition. The cell size comes from the screen width and
 * CustomDialog.numOfColumns; it is set on each holder when created and checked again on every
 * bind. A check mark shows on the item that matches the current background color or collage
 * texture in TelmeLix, and a tap sends the item and its id to the CollageDialogInterface.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class CollageDialogAdapter extends AdapterWithNative {
    CollageDialogInterface mCollageDialogInterface;
    /**
     * Used only outside palette mode and indexed by real position; a null or recycled entry shows
     * the placeholder.
     */
    public ArrayList<Bitmap> bitmapArray;
    public boolean isPalleteSelected;
    public int filterPosition = -1;
    public int myType;

    /**
     * Every holder shares these two objects, so a change made in checkLayoutParams reaches every
     * view that uses them.
     */
    FrameLayout.LayoutParams params;
    RelativeLayout.LayoutParams paramsRelative;

    int widthPixels, width;

    Bitmap image;
    Bitmap pomBM;
    Bitmap mask;

    public CollageDialogAdapter(Activity activity, int myType, boolean isPalleteSelected, ArrayList<Object> Data, CollageDialogInterface iCollageDialogInterface, AdapterWithNative.NativeAdSettings nativeAdSettings, boolean isAdShow) {
        super(activity, Data, nativeAdSettings, isAdShow);
        this.mCollageDialogInterface = iCollageDialogInterface;
        this.myType = myType;
        this.isPalleteSelected = isPalleteSelected;
        this.bitmapArray = new ArrayList();

        widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
        // Example: widthPixels 1080 with 3 columns gives 1080 / 3 * 0.92 = 331.2, truncated to a
        // 331-pixel cell.
        width = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
        params = new FrameLayout.LayoutParams(width, width);
        paramsRelative = new RelativeLayout.LayoutParams(width, width);
        paramsRelative.addRule(RelativeLayout.CENTER_IN_PARENT);
    }

    /**
     * Recycles every non-null bitmap before emptying the list, so any view still showing one of
     * them must not draw it again.
     */
    public void clearBitmapArray() {
        if (bitmapArray != null) {
            for (int i = 0; i < bitmapArray.size(); i++) {
                if (bitmapArray.get(i) != null) {
                    bitmapArray.get(i).recycle();
                }
            }
            bitmapArray.clear();
        }
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The layout depends only on the mode, not on viewType.
        if (!isPalleteSelected) {
            return new ViewHolder(inflater.inflate(R.layout.item_dialog, parent, false));
        } else {
            return new ViewHolder(inflater.inflate(R.layout.item_dialog_text_color, parent, false));
        }
    }

    /**
     * Recomputes the cell width because CustomDialog.numOfColumns can differ from its value at
     * construction. Only when the width differs from the root's current width does it rewrite the
     * shared params and apply them to the root and to each direct child.
     */
    private void checkLayoutParams(View root){
        int currWidth = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
        if(currWidth != root.getLayoutParams().width){
            width = currWidth;
            params.width = width;
            params.height = width;
            paramsRelative.width = width;
            paramsRelative.height = width;
            root.setLayoutParams(params);
            for (int i = 0; i < ((ViewGroup)root).getChildCount(); i++) {
                View nestedChild = ((ViewGroup)root).getChildAt(i);
                nestedChild.setLayoutParams(paramsRelative);
            }
        }
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {

        ((UniversalHolder) holder).setData(position);
    }

    public class ViewHolder extends UniversalHolder {

        private ImageView imgQueue;
        CustomGridInfo customGridInfo;
        private RelativeLayout root;
        private ImageView imgCheckDialog;

        public ViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view;
            imgQueue = (ImageView) view.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) view.findViewById(R.id.imgCheckDialog);

            // Applies the shared square size when the holder is created; checkLayoutParams
            // corrects it later if the column count changes.
            root.setLayoutParams(params);
            imgQueue.setLayoutParams(paramsRelative);
            imgCheckDialog.setLayoutParams(paramsRelative);
        }


        @Override
        public void setData(int position) {

            // Sizes the cell before its content is set.
            checkLayoutParams(root);

            // Resets the placeholder and hides the check first, because holders are reused and
            // would otherwise keep the previous row's image and mark.
            imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture",
                    "drawable", mActivity.getPackageName()));
            imgCheckDialog.setVisibility(View.GONE);

            // Each data entry at a bound position must be a CustomGridInfo, or this cast throws.
            customGridInfo = (CustomGridInfo) mData.get(position);
            if (isPalleteSelected) {

                // Fills a 120x120 square with the item's color; below, it is scaled to the mask's
                // size and composited so only the mask's opaque pixels take the color.
                image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

                image.eraseColor(customGridInfo.color);
                Paint paint;
                Canvas canvas;

                mask = BitmapFactory.decodeResource(mActivity.getResources(), mActivity.getResources().getIdentifier("thumb_mask",
                        "drawable", mActivity.getPackageName()));
                pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                canvas = new Canvas(pomBM);
                paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setDither(false);
                Matrix matrix;
                matrix = new Matrix();
                canvas.drawBitmap(mask, matrix, paint);
                // Example: a 150x150 mask gives 150/120 = 1.25 on each axis.
                float scaleX = (float) mask.getWidth() / image.getWidth();
                float scaleY = (float) mask.getHeight() / image.getHeight();
                matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(image.copy(image.getConfig(), true), matrix, paint);

                // The view gets a copy because `pomBM` is recycled just below.
                imgQueue.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
                // A CURRENT_BACKGROUND of 0 never shows a check, even on an item whose color is 0.
                if (TelmeLix.CURRENT_BACKGROUND != 0 && TelmeLix.CURRENT_BACKGROUND == customGridInfo.color) {
                    imgCheckDialog.setVisibility(View.VISIBLE);
                }

                if (mask != null) {
                    mask.recycle();
                    mask = null;
                }

                if (pomBM != null) {
                    pomBM.recycle();
                    pomBM = null;
                }

                image.recycle();
                image = null;
            } else {
                // Maps the adapter position to an index in `bitmapArray`.
                int realPosition = findRealPosition(position);
                if (bitmapArray.get(realPosition) == null || bitmapArray.get(realPosition).isRecycled()) {
                    imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture",
                            "drawable", mActivity.getPackageName()));
                } else {
                    imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgQueue.setImageBitmap(bitmapArray.get(realPosition));
                    // The check needs both the texture-selection flag and a resource that matches
                    // the current texture.
                    if (TelmeLix.IS_COLLAGE_TEXTURE_SELECT  && customGridInfo.resource == TelmeLix.CURRENT_COLLAGE_TEXTURE) {
                        imgCheckDialog.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The listener reads the holder's `customGridInfo` when tapped, which is the item
            // bound most recently; the boolean result is ignored.
            imgQueue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCollageDialogInterface.onCollageClick(customGridInfo, customGridInfo.id);
                }
            });

        }
    }

    public interface CollageDialogInterface {
        /**
         * Receives the tapped item and its id.
         */
        boolean onCollageClick(CustomGridInfo customGridInfo, int id);
    }
}
