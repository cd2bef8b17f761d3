package com.telmeLix.gpuimage;

// Box blur in two passes (rows, then columns); the radius grows with the picture
public class GPUImageBoxBlurFilter extends GPUImageFilter {

    @Override
    public void filterPixels(int[] pixels, int width, int height) {
        int radius = Math.max(2, Math.min(width, height) / 40);
        int[] tmp = new int[pixels.length];
        blur(pixels, tmp, width, height, 1, width, radius);
        blur(tmp, pixels, height, width, width, 1, radius);
    }

    // blurs `lines` lines of `length` pixels; step goes along a line, lineStep from one line to the next
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = in[start + k * step];
                    a += (p >>> 24);
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[start + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
