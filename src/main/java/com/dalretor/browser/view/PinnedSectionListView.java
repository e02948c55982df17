/*
 * Draws a copy of the header row of the current section over the top of the list, so the header
 * stays in view while its rows scroll under it. The scroll listener calls updatePinned on every
 * scroll. updatePinned looks back from the first visible row to the nearest pinned row. It
 * rebuilds the floating view only when that row changes, and it works out mTranslateY, the
 * vertical offset of the floating view. dispatchDraw then paints the floating view after the
 * children, at that offset. setAdapter clears the cached view and its position, so a new adapter
 * never reuses a header view built by the old one.
 */
package com.dalretor.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the section header of the top rows drawn at its top edge; the next
 * header pushes it up. Headers are the rows whose view type the adapter says is pinned.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private View mPinnedView;
    private int mPinnedPosition = -1;
    private int mTranslateY;

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                updatePinned(first, visible);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // mPinnedPosition must also be reset, or the first scroll with the new adapter would skip
        // the rebuild and keep a view from the old adapter.
        mPinnedView = null;
        mPinnedPosition = -1;
        super.setAdapter(adapter);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        return ((PinnedSectionListAdapter) adapter).isItemViewTypePinned(adapter.getItemViewType(position));
    }

    private void updatePinned(int first, int visible) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        if (adapter instanceof PinnedSectionListAdapter && visible > 0) {
            // Scans backwards from the first visible row, clamped to the last index, and stops at
            // the first pinned row it finds. If no pinned row lies at or above the first visible
            // row, section stays -1.
            for (int i = Math.min(first, adapter.getCount() - 1); i >= 0 && section < 0; i--) {
                if (isPinned(adapter, i)) {
                    section = i;
                }
            }
        }
        // No overlay is needed when there is no header, or when the header is itself the top row
        // and still fully in place. The child at index 0 exists here because visible is greater
        // than 0.
        if (section < 0 || (section == first && getChildAt(0).getTop() >= getPaddingTop())) {
            mPinnedView = null;
            mPinnedPosition = -1;
            return;
        }
        if (section != mPinnedPosition) {
            // The old floating view is passed back as the convert view, so the adapter can refill
            // it instead of inflating a new one.
            View view = adapter.getView(section, mPinnedView, this);
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            // The view gets the list's inner width exactly and as much height as it needs. It is
            // laid out at the origin because dispatchDraw moves the canvas into place.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
            mPinnedView = view;
            mPinnedPosition = section;
        }
        mTranslateY = getPaddingTop();
        // Finds the next header below the top row, if one is visible. With a header height of 40,
        // no padding and the next header's top at 25, mTranslateY becomes -15, so the next header
        // pushes the floating one up.
        for (int i = 1; i < visible && first + i < adapter.getCount(); i++) {
            if (isPinned(adapter, first + i)) {
                int top = getChildAt(i).getTop();
                if (top < mPinnedView.getHeight() + getPaddingTop()) {
                    mTranslateY = top - mPinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mPinnedView != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), mTranslateY);
            mPinnedView.draw(canvas);
            canvas.restore();
        }
    }
}
