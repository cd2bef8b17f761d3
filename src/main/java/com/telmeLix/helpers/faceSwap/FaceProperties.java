package com.telmeLix.helpers.faceSwap;

// The frame of one marked face (view pixels, angle in radians); realPosition is its index in allFaces
public class FaceProperties {
    public int width, height, realPosition;
    public float centerX, centerY, scaleX, scaleY, angle, minX, maxX, minY, maxY;

    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY,
                          float angle, float minX, float maxX, float minY, float maxY, int realPosition) {
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.realPosition = realPosition;
    }
}
