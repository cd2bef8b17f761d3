/*
 * Holds app-wide mutable state as public static fields: drawing, text, outline, frame and blend
 * settings, counters of placed items, navigation flags, and integer codes for tool actions. A
 * lazily created single instance carries references to several activities and gallery screens,
 * plus two public ints. resetToDefaults puts the frame resources, strokes, outline values, text
 * color and item counters back to their declared starting values, and also resets static flags on
 * WorkAreaView. clearAllBitmaps recycles only myBitmap. No method synchronizes access to any
 * field.
 */
package com.telmeLix.helpers.appHelpers;

import android.graphics.Bitmap;
import android.net.Uri;

import com.telmeLix.ChoseCollageActivity;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.SwapFacesActivity;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.Frame;

public class TelmeLix
{
    /**
     * COLLAGE_BACKGROUND holds -6, the same value as BGD_ERASER, so an int compared against either
     * one also matches the other.
     */
    public static final int COLLAGE_BACKGROUND = -6;
    public static float DEFAULT_OUTLINE_WIDTH = 1;
    public static boolean backFromSwapFaces = false;
    public static int KEYBOARD_MAX = 100;
    public static Bitmap finishBitmap = null;
    public static boolean isCameraOn = false;
    public static int DEFAULT_OUTLINE_COLOR = 0;
    public static boolean isDialogUp = false;
    public static boolean isDialogFrameUp = false;
    public static Uri selectedUri = null;
    public static Uri[] allUris = null;
    /**
     * Colors are packed ARGB ints: 0xff000000 has full alpha and zero red, green and blue, which
     * is opaque black.
     */
    public static int CURRENT_DRAW_COLOR = 0xff000000;
    public static int SELECTED_DRAW_COLOR = 0xff000000;
    public static float CURRENT_ERASE_STROKE = 10.0f;
    public static float CURRENT_BRUSH_STROKE = 10.0f;
    public static int NUM_OF_STICKERS = 0;
    public static int NUM_OF_FRAMES = 0;
    public static int NUM_OF_TEXT = 0;
    public static int NUM_OF_SELECTED_IMAGES = 0;
    public static boolean WANT_TO_ADD_NEW_IMAGES = false;
    public static boolean dontDrawText = false;
    public static Frame lastSelectedFrame = null;
    public static int CURRENT_BACKGROUND = 0;
    public static String CURRENT_FILTER;
    public static String CURRENT_ASPECT;
    public static String CURRENT_STICKER;
    public static String CURRENT_BLENDER;
    public static String PREVIOUS_BLENDER;
    public static int CURRENT_COLLAGE_TEXTURE = 0;
    public static boolean changeAspect = false;
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = -1;
    public static int CURRENT_FRAME2_RESOURCE = -1;
    public static int SELECTED_FRAME_RESOURCE = -1;
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static float CURRENT_BGD_ERASE_STROKE = 10.0f;
    public static boolean backFromEditor = false;
    public static boolean backFromFinish = false;
    public static boolean backFromMain = false;
    public static boolean IS_TEXTURE_SELECT = false;
    public static boolean isStartedFromEditor = false;
    public static boolean isBackFromFaceSelect = false;
    public static String DEFAULT_FONT = "BradBunR.ttf";
    public static boolean DISPLAY_BLENDER_TUTORIAL = true;
    public static boolean DISPLAY_COLOR_SPLASH_TUTORIAL = true;
    public static boolean IS_COLLAGE_TEXTURE_SELECT = false;
    public static float CURRENT_OUTLINE_WIDTH = 1;
    public static int CURRENT_OUTLINE_COLOR = 0;
    /**
     * 0xffffffff is opaque white, so new text starts white.
     */
    public static int CURRENT_TEXT_COLOR = 0xffffffff;
    public static String CURRENT_TEXT = "Sample Text";
    /**
     * Static initializers run in textual order, so DEFAULT_FONT is already set when this line
     * runs. Later changes to DEFAULT_FONT do not carry over into CURRENT_FONT.
     */
    public static String CURRENT_FONT = DEFAULT_FONT;
    public static int CURRENT_FONT_POSITION = -1;
    public static int CURRENT_MIRROR = 1;
    public static int CURRENT_PIP = 1;
    public static int PREVIOUS_MIRROR = 1;
    public static boolean LOADING_HIDE = false;
    public static int CURRENT_KEYBOARD_TOP = 0;
    public static boolean IS_IMG_FROM_SWAP = false;
    public static Bitmap myBitmap = null;

