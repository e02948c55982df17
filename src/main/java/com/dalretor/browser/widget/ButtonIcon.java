/*
 * A clickable view that measures itself from the icon size plus padding and draws the current icon
 * in its centre. setDrawableIcon and setTheme both feed updateIcon, which rebuilds mShownIcon, the
 * drawable that onDraw actually paints. mIcon stays the source, so each theme change starts from
 * it. Pressed-state changes trigger a redraw, so the ripple circle shows and hides.
 */
package com.dalretor.browser.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.utilitys.UiHelper;
import com.qk.search.browser.R;

/**
 * A round icon button: draws iconDrawable at iconSize in its centre and a rippleColor circle
 * while pressed. The "moon" theme tints the icon with the night icon colour, "day" shows it as
 * it is.
 */
public class ButtonIcon extends View {

    private Drawable mIcon;
    private Drawable mShownIcon;
    private final int mIconSize;
    private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mMoon;

    public ButtonIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes from the CustomAttributes set are read before the TypedArray is recycled.
        // Defaults are a 24 dp icon and a translucent black ripple.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomAttributes);
        mIconSize = a.getDimensionPixelSize(R.styleable.CustomAttributes_iconSize, UiHelper.dip2px(context, 24));
        mRipplePaint.setColor(a.getColor(R.styleable.CustomAttributes_rippleColor, 0x33000000));
        Drawable icon = a.getDrawable(R.styleable.CustomAttributes_iconDrawable);
        a.recycle();
        // Being clickable gives the view a pressed state, which onDraw uses to show the ripple.
        setClickable(true);
        if (icon != null) {
            setDrawableIcon(icon);
        }
    }

    public void setDrawableIcon(Drawable icon) {
        mIcon = icon;
        updateIcon();
    }

    /** "moon" for night mode, "day" otherwise. */
    public void setTheme(String theme) {
        // Any string other than "moon" counts as day.
        mMoon = "moon".equals(theme);
        updateIcon();
    }

    private void updateIcon() {
        if (mIcon == null) {
            return;
        }
        // In the moon theme the icon is filtered with the night icon colour; in day it is used
        // unchanged.
        mShownIcon = mMoon ? BitmapUtil.setFilter(getContext(), mIcon,
                getResources().getColor(R.color.theme_night_mode_color_icon)) : mIcon;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the icon size plus padding, which resolveSize fits within the parent's limits.
        setMeasuredDimension(
                resolveSize(mIconSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mIconSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        if (isPressed()) {
            // The ripple's radius is half the smaller side, so the circle fits the view.
            canvas.drawCircle(cx, cy, Math.min(cx, cy), mRipplePaint);
        }
        if (mShownIcon != null) {
            int half = mIconSize / 2;
            // A square of iconSize centred in the view. For example, a 48x48 view with size 24
            // gives bounds from 12 to 36.
            mShownIcon.setBounds(cx - half, cy - half, cx + half, cy + half);
            mShownIcon.draw(canvas);
        }
    }
}
