package com.telmeLix.helpers;

import android.view.MotionEvent;

// Drag with one finger, pinch and rotate with two, of the objects of a face canvas
public class MultiTouchControllerForFace<T> {

    MultiTouchObjectCanvas<T> objectCanvas;
    T selectedObject = null;
    int pointerCount = 0;
    // the touch and the object's place when the current gesture (or pointer count) began
    PointInfo startPoint = new PointInfo();
    PositionAndScale startPosAndScale = new PositionAndScale();
    PointInfo currPoint = new PointInfo();
    PositionAndScale newPosAndScale = new PositionAndScale();

    public MultiTouchControllerForFace(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            count = 0;
        else if (action == MotionEvent.ACTION_POINTER_UP)
            count--;
        currPoint.set(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);

        if (action == MotionEvent.ACTION_DOWN) {
            selectedObject = objectCanvas.getDraggableObjectAtPoint(currPoint);
            if (selectedObject != null)
                objectCanvas.selectObject(selectedObject, currPoint);
            else
                objectCanvas.nothingSelected();
        }
        if (selectedObject == null) {
            pointerCount = count;
            return true;
        }
        if (count == 0) {
            selectedObject = null;
            pointerCount = 0;
            objectCanvas.selectObject(null, currPoint);
            return true;
        }
        if (count != pointerCount) {
            // a finger came or went: anchor the gesture again
            pointerCount = count;
            startPoint.set(currPoint);
            objectCanvas.getPositionAndScale(selectedObject, startPosAndScale);
        } else if (action == MotionEvent.ACTION_MOVE) {
            float factor = 1;
            float angle = 0;
            if (count >= 2 && startPoint.isMultiTouch && currPoint.isMultiTouch && startPoint.diameter > 0) {
                factor = currPoint.diameter / startPoint.diameter;
                angle = currPoint.angle - startPoint.angle;
            }
            PositionAndScale s = startPosAndScale;
            newPosAndScale.set(s.xOff + currPoint.x - startPoint.x, s.yOff + currPoint.y - startPoint.y,
                    true, 1, true, s.scaleX * factor, s.scaleY * factor, true, s.angle + angle);
            objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPoint);
        }
        return true;
    }

    // Where the fingers are: the mid-point of the first two, their distance and the angle of their line
    public static class PointInfo {
        float x, y, diameter, angle;
        boolean isMultiTouch;

        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            diameter = other.diameter;
            angle = other.angle;
            isMultiTouch = other.isMultiTouch;
        }

        // skip: the index of a pointer going up, or -1
        void set(MotionEvent event, int skip) {
            int first = -1, second = -1;
            for (int i = 0; i < event.getPointerCount() && second < 0; i++) {
                if (i == skip)
                    continue;
                if (first < 0)
                    first = i;
                else
                    second = i;
            }
            x = event.getX(first);
            y = event.getY(first);
            isMultiTouch = second >= 0;
            if (isMultiTouch) {
                float dx = event.getX(second) - x;
                float dy = event.getY(second) - y;
                x += dx / 2;
                y += dy / 2;
                diameter = (float) Math.sqrt(dx * dx + dy * dy);
                angle = (float) Math.atan2(dy, dx);
            } else {
                diameter = 0;
                angle = 0;
            }
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    // An object's centre, scales and angle (radians); the canvases always ask for both scales and the angle
    public static class PositionAndScale {
        float xOff, yOff, scaleX = 1, scaleY = 1, angle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                        float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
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

    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        void selectObject(T obj, PointInfo touchPoint);

        void nothingSelected();
    }
}
