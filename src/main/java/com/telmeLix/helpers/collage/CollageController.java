/*
 * Finds the bounding box of a placeholder mask's non-transparent pixels by reading all pixels at
 * once and scanning each of them.
 */
package com.telmeLix.helpers.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

public class CollageController {

    public CollageController(Context context) {
    }

    /**
     * Bounding box of the opaque pixels of one placeholder, in mask pixels
     */
    public Rect getMaskBorder(Bitmap placeholder) {
        int width = placeholder.getWidth();
        int height = placeholder.getHeight();
        int[] pixels = new int[width * height];
        placeholder.getPixels(pixels, 0, width, 0, 0, width, height);

        // The edges start inverted, so the first opaque pixel sets all four; right stays -1 when
        // no pixel is opaque, and an empty rect is returned.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[x + y * width] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0)
            return new Rect(0, 0, 0, 0);
        // Right and bottom are exclusive, as Rect expects: a single opaque pixel at (3, 5) gives
        // (3, 5, 4, 6).
        return new Rect(left, top, right + 1, bottom + 1);
    }
}
