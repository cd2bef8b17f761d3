package com.telmeLix.gpuimage;

// The plain filter: the picture unchanged. Subclasses change the ARGB pixels in place.
public class GPUImageFilter {

    public void filterPixels(int[] pixels, int width, int height) {
    }
}
