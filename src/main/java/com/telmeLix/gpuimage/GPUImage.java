package com.telmeLix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.telmeLix.helpers.GPUImageGLSurfaceView;

// Applies a filter to a picture on the CPU, at once, on the caller's thread
public class GPUImage {
    private Bitmap image;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    // the surface is never shown; nothing waits on it
    public void setGLSurfaceView(GPUImageGLSurfaceView view) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    // a new bitmap; the image given stays as it is. Null while there is no image.
    public Bitmap getBitmapWithFilterApplied() {
        if (image == null || image.isRecycled()) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        if (filter != null) {
            filter.filterPixels(pixels, width, height);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
