/*
 * Paints one filled bar whose width is one screen's share of the view. Its position comes from the
 * WorkSpace's live horizontal scroll, so during a swipe the bar slides between tabs instead of
 * jumping.
 */
package com.dalretor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.qk.search.browser.R;

/**
 * A bar under the tabs, one screen's share of the width, that follows the WorkSpace's scroll.
 */
public class UnderlinePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WorkSpace mWorkSpace;
    private int mCurrentItem;
    private int mTypes;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.tab_underline_color));
    }

    public void setWorkSpace(WorkSpace workSpace) {
        mWorkSpace = workSpace;
        // WorkSpace keeps this back-reference and invalidates the bar whenever it scrolls.
        workSpace.mUnderlinePageIndicator = this;
        invalidate();
    }

    /** The number of screens the bar divides its width into; 0 counts the workspace's screens. */
    public void setTypes(int types) {
        mTypes = types;
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A positive mTypes wins; otherwise the workspace's child count is used. When neither
        // gives a count, nothing is drawn.
        int count = mTypes > 0 ? mTypes : (mWorkSpace == null ? 0 : mWorkSpace.getChildCount());
        if (count == 0) {
            return;
        }
        float page = mCurrentItem;
        // The scroll fraction gives the page. For example, scrollX 540 over a width of 1080 gives
        // page 0.5, so the bar sits halfway between the first two tabs. mCurrentItem is used only
        // before the workspace exists or has a width.
        if (mWorkSpace != null && mWorkSpace.getWidth() > 0) {
            page = (float) mWorkSpace.getScrollX() / mWorkSpace.getWidth();
        }
        float width = (float) getWidth() / count;
        canvas.drawRect(page * width, 0, (page + 1) * width, getHeight(), mPaint);
    }
}
