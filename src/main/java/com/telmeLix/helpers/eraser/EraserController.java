package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

/**
 * state that the background eraser's screens share: the cut-out and what stands behind it
 */
public class EraserController {

    private static EraserController myInstance;

    //0 colour, 1 pattern, 2 none, 3 photo
    public static int CURRENT_BGD_SELECTED = 2;
    //0 background, 1 cut-out
    public static int CURRENT_SELECTED = 1;
    public static int CURRENT_BACKGROUND;
    public static int CURRENT_ERASER_TEXTURE;
    public static boolean CLICKED_ON_EDIT = false;
    public static boolean BACK_FROM_EDIT = false;

    public Bitmap erasedImage;

    public static EraserController getMyInstance() {
        if (myInstance == null)
            myInstance = new EraserController();
        return myInstance;
    }
}
