/*
 * Lists one image per collage placeholder in a horizontal strip and reports taps by index. Each
 * bitmap is bound to an item view. The tap goes to the listener given through setMyInstance, which
 * must be set before the first tap.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;

import java.util.ArrayList;

/**
 * One preview per collage placeholder, in a horizontal list
 */
public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    // own copy: the gallery swaps previews in here while the placeholder masks stay untouched
    public ArrayList<Bitmap> bitmaps;
    private IndicatorInterface myInstance;

    public IndicatorAdapter(Activity activity, ArrayList<Bitmap> bitmaps) {
        this.mInflater = LayoutInflater.from(activity);
        // The caller's list is not changed when entries here are replaced.
        this.bitmaps = new ArrayList<Bitmap>(bitmaps);
    }

    public void setMyInstance(IndicatorInterface myInstance) {
        this.myInstance = myInstance;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_indicator, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Bitmap b = bitmaps.get(position);
        // A null or recycled entry clears the view instead of drawing a recycled bitmap.
        if (b != null && !b.isRecycled()) {
            holder.indicatorImage.setImageBitmap(b);
        } else {
            holder.indicatorImage.setImageBitmap(null);
        }
        holder.indicatorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this item was bound.
                myInstance.onIndicatorItemClick(position);
            }
        });
    }

    public interface IndicatorInterface {
        void onIndicatorItemClick(int index);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView indicatorImage;

        public ViewHolder(View itemView) {
            super(itemView);
            indicatorImage = (ImageView) itemView.findViewById(R.id.indicatorImage);
        }
    }
}
