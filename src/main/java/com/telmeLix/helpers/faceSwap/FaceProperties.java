package com.telmeLix.helpers.faceSwap;

// The frame of one marked face (view pixels, angle in radians); realPosition is its index in allFaces
public class FaceProperties {
    public int realPosition;
    public float centerX, centerY, angle;

    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY,
                          float angle, float minX, float maxX, float minY, float maxY, int realPosition) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        this.realPosition = realPosition;
    }
}
