/*
 * Holds what is needed to build a frame bitmap: a fallback drawable, a name prefix and a number
 * for aspect-specific drawables, and for pattern frames a fill colour or a texture.
 */
package com.telmeLix.helpers;

/**
 * A frame picked in the FRAME dialog: a default frame drawable, or a pattern
 * frame (its shape) filled with a colour or a texture.
 */
public class Frame {
    /**
     * The drawable used when no drawable exists for the current aspect.
     */
    int resId;
    /**
     * The prefix kept when a Frame is made with the no-argument constructor.
     */
    String prefix = "frame_default_";
    int redniBroj;
    boolean isPatern;
    int color;
    /**
     * A value of 0 or less means the pattern is filled with color instead of a texture.
     */
    int textureResource;

    public Frame() {
    }

    public Frame(int resId, String name, String prefix, String aspect, int redniBroj, boolean isPatern, int color, int textureResource) {
        this.resId = resId;
        this.prefix = prefix;
        this.redniBroj = redniBroj;
        this.isPatern = isPatern;
        this.color = color;
        this.textureResource = textureResource;
    }

    public int getResId() {
        return resId;
    }

    public void setName(String name) {
    }

    public String getPrefix() {
        return prefix;
    }

    public void setAspect(String aspect) {
    }

    public int getRedniBroj() {
        return redniBroj;
    }

    public boolean isPatern() {
        return isPatern;
    }

    public void setIsPatern(boolean isPatern) {
        this.isPatern = isPatern;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getTextureResource() {
        return textureResource;
    }

    public void setTextureResource(int textureResource) {
        this.textureResource = textureResource;
    }
}
