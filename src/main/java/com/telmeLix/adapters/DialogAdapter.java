/*
 * Fills the cells of a picker dialog from CustomGridInfo items, for the picker kind given by
 * myType. Colour kinds show a swatch cut to the thumb_mask shape. Other kinds show the thumbnail
 * from bitmapArray at the same position, or a placeholder. A check mark marks the cell matching
 * the current shared TelmeLix value for that kind. Taps go back through CustomDialogInterface with
 * the item and its position.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

// The cells of CustomDialog: a colour swatch (through thumb_mask) or a thumbnail, the current choice checked
public class DialogAdapter extends AdapterWithNative {
    CustomDialogInterface mCustomDialogInterface;
    /**
     * Thumbnails indexed by position; this class never adds to it, and clearBitmapArray recycles
     * and removes them all.
     */
    public ArrayList<Bitmap> bitmapArray;
    public boolean isPalleteSelected;
    /**
     * Index of the applied filter for FILTER pickers; -1 matches no position, so no cell is
     * checked.
     */
    public int filterPosition = -1;
    public int myType;

    int widthPixels;
    /**
     * Decoded on the first swatch and reused for all later ones.
     */
    Bitmap mask;

    public DialogAdapter(Activity activity, int myType, boolean isPalleteSelected, ArrayList<Object> data, CustomDialogInterface customDialogInterface, AdapterWithNative.NativeAdSettings nativeAdSettings, boolean isAdShow) {
        super(activity, data, nativeAdSettings, isAdShow);
        this.mCustomDialogInterface = customDialogInterface;
        this.myType = myType;
        this.isPalleteSelected = isPalleteSelected;
        this.bitmapArray = new ArrayList<Bitmap>();
        // Screen width in pixels, from which each cell's size is derived.
        widthPixels = mActivity.getResources().getDisplayMetrics().widthPixels;
    }

    public void clearBitmapArray() {
        for (int i = 0; i < bitmapArray.size(); i++) {
            if (bitmapArray.get(i) != null) {
                bitmapArray.get(i).recycle();
            }
        }
        bitmapArray.clear();
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_dialog, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((UniversalHolder) holder).setData(position);
    }

    /**
     * FRAME2 and COLLAGE_BACKGROUND show colours only while the palette is selected; otherwise
     * they show thumbnails.
     */
    private boolean isColorType() {
        return myType == TelmeLix.BACKGROUND || myType == TelmeLix.COLOR || myType == TelmeLix.DRAW_COLOR
                || ((myType == TelmeLix.FRAME2 || myType == TelmeLix.COLLAGE_BACKGROUND) && isPalleteSelected);
    }

    /**
     * Each kind compares the cell with its own shared current value. BRUSH and ERASE kinds need
     * value to hold a whole number, compared with the stroke cut to int, so a stroke of 12.7
     * checks the cell "12". A FRAME resource of -1 checks the "no_frame" cell, and kinds not
     * listed never show a check.
     */
    private boolean isCurrent(CustomGridInfo c, int realPosition) {
        if (myType == TelmeLix.FILTER) {
            return realPosition == filterPosition;
        } else if (myType == TelmeLix.BACKGROUND) {
            return c.color == TelmeLix.CURRENT_BACKGROUND;
        } else if (myType == TelmeLix.DRAW_COLOR) {
            return c.color == TelmeLix.CURRENT_DRAW_COLOR;
        } else if (myType == TelmeLix.ASPECT) {
            return c.value.equals(TelmeLix.CURRENT_ASPECT);
        } else if (myType == TelmeLix.BRUSH || myType == TelmeLix.SPLASH_DRAW) {
            return Integer.parseInt(c.value) == (int) TelmeLix.CURRENT_BRUSH_STROKE;
        } else if (myType == TelmeLix.ERASE || myType == TelmeLix.SPLASH_ERASE) {
            return Integer.parseInt(c.value) == (int) TelmeLix.CURRENT_ERASE_STROKE;
        } else if (myType == TelmeLix.FRAME) {
            return TelmeLix.CURRENT_FRAME_RESOURCE == -1 ? "no_frame".equals(c.value) : c.resource == TelmeLix.CURRENT_FRAME_RESOURCE;
        } else if (myType == TelmeLix.FRAME2) {
            return isPalleteSelected ? c.color == TelmeLix.CURRENT_FRAME2_COLOR : c.resource == TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE;
        } else if (myType == TelmeLix.BLENDER_CHOSE) {
            return c.resourceName.equals(TelmeLix.CURRENT_BLENDER);
        } else if (myType == TelmeLix.MIRROR_CHOSE) {
            return c.redniBroj == TelmeLix.CURRENT_MIRROR;
        } else if (myType == TelmeLix.PIP_CHOSE) {
            return c.redniBroj == TelmeLix.CURRENT_PIP;
        } else if (myType == TelmeLix.EDIT) {
            return c.resourceName.equals(TelmeLix.CURRENT_STICKER);
        }
        return false;
    }

    private Bitmap makeSwatch(int color) {
        // The mask is looked up by name in drawable and decoded only once.
        if (mask == null) {
            mask = BitmapFactory.decodeResource(mActivity.getResources(), mActivity.getResources().getIdentifier("thumb_mask",
                    "drawable", mActivity.getPackageName()));
        }
        Bitmap swatch = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(swatch);
        canvas.drawBitmap(mask, 0, 0, null);
        // SRC_IN keeps the mask's alpha and replaces its colour, so the swatch takes the mask's
        // shape in the given colour.
        canvas.drawColor(color, PorterDuff.Mode.SRC_IN);
        return swatch;
    }

    public class ViewHolder extends UniversalHolder {
        private RelativeLayout root;
        private ImageView imgQueue;
        private ImageView imgCheckDialog;

        public ViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view;
            imgQueue = (ImageView) view.findViewById(R.id.imgQueue);
            imgCheckDialog = (ImageView) view.findViewById(R.id.imgCheckDialog);
        }

        @Override
        public void setData(int position) {
            // Cells are square and fill 92% of a column, so a 1080 px screen with four columns
            // gives 1080 / 4 * 0.92 = 248 px.
            int width = (int) (widthPixels / CustomDialog.numOfColumns * 0.92f);
            ViewGroup.LayoutParams rootParams = root.getLayoutParams();
            rootParams.width = width;
            rootParams.height = width;
            root.setLayoutParams(rootParams);
            // One centred params object sizes the thumbnail and the check overlay alike.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imgQueue.setLayoutParams(params);
            imgCheckDialog.setLayoutParams(params);

            final CustomGridInfo customGridInfo = (CustomGridInfo) mData.get(position);
            final int realPosition = findRealPosition(position);
            if (isColorType()) {
                imgQueue.setImageBitmap(makeSwatch(customGridInfo.color));
            } else if (realPosition < bitmapArray.size() && bitmapArray.get(realPosition) != null
                    && !bitmapArray.get(realPosition).isRecycled()) {
                imgQueue.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgQueue.setImageBitmap(bitmapArray.get(realPosition));
            } else {
                imgQueue.setImageResource(mActivity.getResources().getIdentifier("no_picture",
                        "drawable", mActivity.getPackageName()));
            }
            // The check is recomputed on every bind, so a rebind after the shared value changes
            // moves it.
            imgCheckDialog.setVisibility(isCurrent(customGridInfo, realPosition) ? View.VISIBLE : View.GONE);

            // Only the thumbnail view takes taps, and the boolean the listener returns is not
            // used.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomDialogInterface.onDialogClick(customGridInfo, realPosition);
                }
            };
            imgQueue.setOnClickListener(clickListener);
        }
    }

    public interface CustomDialogInterface {
        boolean onDialogClick(CustomGridInfo c, int position);
    }
}
