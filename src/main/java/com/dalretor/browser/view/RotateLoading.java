/*
 * Draws a 270-degree arc that turns 10 degrees each animation frame while started. Each onDraw
 * posts the next frame, so calling stop() ends the loop: the next onDraw returns before posting
 * another frame.
 */
package com.dalretor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalretor.browser.utilitys.UiHelper;
import com.qk.search.browser.R;

/**
 * The search bar's busy spinner: a turning arc between start() and stop(), nothing otherwise.
 */
public class RotateLoading extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mStarted;
    private int mAngle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(UiHelper.dip2px(context, 2));
        mPaint.setColor(getResources().getColor(R.color.theme_night_mode_color_icon));
    }

    public void start() {
        mStarted = true;
        invalidate();
    }

    public void stop() {
        mStarted = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mStarted) {
            return;
        }
        // The oval is inset by the stroke width, so the thick stroke is not clipped at the view's
        // edges.
        float inset = mPaint.getStrokeWidth();
        mBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
        // The modulo keeps the start angle between 0 and 350.
        mAngle = (mAngle + 10) % 360;
        // Asks for another frame, which keeps the arc turning for as long as mStarted stays true.
        postInvalidateOnAnimation();
    }
}
