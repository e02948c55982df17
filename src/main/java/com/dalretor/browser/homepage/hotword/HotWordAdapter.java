/*
 * Supplies one grid cell per hot word: the count and items come straight from the list, and each
 * cell shows only the keyword at its position, so the link, image and promotion values are not
 * displayed.
 */
package com.dalretor.browser.homepage.hotword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qk.search.browser.R;

import java.util.List;

/**
 * Grid adapter for the hot words: each cell shows a word. It holds the list it is given directly.
 */
public class HotWordAdapter extends BaseAdapter {
    private Context mContext;
    private List<HotWordBean> mHotWordList;

    public HotWordAdapter(Context context, List<HotWordBean> hotWordList) {
        mContext = context;
        mHotWordList = hotWordList;
    }

    @Override
    public int getCount() {
        return mHotWordList.size();
    }

    @Override
    public Object getItem(int position) {
        return mHotWordList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only its text is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_word, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_hot_word)).setText(mHotWordList.get(position).getKeyword());
        return convertView;
    }
}
