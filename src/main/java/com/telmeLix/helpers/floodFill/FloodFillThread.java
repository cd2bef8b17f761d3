package com.telmeLix.helpers.floodFill;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.telmeLix.helpers.collage.CollageHelper;

/**
 * Flood fill of the region around a point, painted in newColor.
 * Collage mode (collage == true) works at once, in the constructor: the region is the transparent pixels of
 * CollageHelper.pixels joined to pt, it is marked in CollageHelper.pixelsChecked and painted into bitmap
 * (which stays transparent elsewhere). Otherwise run() fills, over bitmap itself, the pixels of
 * targetColor (within tolerance) joined to pt. Both callers pass no progress dialog and no callback.
 * pixels is the width * height buffer the fill works in; aliasCounter counts the filled pixels.
 */
public class FloodFillThread extends Thread {
    Bitmap mBitmap;
    Point mPoint;
    int mTargetColor;
    int mNewColor;
    int[] mPixels;
    boolean isCollage;
    public int aliasCounter = 0;
    // how far (per channel) a pixel may be from targetColor and still be filled
    public int tolerance = 0;

    public FloodFillThread(ProgressDialog progressDialog, Runnable callback, Bitmap bitmap, Point pt, int targetColor, int newColor, int[] pixels, boolean collage) {
        mBitmap = bitmap;
        mPoint = pt;
        mTargetColor = targetColor;
        mNewColor = newColor;
        mPixels = pixels;
        isCollage = collage;
        if (isCollage) {
            floodFill();
        }
    }

    @Override
    public void run() {
        floodFill();
    }

    private void floodFill() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        if (mPixels == null || mPixels.length < width * height) {
            mPixels = new int[width * height];
        }
        boolean[] checked;
        if (isCollage) {
            checked = CollageHelper.pixelsChecked;
        } else {
            mBitmap.getPixels(mPixels, 0, width, 0, 0, width, height);
            checked = new boolean[width * height];
        }
        aliasCounter = 0;
        if (mPoint.x < 0 || mPoint.y < 0 || mPoint.x >= width || mPoint.y >= height) {
            return;
        }

        // breadth first over the 4 neighbours; every pixel enters the queue once
        int[] queue = new int[width * height];
        int head = 0, tail = 0;
        int start = mPoint.x + mPoint.y * width;
        if (inRegion(start, checked)) {
            checked[start] = true;
            queue[tail++] = start;
        }
        while (head < tail) {
            int p = queue[head++];
            mPixels[p] = mNewColor;
            aliasCounter++;
            int x = p % width;
            int y = p / width;
            if (x > 0 && inRegion(p - 1, checked)) {
                checked[p - 1] = true;
                queue[tail++] = p - 1;
            }
            if (x < width - 1 && inRegion(p + 1, checked)) {
                checked[p + 1] = true;
                queue[tail++] = p + 1;
            }
            if (y > 0 && inRegion(p - width, checked)) {
                checked[p - width] = true;
                queue[tail++] = p - width;
            }
            if (y < height - 1 && inRegion(p + width, checked)) {
                checked[p + width] = true;
                queue[tail++] = p + width;
            }
        }
        mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
    }

    private boolean inRegion(int p, boolean[] checked) {
        if (checked[p]) {
            return false;
        }
        if (isCollage) {
            return (CollageHelper.pixels[p] >>> 24) == 0;
        }
        return isLike(mPixels[p], mTargetColor, tolerance);
    }

    public static boolean isLike(int color, int target, int tolerance) {
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((color >>> shift & 0xff) - (target >>> shift & 0xff)) > tolerance)
                return false;
        }
        return true;
    }
}
