/*
 * Lets the scroll view be pulled up to 80 dp past either end by replacing the maximum vertical
 * overscroll that ScrollView passes to overScrollBy; the spring-back on release is the platform's
 * own.
 */
package com.dalretor.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dalretor.browser.utilitys.UiHelper;

/**
 * A ScrollView whose content may be pulled past either end; on release it springs back.
 */
public class BounceScrollView extends ScrollView {

    private final int mMaxOverscroll;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converted once to pixels here, so the limit follows the density the view was built with.
        mMaxOverscroll = UiHelper.dip2px(context, 80);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; every other argument passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverscroll, isTouchEvent);
    }
}