    /**
     * These action codes are not final, so any code can reassign them. The top-level modes
     * COLLAGE, SPLASH, PIP, MIRROR and BGD_ERASER use negative codes, and the other actions use
     * positive ones.
     */
    public static int DOWN_BUTTON = 20;
    public static int FORMAT = 1;
    public static int PHOTO = 2;
    public static int STICKERS = 3;
    public static int TEXT = 4;
    public static int DRAW = 5;
    public static int COLLAGE = -5;
    public static int SPLASH = -4;
    public static int PIP = -3;
    public static int BGD_ERASER = -6;
    public static int ASPECT = 6;
    public static int BACKGROUND = 7;
    public static int FRAME = 8;
    public static int ADD = 9;
    public static int EDIT = 11;
    public static int FILTER = 10;
    public static int FLIPX = 12;
    public static int FLIPY = 13;
    public static int DUPLICATE = 14;
    public static int TRASH = 15;
    public static int EDIT_TEXT = 16;
    public static int FONT = 17;
    public static int COLOR = 18;
    public static int OUTLINE = 19;
    public static int BRUSH = 21;
    public static int DRAW_COLOR = 22;
    public static int ERASE = 23;
    public static int UNDO = 24;
    public static int REDO = 25;
    public static int CLEAR = 26;
    /**
     * BLENDER has no initializer, so it starts at the int default of 0.
     */
    public static int BLENDER;
    public static int FRAME2 = 27;
    public static int BLENDER_CHOSE = 28;
    public static int BLENDER_SELECT_FIRST_IMAGE = 29;
    public static int BLENDER_SELECT_SECOND_IMAGE = 30;
    public static int BLENDER_SELECT_BLENDER = 31;
    public static int BLENDER_CHANGE_IMAGES = 32;
    public static int BLENDER_PREVIOUS = 33;
    public static int BLENDER_NEXT = 34;
    public static int MIRROR = -2;
    public static int MIRROR_CHOSE = 35;
    public static int MIRROR_PREVIOUS = 36;
    public static int MIRROR_NEXT = 37;
    public static int MIRROR_FILTER = 38;
    public static int PIP_CHOSE = 39;
    public static int PIP_BACKGROUND = 40;
    public static int PIP_CHANGE_BACKGROUND = 41;
    public static int PIP_PIP = 42;
    public static int PIP_CHANGE_PIP = 43;
    public static int PIP_PREVIOUS = 44;
    public static int PIP_NEXT = 45;
    public static int SPLASH_DRAW = 46;
    public static int SPLASH_ERASE = 47;
    public static int SPLASH_FILTER = 48;
    public static int SPLASH_UNDO = 49;
    public static int SPLASH_REDO = 50;
    public static int ERASER_FIRST = 51;
    public static int ERASER_SECOND = 52;
    public static int FACE_SWAP_IMG = 99;
    /**
     * BGD_ERASER_OFFSET has no initializer, so it starts at 0.
     */
    public static int BGD_ERASER_OFFSET;
    public static int MAX_PHOTOS = 10;
    public ChoseCollageActivity mChoseCollageActivity;
    public SelectFacesActivity mSelectFacesActivity;
    public NewCollageGallery mNewCollageGallery;
    public SwapFacesActivity mSwapFacesActivity;
    public EraseBackgroundActivity mEraseBackgroundActivity;
    public BgdEraserGallery mBgdEraserGallery;
    public NewGalleryEraserActivity mNewGalleryEraserActivity;

    public int numberOfNativeAds;
    /**
     * CURRENT_COLLAGE is an instance field, unlike the statics above. It is reached through
     * getInstance() and starts at 0.
     */
    public int CURRENT_COLLAGE;
    /**
     * Stays null until the first call to getInstance.
     */
    private static TelmeLix ourInstance = null;

    /**
     * Builds the instance on the first call and returns that same object on every later call. The
     * null check and the assignment are not guarded by a lock.
     */
    public static TelmeLix getInstance()
    {
        if(ourInstance == null)
        {
            ourInstance = new TelmeLix();
        }

        return ourInstance;
    }

    /**
     * The constructor is private, so getInstance is the only way to obtain an instance.
     */
    private TelmeLix()
    {

    }

    /**
     * Only myBitmap is recycled here, and the field is not set to null. After this call myBitmap
     * still points at a recycled bitmap, which Android no longer allows to be drawn.
     */
    public void clearAllBitmaps()
    {
            clearBitmap(myBitmap);
    }

    /**
     * A null bitmap is skipped. A non-null one has its pixel memory released through
     * Bitmap.recycle.
     */
    public void clearBitmap(Bitmap bitmap)
    {
        if(bitmap != null)
        {
            bitmap.recycle();
        }
    }

    /**
     * Other state is left as it is, including selectedUri, allUris, CURRENT_FONT,
     * CURRENT_DRAW_COLOR, CURRENT_BGD_ERASE_STROKE, the backFrom flags and both static bitmaps.
     */
    public static void resetToDefaults()
    {
        // Each of the five frame fields is set back to -1, the value it is declared with.
        CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
        TelmeLix.CURRENT_FRAME2_COLOR = -1;
        TelmeLix.CURRENT_FRAME2_RESOURCE = -1;
        TelmeLix.SELECTED_FRAME_RESOURCE = -1;
        TelmeLix.CURRENT_FRAME_RESOURCE = -1;
        TelmeLix.DEFAULT_OUTLINE_WIDTH = 1;
        TelmeLix.CURRENT_OUTLINE_WIDTH = 1;
        TelmeLix.CURRENT_ERASE_STROKE = 10.0f;
        TelmeLix.CURRENT_BRUSH_STROKE = 10.0f;
        TelmeLix.DEFAULT_OUTLINE_COLOR = 0;
        TelmeLix.CURRENT_OUTLINE_COLOR = 0;
        TelmeLix.CURRENT_TEXT_COLOR = 0xffffffff;
        // Setting the item counters to zero makes the next session count its text, frames,
        // stickers and selected images from scratch.
        TelmeLix.NUM_OF_TEXT = 0;
        TelmeLix.NUM_OF_FRAMES = 0;
        TelmeLix.NUM_OF_STICKERS = 0;
        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        TelmeLix.IS_TEXTURE_SELECT = false;
        TelmeLix.isStartedFromEditor = false;
        // These are static flags on WorkAreaView, so resetting them here affects every
        // WorkAreaView that reads them, not just a new one.
        WorkAreaView.firstCanvasInit = true;
        WorkAreaView.DRAW_MODE = false;
        WorkAreaView.isImageSelected = false;
        WorkAreaView.lookAtLastValues = false;
        WorkAreaView.isFirstText = true;
    }
}
