/*
 * Masks the children's drawing with a bitmap decoded from a drawable resource. setMask swaps that
 * bitmap and asks for a redraw, and dispatchDraw composites the children through it.
 */
package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that shows its children only where its mask drawable, stretched over the whole layout, is opaque.
 */
public class MaskableFrameLayout extends FrameLayout {

    Bitmap mask;
    Paint maskPaint;

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // DST_IN keeps what the children drew, scaled by the mask's alpha, and drops everything
        // else.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableResId) {
        // The old mask is recycled before it is replaced. A resource id of 0 leaves no mask, so
        // the children draw unmasked.
        if (mask != null) mask.recycle();
        mask = drawableResId != 0 ? BitmapFactory.decodeResource(getResources(), drawableResId) : null;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mask == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // Children and mask are first drawn into an offscreen layer, so DST_IN clears only this
        // layout's pixels and not what is already on the canvas beneath.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        canvas.drawBitmap(mask, null, new Rect(0, 0, getWidth(), getHeight()), maskPaint);
        canvas.restoreToCount(layer);
    }
}
