package com.dalretor.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dalretor.browser.utilitys.UiHelper;
import com.qk.search.browser.R;

/**
 * An on/off switch: a track in the checked or unchecked colour with the thumb at its right or
 * left end. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    private final Drawable mBack;
    private final Drawable mThumb;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mutated, so each switch keeps its own checked state in the drawables.
        mBack = getResources().getDrawable(R.drawable.switch_back_color).mutate();
        mThumb = getResources().getDrawable(R.drawable.switch_thumb).mutate();
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(UiHelper.dip2px(getContext(), 46), widthMeasureSpec),
                resolveSize(UiHelper.dip2px(getContext(), 26), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        int inset = h / 6;
        mBack.setState(getDrawableState());
        mBack.setBounds(inset, inset, w - inset, h - inset);
        mBack.draw(canvas);
        int left = isChecked() ? w - h : 0;
        mThumb.setBounds(left, 0, left + h, h);
        mThumb.draw(canvas);
    }
}
