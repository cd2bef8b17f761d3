package com.telmeLix.helpers.collage;

/**
 * State shared while a collage mask is split into its placeholders
 */
public class CollageHelper {
    // size of the decoded collage mask
    public static int maskWidth;
    public static int maskHeight;

    // the mask's pixels, and which of them a flood fill has already reached
    public static int[] pixels;
    public static boolean[] pixelsChecked;
}
