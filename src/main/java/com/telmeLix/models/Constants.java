/*
 * Process-wide singleton of editor settings. The constructor fills the aspect list and the format
 * and draw tool lists, each pairing a drawable id looked up by name with a TelmeLix tag. The
 * setters for collage, blender, pip, splash, mirror, face swap and background eraser clear every
 * feature flag first, so at most one of them reads true, while free edit is set on its own. The
 * tool toggles such as stickers and text keep their initial values, since this class has no
 * setters for them.
 */
package com.telmeLix.models;

import android.content.Context;
import android.util.Pair;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

public class Constants {
    public static int BANNER_SIZE = 0;

    // (icon, tag) of the format tools and of the draw tools (brush, colour, eraser, undo, redo, trash)
    public static ArrayList<Pair<Integer, Integer>> formatResIDs = new ArrayList<Pair<Integer, Integer>>();
    public static ArrayList<Pair<Integer, Integer>> drawResIDs = new ArrayList<Pair<Integer, Integer>>();

    /**
     * Equals 3 once the constructor has run: the size of formatResIDs after its three adds.
     */
    public int formatCount;
    /**
     * isSinglePhoto is true only while this is exactly 1. The field is public, so other code may
     * change it.
     */
    public int photoCount = 1;

    private boolean collage;
    private boolean blender;
    private boolean pip;
    private boolean splash;
    private boolean mirror;
    private boolean faceSwap;
    private boolean backgroundEraser;
    private boolean freeEdit;

    private boolean stickers = true;
    /**
     * Unlike the other tools, text starts off, so isText returns false.
     */
    private boolean text = false;
    private boolean draw = true;
    private boolean frame = true;
    private boolean background = true;
    private boolean flip = true;

    private ArrayList<String> aspects = new ArrayList<String>();

    private static Constants ourInstance = null;

    /**
     * Not synchronized. The first caller's context is used only to resolve the icons and is not
     * kept; later calls ignore their context.
     */
    public static Constants getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new Constants(context);
        }
        return ourInstance;
    }

    private Constants(Context context) {
        // Width:height strings, in the order callers receive them from getAspects.
        aspects.add("1:1");
        aspects.add("4:3");
        aspects.add("3:4");
        aspects.add("16:9");
        aspects.add("9:16");

        // The static tool lists are filled here, so they stay empty until getInstance is first
        // called. Since the constructor runs once, each pair is added once.
        formatResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_aspect_1_1"), TelmeLix.ASPECT));
        formatResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_bgd"), TelmeLix.BACKGROUND));
        formatResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_frame"), TelmeLix.FRAME));
        formatCount = formatResIDs.size();

        drawResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_draw"), TelmeLix.BRUSH));
        drawResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_pick_color"), TelmeLix.DRAW_COLOR));
        drawResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_eraser"), TelmeLix.ERASE));
        drawResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_undo_button"), TelmeLix.UNDO));
        drawResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_redo_button"), TelmeLix.REDO));
        drawResIDs.add(new Pair<Integer, Integer>(icon(context, "icon_trash"), TelmeLix.CLEAR));
    }

    private int icon(Context context, String name) {
        // getIdentifier returns 0 when no drawable of that name exists, so the pair would carry 0
        // as its icon.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    // one feature runs at a time: setting one clears the others (free edit is added on top by the face-swap flow)
    private void resetFeatures() {
        collage = false;
        blender = false;
        pip = false;
        splash = false;
        mirror = false;
        faceSwap = false;
        backgroundEraser = false;
        // Free edit is cleared as well, so setFreeEdit(true) must come after the feature setter or
        // it is lost.
        freeEdit = false;
    }

    public void setCollage(boolean collage) {
        // Example: setPip(true) then setCollage(true) leaves pip false and collage true.
        // setCollage(false) leaves no feature set at all.
        resetFeatures();
        this.collage = collage;
    }

    public void setBlender(boolean blender) {
        resetFeatures();
        this.blender = blender;
    }

    public void setPip(boolean pip) {
        resetFeatures();
        this.pip = pip;
    }

    public void setSplash(boolean splash) {
        resetFeatures();
        this.splash = splash;
    }

    public void setMirror(boolean mirror) {
        resetFeatures();
        this.mirror = mirror;
    }

    public void setFaceSwap(boolean faceSwap) {
        resetFeatures();
        this.faceSwap = faceSwap;
    }

    public void setBackgroundEraser(boolean backgroundEraser) {
        resetFeatures();
        this.backgroundEraser = backgroundEraser;
    }

    public void setFreeEdit(boolean freeEdit) {
        // Does not reset the others, so free edit adds to whichever feature is set.
        this.freeEdit = freeEdit;
    }

    public boolean isCollage() {
        return collage;
    }

    public boolean isBlender() {
        return blender;
    }

    public boolean isPip() {
        return pip;
    }

    public boolean isSplash() {
        return splash;
    }

    public boolean isMirror() {
        return mirror;
    }

    public boolean isFaceSwap() {
        return faceSwap;
    }

    public boolean isBackgroundEraser() {
        return backgroundEraser;
    }

    public boolean isFreeEdit() {
        return freeEdit;
    }

    public boolean isSinglePhoto() {
        // A photoCount of 1 gives true; 0 or 2 give false.
        return photoCount == 1;
    }

    public boolean isStickers() {
        return stickers;
    }

    public boolean isText() {
        return text;
    }

    public boolean isDraw() {
        return draw;
    }

    public boolean isFrame() {
        return frame;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isFlip() {
        return flip;
    }

    public ArrayList<String> getAspects() {
        // Returns the live list, so a caller's change is seen by every other user of the
        // singleton.
        return aspects;
    }
}
