package com.telmeLix.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// A grid of the pickers' items; no native ad ever loads here (the ad service is a stand-in), so no ad row stands among them
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Activity mActivity;
    protected List<Object> mData;

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean isAdShow) {
        this.mActivity = activity;
        this.mData = new ArrayList<Object>(data);
    }

    public abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    public abstract void bind(RecyclerView.ViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder, position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    // the item's index among the items, ads not counted: with no ad, the position itself
    public int findRealPosition(int position) {
        return position;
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

    // the look of the ad rows, which never show
    public static class NativeAdSettings {

        public void setBgdColor(int bgdColor) {
        }

        public void setTitleColor(int titleColor) {
        }

        public void setCtaTextColor(int ctaTextColor) {
        }

        public void setCtaBgdColor(int ctaBgdColor) {
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
        }

        public void setRadius(boolean radius) {
        }

        public void setStroke(boolean stroke) {
        }
    }
}
