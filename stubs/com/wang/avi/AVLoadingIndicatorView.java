/*
 * Stand-in for com.wang.avi's AVLoadingIndicatorView: the members this app calls. A small spinner view that
 * draws the library's default indicator, BallPulseIndicator (three dots that shrink and grow in turn), the only
 * one this app asks for.
 */
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AnimationUtils;

public class AVLoadingIndicatorView extends View {
    private static final long PERIOD = 750;
    private static final long[] DELAYS = {120, 240, 360};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
    }

    public void setIndicatorColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setIndicator(String indicatorName) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float spacing = 4;
        float radius = (Math.min(width, height) - spacing * 2) / 6;
        float x = getPaddingLeft() + width / 2 - (radius * 2 + spacing);
        long now = AnimationUtils.currentAnimationTimeMillis();
        for (int i = 0; i < 3; i++) {
            // scale 1 -> 0.3 -> 1 over one period, each dot a little later
            float phase = ((now + PERIOD - DELAYS[i]) % PERIOD) / (float) PERIOD;
            float scale = 1 - 0.7f * (float) Math.sin(Math.PI * phase);
            canvas.drawCircle(x + i * (radius * 2 + spacing), getPaddingTop() + height / 2, radius * scale, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
