package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * the background eraser's canvas
 */
public class EraserView extends View {

    public boolean enableDrawCircles = true;
    public Bitmap tmpBitmap;
    public Bitmap bmpForCanvas;
    public Canvas c;
    public Bitmap startBitmap;
    public Bitmap colorFlood;
    public boolean drawAll = false;
    public boolean eraser = false;
    public boolean floodFill = false;
    public boolean colorFill = false;
    public float scale = 1;
    public int OFFSET = 0;

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // TODO(Background eraser)
    public void setMyInstance(EraseInterface eraseInterface) {
    }

    public void setScratchWidth(float width) {
    }

    public void setDraw() {
    }

    public void setErase() {
    }

    public void onClickUndo() {
    }

    public void onClickRedo() {
    }

    public void requestUndoFloodFill() {
    }

    public void requestRedoFloodFill() {
    }

    public void requestUndoColorFill() {
    }

    public void requestRedoColorFill() {
    }

    public void onStop() {
    }

    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean canceled);

        void successColorFill(boolean canceled);
    }
}
