package com.dalretor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.qk.search.browser.R;

/**
 * The page load bar under the title bar: draws the progress drawable over the share of its width
 * that setProgress gives.
 */
public class PageProgressView extends View {

    private static final int MAX_PROGRESS = 10000;

    private final Drawable mDrawable;
    private int mProgress;

    public PageProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDrawable = getResources().getDrawable(R.drawable.progress);
    }

    /** progress runs from 0 to 10000 (the whole width). */
    public void setProgress(int progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawable.setBounds(0, 0, getWidth() * mProgress / MAX_PROGRESS, getHeight());
        mDrawable.draw(canvas);
    }
}
