package com.dalretor.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.search.browser.R;

/**
 * A row of tab titles for a WorkSpace: tapping a tab shows its screen, and the workspace marks
 * the tab of the screen it shows.
 */
public class TabPageIndicator extends LinearLayout {

    private WorkSpace mWorkSpace;
    private int mCurrentItem;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setWorkSpace(WorkSpace workSpace) {
        mWorkSpace = workSpace;
        workSpace.mTabPageIndicator = this;
        mCurrentItem = workSpace.getCurrentScreen();
    }

    /** Adds the tab that shows screen index of the workspace. */
    public void addTab(final int index, String text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(16);
        tab.setTag(index);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWorkSpace.setCurrentScreen(index, true);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        setCurrentItem(mCurrentItem);
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = ((Integer) tab.getTag()) == item;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.tab_underline_color : R.color.tab_text_color));
        }
    }
}
