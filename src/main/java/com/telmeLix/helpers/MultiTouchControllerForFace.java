package com.telmeLix.helpers;

import android.view.MotionEvent;

// Drag with one finger, pinch and rotate with two, of the objects of a face canvas; it keeps every touch
public class MultiTouchControllerForFace<T> extends MultiTouchController<T> {

    public MultiTouchControllerForFace(MultiTouchObjectCanvas<T> objectCanvas) {
        super(objectCanvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
