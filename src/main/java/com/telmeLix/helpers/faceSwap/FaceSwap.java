package com.telmeLix.helpers.faceSwap;

import android.graphics.Bitmap;

import java.util.ArrayList;

// Carries the marked faces from SelectFacesActivity to SwapFacesActivity and the result to the editor
public class FaceSwap {
    private static FaceSwap instance;

    public ArrayList<Bitmap> allFaces = new ArrayList<Bitmap>();
    public ArrayList<FaceProperties> faceProperties = new ArrayList<FaceProperties>();
    public Bitmap backgroundImage;
    public Bitmap finalImage;
    public boolean showTutorial = true;
    public boolean showZoomTutorial = false;
    // bounding box of the last getMaskBorder: left, top, right (exclusive), bottom (exclusive)
    public int[] leftUpRightTop = new int[4];

    public static FaceSwap getInstance() {
        if (instance == null)
            instance = new FaceSwap();
        return instance;
    }

    // Finds the box of the non-transparent pixels; an empty or null bitmap gives an empty box
    public void getMaskBorder(Bitmap bitmap) {
        leftUpRightTop[0] = 0;
        leftUpRightTop[1] = 0;
        leftUpRightTop[2] = 0;
        leftUpRightTop[3] = 0;
        if (bitmap == null || bitmap.isRecycled())
            return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int left = width, top = height, right = 0, bottom = 0;
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if ((row[x] >>> 24) != 0) {
                    if (x < left)
                        left = x;
                    if (x >= right)
                        right = x + 1;
                    if (y < top)
                        top = y;
                    bottom = y + 1;
                }
            }
        }
        if (right > left && bottom > top) {
            leftUpRightTop[0] = left;
            leftUpRightTop[1] = top;
            leftUpRightTop[2] = right;
            leftUpRightTop[3] = bottom;
        }
    }

    // Empties the faces; the background still belongs to SelectFacesActivity
    public void clearAllFaces() {
        for (int i = 0; i < allFaces.size(); i++) {
            if (allFaces.get(i) != null)
                allFaces.get(i).recycle();
        }
        allFaces.clear();
        faceProperties.clear();
    }
}
