package com.dalretor.browser.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.dalretor.browser.utilitys.UiHelper;
import com.qk.search.browser.R;

/**
 * The title bar's tab button: the tab counter icon (tinted like ButtonIcon in the "moon" theme)
 * with the number of tabs written in its centre.
 */
public class ButtonTabCount extends ButtonIcon {

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mText = "";

    public ButtonTabCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(UiHelper.dip2px(context, 12));
        setDrawableIcon(getResources().getDrawable(R.mipmap.ic_tab_counter));
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseline = getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2f;
        canvas.drawText(mText, getWidth() / 2f, baseline, mTextPaint);
    }
}
