/*
 * Turns MotionEvents into an object's new centre, scale and angle, each worked out from the state
 * of the object and the fingers when the current gesture started. On ACTION_DOWN it asks the
 * canvas for the object under the finger and selects it. Each change in the number of fingers
 * takes a new starting snapshot, so adding or lifting a finger never makes the object jump. Each
 * move is handed to the canvas, which may refuse it, and the gesture then restarts from the
 * object's current state. Only the first two pointers count.
 */
package com.telmeLix.helpers;

import android.view.MotionEvent;

/**
 * Drag, pinch-scale and rotate of one object at a time, for a canvas that
 * implements MultiTouchObjectCanvas (WorkAreaView, EraserArea, and the face canvases through
 * MultiTouchControllerForFace).
 */
public class MultiTouchController<T> {

    /**
     * Drag follows the touch centre only; pinch also scales and rotates.
     */
    private static final int MODE_NOTHING = 0, MODE_DRAG = 1, MODE_PINCH = 2;

    MultiTouchObjectCanvas<T> objectCanvas;
    /**
     * Reused for every event, so no objects are allocated per move.
     */
    private PointInfo mCurrPt = new PointInfo();
    private PositionAndScale mCurrXform = new PositionAndScale();
    private T selectedObject = null;
    private int mMode = MODE_NOTHING;

    // object state and touch state when the current gesture started
    private float startX, startY, startScale, startScaleX, startScaleY, startAngle;
    private float startTouchX, startTouchY, startDiameter, startTouchAngle;

    public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        mCurrPt.set(event);
        // A new gesture starts; a touch that lands on no object leaves nothing selected.
        if (action == MotionEvent.ACTION_DOWN) {
            selectedObject = objectCanvas.getDraggableObjectAtPoint(mCurrPt);
            if (selectedObject == null) {
                mMode = MODE_NOTHING;
                objectCanvas.nothingSelected();
                // Returning false on ACTION_DOWN means the view returning this result gets no
                // further events of this gesture.
                return false;
            }
            objectCanvas.selectObject(selectedObject, mCurrPt);
            startGesture(MODE_DRAG);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            if (selectedObject != null) {
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    // On pointer up the event still holds the lifting finger, so the touch is
                    // measured without it; going from two fingers to one leaves a drag by the
                    // remaining finger.
                    mCurrPt.set(event, event.getActionIndex());
                }
                // Restarting here sets the baseline to the new set of fingers.
                startGesture(mCurrPt.isMultiTouch ? MODE_PINCH : MODE_DRAG);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (selectedObject != null && mMode != MODE_NOTHING) {
                // The position is absolute, not incremental: an object that started at (100, 100)
                // with the touch at (50, 50) goes to (120, 90) when the touch is at (70, 40).
                float x = startX + mCurrPt.x - startTouchX;
                float y = startY + mCurrPt.y - startTouchY;
                float scale = startScale, scaleX = startScaleX, scaleY = startScaleY, angle = startAngle;
                // startDiameter is 0 for a single touch, and this check keeps it out of the
                // division.
                if (mMode == MODE_PINCH && startDiameter > 0) {
                    // Fingers that move from 100 px to 150 px apart give 1.5, so a start scale of
                    // 2 becomes 3; the angle adds the turn, in radians, of the line between the
                    // fingers.
                    float factor = mCurrPt.diameter / startDiameter;
                    scale = startScale * factor;
                    scaleX = startScaleX * factor;
                    scaleY = startScaleY * factor;
                    angle = startAngle + mCurrPt.angle - startTouchAngle;
                }
                mCurrXform.set(x, y, true, scale, true, scaleX, scaleY, true, angle);
                if (!objectCanvas.setPositionAndScale(selectedObject, mCurrXform, mCurrPt)) {
                    // the object refused: go on from where it is
                    startGesture(mMode);
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // ACTION_CANCEL ends the gesture the same way, so the next touch starts fresh.
            selectedObject = null;
            mMode = MODE_NOTHING;
        }
        return true;
    }

    private void startGesture(int mode) {
        mMode = mode;
        // Reads the object's state into mCurrXform, so this may run only while an object is
        // selected.
        objectCanvas.getPositionAndScale(selectedObject, mCurrXform);
        startX = mCurrXform.xOff;
        startY = mCurrXform.yOff;
        startScale = mCurrXform.scale;
        startScaleX = mCurrXform.scaleX;
        startScaleY = mCurrXform.scaleY;
        startAngle = mCurrXform.angle;
        startTouchX = mCurrPt.x;
        startTouchY = mCurrPt.y;
        startDiameter = mCurrPt.diameter;
        startTouchAngle = mCurrPt.angle;
    }

    /** The touch: its centre, and for two fingers their distance and angle. */
    public static class PointInfo {
        private float x, y, diameter, angle;
        private boolean isMultiTouch;

        void set(MotionEvent event) {
            set(event, -1);
        }

        // the points of the event, without the pointer at index skip
        void set(MotionEvent event, int skip) {
            int count = event.getPointerCount();
            // Picks the first two pointers not skipped: with skip -1 they are 0 and 1, with skip 0
            // they are 1 and 2, and with two pointers and one skipped only one remains, which
            // gives a single touch.
            int first = skip == 0 ? 1 : 0;
            int second = -1;
            for (int i = first + 1; i < count; i++) {
                if (i != skip) {
                    second = i;
                    break;
                }
            }
            float x0 = event.getX(first), y0 = event.getY(first);
            isMultiTouch = second >= 0;
            if (isMultiTouch) {
                float x1 = event.getX(second), y1 = event.getY(second);
                x = (x0 + x1) / 2;
                y = (y0 + y1) / 2;
                // The distance between the two fingers, and the angle in radians of the line from
                // the first finger to the second.
                diameter = (float) Math.hypot(x1 - x0, y1 - y0);
                angle = (float) Math.atan2(y1 - y0, x1 - x0);
            } else {
                x = x0;
                y = y0;
                diameter = 0;
                angle = 0;
            }
        }

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            diameter = other.diameter;
            angle = other.angle;
            isMultiTouch = other.isMultiTouch;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /** Position, scale and angle (radians) of an object. */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            // A zero scale becomes 1. A flag left false gives 1 for the scale, the plain scale for
            // both axes, and 0 for the angle.
            this.scale = updateScale ? (scale == 0 ? 1 : scale) : 1;
            this.scaleX = updateScaleXY ? (scaleX == 0 ? 1 : scaleX) : this.scale;
            this.scaleY = updateScaleXY ? (scaleY == 0 ? 1 : scaleY) : this.scale;
            this.angle = updateAngle ? angle : 0;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    /**
     * What a canvas supplies: hit-testing, reading and setting an object's state, and selection
     * callbacks; setPositionAndScale returns false to refuse a move.
     */
    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);

        void nothingSelected();
    }
}
