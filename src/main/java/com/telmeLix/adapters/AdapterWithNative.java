package com.telmeLix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

// A grid of the pickers' items, between which native ads may stand as full rows
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_NATIVE = 1;

    protected Activity mActivity;
    protected List<Object> mData;
    protected NativeAdSettings mNativeAdSettings;

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean isAdShow) {
        this.mActivity = activity;
        this.mData = new ArrayList<Object>(data);
        this.mNativeAdSettings = nativeAdSettings;
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemViewType(int position) {
        return mData.get(position) instanceof UnifiedNativeAd ? TYPE_NATIVE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NATIVE) {
            // no ad loads here (the ad service is a stand-in): the row is a plain strip in the ad colour
            FrameLayout adRow = new FrameLayout(mActivity);
            adRow.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adRow.setBackgroundColor(mNativeAdSettings != null ? mNativeAdSettings.bgdColor : 0);
            return new UniversalHolder(adRow);
        }
        return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            bind(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // the item's index among the items, ads not counted
    public int findRealPosition(int position) {
        int realPosition = position;
        for (int i = 0; i < position && i < mData.size(); i++) {
            if (mData.get(i) instanceof UnifiedNativeAd) {
                realPosition--;
            }
        }
        return realPosition;
    }

    public List<Object> getData() {
        return mData;
    }

    public void setData(ArrayList<Object> data) {
        mData = new ArrayList<Object>(data);
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }
    }

    public static class NativeAdSettings {
        int bgdColor;
        int titleColor;
        int ctaTextColor;
        int ctaBgdColor;
        int ctaStrokeColor;
        boolean radius;
        boolean stroke;

        public void setBgdColor(int bgdColor) {
            this.bgdColor = bgdColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public void setCtaBgdColor(int ctaBgdColor) {
            this.ctaBgdColor = ctaBgdColor;
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
            this.ctaStrokeColor = ctaStrokeColor;
        }

        public void setRadius(boolean radius) {
            this.radius = radius;
        }

        public void setStroke(boolean stroke) {
            this.stroke = stroke;
        }
    }
}
