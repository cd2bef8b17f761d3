/*
 * Stand-in for Play Services Vision's Face: the members this app reads (the face's box). The stand-in detector
 * finds no face, so there is never an instance.
 */
package com.google.android.gms.vision.face;

import android.graphics.PointF;

public abstract class Face {

    /** The top-left corner of the face's box. */
    public abstract PointF getPosition();

    public abstract float getWidth();

    public abstract float getHeight();
}
