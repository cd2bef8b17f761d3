/*
 * Turns each ARGB pixel grey in place: a weighted sum of red, green and blue, rounded by adding
 * 0.5, fills all three colour channels, and alpha is kept.
 */
package com.telmeLix.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    public void filterPixels(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = (int) (0.2125f * ((p >> 16) & 0xff) + 0.7154f * ((p >> 8) & 0xff) + 0.0721f * (p & 0xff) + 0.5f);
            pixels[i] = (p & 0xff000000) | (grey << 16) | (grey << 8) | grey;
        }
    }
}
