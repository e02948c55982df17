/*
 * Lays its children out in a horizontal strip, each as wide and as tall as the workspace, and
 * shows one of them by setting scrollX to screen times width. Touch handling goes in three steps:
 * onInterceptTouchEvent takes over once the finger moves past the touch slop, onTouchEvent drags
 * the strip, and on release the strip snaps to the nearest screen or to a neighbour after a fling.
 * Every switch goes through setCurrentScreen, which updates mCurrentScreen and the two indicators
 * and then notifies the listeners. onScrollChanged keeps the underline redrawn while the strip
 * moves.
 */
package com.dalretor.browser.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages its children side by side, one screen wide each; a horizontal swipe or
 * setCurrentScreen moves between them. The indicators given it (setWorkSpace) follow the screen.
 */
public class WorkSpace extends ViewGroup {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(int screen);
    }

    public interface OnTouchEvent {
        void onTouchEvent();
    }

    /**
     * Minimum fling speed, in pixels per second, because the velocity is computed with units of
     * 1000.
     */
    private static final int SNAP_VELOCITY = 600;

    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private float mLastMotionX;
    private float mDownX;
    private boolean mDragging;
    private int mCurrentScreen;
    private final List<OnScreenSwitchListener> mListeners = new ArrayList<OnScreenSwitchListener>();
    private OnTouchEvent mOnTouchEvent;
    /**
     * Set by the indicators' setWorkSpace, not by this class.
     */
    TabPageIndicator mTabPageIndicator;
    UnderlinePageIndicator mUnderlinePageIndicator;

    public WorkSpace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mListeners.add(listener);
    }

    public void setOnTouchEvent(OnTouchEvent onTouchEvent) {
        mOnTouchEvent = onTouchEvent;
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    /** Shows the screen, sliding to it when animate is set, and tells listeners and indicators. */
    public void setCurrentScreen(int screen, boolean animate) {
        // Clamps the screen to a valid index. With no children, the clamp gives -1 and then 0.
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        stopAnimation();
        if (animate) {
            // Animates scrollX through the view's scroll setter over 300 ms. Listeners are told
            // right away, before the slide ends.
            mAnimator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), screen * getWidth()).setDuration(300);
            mAnimator.start();
        } else {
            scrollTo(screen * getWidth(), 0);
        }
        mCurrentScreen = screen;
        if (mTabPageIndicator != null) {
            mTabPageIndicator.setCurrentItem(screen);
        }
        if (mUnderlinePageIndicator != null) {
            mUnderlinePageIndicator.setCurrentItem(screen);
        }
        for (OnScreenSwitchListener listener : mListeners) {
            listener.onScreenSwitched(screen);
        }
    }

    /**
     * Returns whether a slide was running when it was cancelled. onInterceptTouchEvent uses this
     * so that a finger landing mid-slide takes over the strip at once.
     */
    private boolean stopAnimation() {
        boolean running = mAnimator != null && mAnimator.isRunning();
        if (running) {
            mAnimator.cancel();
        }
        return running;
    }

    public void removeScreen(int index) {
        removeViewAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured to exactly the workspace's own measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i occupies x from i*width to (i+1)*width in scroll space.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a relayout, such as a size change, this re-snaps to the current screen, unless a
        // slide is in progress and would be cut short.
        if (mAnimator == null || !mAnimator.isRunning()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mUnderlinePageIndicator != null) {
            mUnderlinePageIndicator.invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every down, even one that a child goes on to handle.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mOnTouchEvent != null) {
            mOnTouchEvent.onTouchEvent();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDragging = stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // The distance is measured from the down point, so small jitter below the touch
                // slop leaves the touch with the children.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                // Up, cancel and any other action end the drag, so the next gesture starts clean.
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the scroll to the strip. With 3 children 1080 wide, maxX is 2160. A
                // finger moving left increases scrollX.
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                int x = getScrollX() + (int) (mLastMotionX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, maxX)), 0);
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                // Picks the nearest screen. For example, (1700 + 540) / 1080 gives screen 2.
                int screen = getWidth() == 0 ? mCurrentScreen
                        : (getScrollX() + getWidth() / 2) / getWidth();
                // A fast fling overrides position: a positive velocity (finger moving right) goes
                // to the previous screen, a negative one to the next. Both are counted from
                // mCurrentScreen.
                if (velocity > SNAP_VELOCITY && mCurrentScreen > 0) {
                    screen = mCurrentScreen - 1;
                } else if (velocity < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
                    screen = mCurrentScreen + 1;
                }
                setCurrentScreen(screen, true);
                // The tracker is released and cleared, so the next gesture obtains a fresh one.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        // Consumes every event, so the whole gesture stays with the workspace.
        return true;
    }
}
