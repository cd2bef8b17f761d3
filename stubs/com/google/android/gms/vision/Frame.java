/*
 * Stand-in for Play Services Vision's Frame: the members this app calls. The stand-in detector finds no face
 * in any frame, so the frame keeps nothing.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

public class Frame {

    public static class Builder {

        public Builder setBitmap(Bitmap image) {
            return this;
        }

        public Frame build() {
            return new Frame();
        }
    }
}
