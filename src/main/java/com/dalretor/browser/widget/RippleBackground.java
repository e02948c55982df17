/*
 * Draws circles that grow and fade around a screen point. addRippleViews replaces any earlier
 * rings with mAmount RippleView children, each 2 * mRadius square, and gives each three looping
 * animators (scaleX, scaleY, alpha) whose starts are staggered evenly over mDuration; all of them
 * go into one AnimatorSet. setDirection moves the rings to a point, and startRippleAnimation and
 * stopRippleAnimation show and hide them, with mRunning keeping a second start or stop from doing
 * anything. addRippleViews must run before startRippleAnimation, which returns early while
 * mAnimatorSet is still null.
 */
package com.dalretor.browser.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalretor.browser.utilitys.UiHelper;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings that grow and fade from the point of a touch, behind an edge swipe. The rb_* attributes
 * set their colour, stroke, start radius, duration, number, scale and type (filled or stroked).
 */
public class RippleBackground extends RelativeLayout {

    /**
     * rb_type 0 fills the circles; any other value strokes them.
     */
    private static final int TYPE_FILL = 0;

    /**
     * The one paint is shared by every RippleView, so the colour, style and stroke set here apply
     * to each ring.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final int mDuration;
    private final int mAmount;
    private final float mScale;
    private final List<View> mRippleViews = new ArrayList<>();
    private AnimatorSet mAnimatorSet;
    private boolean mRunning;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
        mPaint.setColor(a.getColor(R.styleable.RippleBackground_rb_color,
                getResources().getColor(R.color.rippelColor)));
        float stroke = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, UiHelper.dip2px(context, 2));
        mRadius = a.getDimension(R.styleable.RippleBackground_rb_radius, UiHelper.dip2px(context, 32));
        // With the defaults, 4 rings each start 32 dp in radius (64 dp across), grow to 4 times
        // that (256 dp) and fade out over 3000 ms.
        mDuration = a.getInt(R.styleable.RippleBackground_rb_duration, 3000);
        mAmount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, 4);
        mScale = a.getFloat(R.styleable.RippleBackground_rb_scale, 4f);
        int type = a.getInt(R.styleable.RippleBackground_rb_type, TYPE_FILL);
        // Every attribute is read into a local or field before the TypedArray is recycled; nothing
        // may read from it after this.
        a.recycle();
        mPaint.setStyle(type == TYPE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
    }

    /**
     * Puts the rings, centred on the touch at rawX, rawY (screen coordinates), in place of those
     * of an earlier touch.
     */
    public void addRippleViews(float rawX, float rawY) {
        // The old set is stopped first so that mRunning goes back to false; otherwise the next
        // startRippleAnimation would return early and never start the new set.
        stopRippleAnimation();
        for (View v : mRippleViews) {
            removeView(v);
        }
        mRippleViews.clear();
        // The cast drops any fraction of a pixel, e.g. a radius of 84.5 px gives views 169 px
        // square.
        int size = (int) (2 * mRadius);
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < mAmount; i++) {
            View ripple = new RippleView(getContext());
            ripple.setVisibility(INVISIBLE);
            addView(ripple, new LayoutParams(size, size));
            mRippleViews.add(ripple);
            // The cast makes i a long before the multiply, so the product cannot overflow int.
            // With 3000 ms and 4 rings the delays are 0, 750, 1500 and 2250 ms. With mAmount 0 the
            // loop body never runs, so there is no division by zero.
            long delay = (long) i * mDuration / mAmount;
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleX", 1f, mScale), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "scaleY", 1f, mScale), delay));
            animators.add(repeating(ObjectAnimator.ofFloat(ripple, "alpha", 1f, 0f), delay));
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(animators);
        // The rings are placed only now, once mRippleViews holds all of them.
        setDirection(rawX, rawY);
    }

    /**
     * A start delay applies only before the first run and not before each repeat, so the stagger
     * set here lasts for as long as the rings loop.
     */
    private ObjectAnimator repeating(ObjectAnimator animator, long delay) {
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setStartDelay(delay);
        animator.setDuration(mDuration);
        return animator;
    }

    /** Moves the rings' centre to rawX, rawY (screen coordinates), following a drag. */
    public void setDirection(float rawX, float rawY) {
        int[] location = new int[2];
        // Turns screen coordinates into this layout's coordinates, then subtracts mRadius so the
        // ring's centre lands on the point. For example, a layout at (0, 100), a touch at (200,
        // 400) and a 96 px radius place each ring at (104, 204). Scaling pivots on the view's
        // centre by default, so the rings grow around that point.
        getLocationOnScreen(location);
        for (View v : mRippleViews) {
            v.setX(rawX - location[0] - mRadius);
            v.setY(rawY - location[1] - mRadius);
        }
    }

    public void startRippleAnimation() {
        // Also covers a call made before any addRippleViews.
        if (mRunning || mAnimatorSet == null) {
            return;
        }
        for (View v : mRippleViews) {
            v.setVisibility(VISIBLE);
        }
        mAnimatorSet.start();
        mRunning = true;
    }

    public void stopRippleAnimation() {
        if (!mRunning) {
            return;
        }
        // end() moves every animator to its end value before the rings are hidden, so the next
        // start begins each animator from its start value.
        mAnimatorSet.end();
        for (View v : mRippleViews) {
            v.setVisibility(INVISIBLE);
        }
        mRunning = false;
    }

    private class RippleView extends View {
        RippleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The radius is reduced by the stroke width so that a stroked ring stays inside the
            // view's bounds. The reduction applies to filled circles too, because the stroke width
            // is set whatever the type.
            float half = getWidth() / 2f;
            canvas.drawCircle(half, half, half - mPaint.getStrokeWidth(), mPaint);
        }
    }
}
