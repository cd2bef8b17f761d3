package com.telmeLix.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

// Holds a face canvas; a double tap on a face zooms the canvas to it, the next one zooms back
public class DoubleTapRelativeLayout extends RelativeLayout implements FaceArea.OnSelectInterface, SwapFaceArea.OnSelectInterface {

    public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectImage(int id) {
    }

    // Magnifies the content by scale around (x, y) and shows that point in the middle; scale 1 restores it
    @Override
    public void onDoubleTap(float x, float y, float scale) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(scale == 1 ? 0 : getWidth() / 2 - x * scale);
            child.setTranslationY(scale == 1 ? 0 : getHeight() / 2 - y * scale);
        }
    }
}
