/*
 * Builds one thumbnail for each drawable resource ID in `resources`. For each bound row it decodes
 * the drawable as a mask and draws it onto a blank ARGB_4444 bitmap. It then paints a 120x120
 * square of a single color over it with SRC_IN, so the color fills only the mask's shape. A copy
 * of the result goes to the row's ImageView, which is tagged with the resource ID. A tap reports
 * that ID to the listener given to setMyListener. The fields `image`, `pomBM` and `mask` are
 * scratch bitmaps that every bind overwrites.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.Resources;

import java.util.ArrayList;

public class ChoseCollageAdapter extends RecyclerView.Adapter<ChoseCollageAdapter.ViewHolder> {

    public Context mContext;
    private LayoutInflater mInflater;
    public ArrayList<Integer> resources;
    Bitmap image;
    Bitmap pomBM;
    Bitmap mask;
    private ChooseCollageAdapterListener myListener;

    public ChoseCollageAdapter(Context context, ArrayList<Integer> resources) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list of rows instead of throwing.
        return resources != null ? resources.size() : 0;
    }

    /**
     * While no listener is set, taps are ignored.
     */
    public void setMyListener(ChooseCollageAdapterListener myListener) {
        this.myListener = myListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_collage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The color comes from a string resource that holds only the hex digits, so "#" is added
        // before parsing.
        image = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.parseColor("#" + mContext.getString(R.string.choseCollageColor)));
        Paint paint;
        Canvas canvas;
        // The mask decides the thumbnail's shape and size; 100x100 is the requested sampling size.
        mask = Resources.decodeSampledBitmapFromResource(mContext.getResources(), resources.get((position)), 100, 100);
        pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        canvas = new Canvas(pomBM);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        Matrix matrix;
        matrix = new Matrix();
        canvas.drawBitmap(mask, matrix, paint);
        // Scales the square to match the mask; for example, a 100x100 mask gives 100/120 ≈ 0.833
        // on each axis, so the square covers the mask exactly.
        float scaleX = (float) mask.getWidth() / image.getWidth();
        float scaleY = (float) mask.getHeight() / image.getHeight();
        matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // With SRC_IN, the square's color stays only where the mask already drawn on `pomBM` has
        // alpha, and it takes that alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image.copy(image.getConfig(), true), matrix, paint);
        // The view gets a copy because `pomBM` is recycled at the end of this method.
        holder.itemLogo.setImageBitmap(pomBM.copy(pomBM.getConfig(), true));
        // The click handler reads the ID back from this tag, so a recycled view reports the ID of
        // the row it is currently showing.
        holder.itemLogo.setTag(resources.get((position)));

        holder.itemLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myListener != null) {
                    myListener.onClick((Integer) v.getTag());
                }
            }
        });

        if (image != null) {
            image.recycle();
            image = null;
        }

        if (pomBM != null) {
            pomBM.recycle();
            pomBM = null;
        }

    }

    /**
     * Called with the drawable resource ID of the tapped thumbnail.
     */
    public interface ChooseCollageAdapterListener {
        void onClick(int id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            itemLogo = (ImageView) itemView.findViewById(R.id.itemLogo);
        }
    }
}
