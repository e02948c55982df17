/*
 * Turns the caller's list into tag views and removes entries from that same list on delete. Each
 * view is bound from the item at its position, and its delete listener captures that item. A
 * delete removes the database row first, then the list entry, then redraws, and calls the callback
 * only once the list is empty.
 */
package com.dalretor.browser.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.qk.search.browser.R;

import java.util.List;

/**
 * The home page's recent-search tags: each shows a record's words (its url). A tag's delete icon
 * removes the record; when the last one goes, UpDataItem hides the section.
 */
public class TagAdapter extends BaseAdapter {
    private Context mContext;
    private List<HistoryRecordItem> mList;
    /**
     * Called without a null check, so it must be set.
     */
    private UpDataItem mUpDataItem;

    public TagAdapter(Context context, List<HistoryRecordItem> list, UpDataItem upDataItem) {
        mContext = context;
        mList = list;
        mUpDataItem = upDataItem;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids shift after a deletion.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryRecordItem item = mList.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_tag, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_tag)).setText(item.getUrl());
        // A new listener is set on every bind, replacing the one a recycled view held for its
        // previous item.
        convertView.findViewById(R.id.iv_del_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryRecordDbOperate.getInstance(mContext).deleteHistoryRecordById(item.getId());
                // Removes the captured item rather than an index, so a position that shifted after
                // earlier deletions cannot remove the wrong entry; the caller's list changes too.
                mList.remove(item);
                notifyDataSetChanged();
                if (mList.isEmpty()) {
                    mUpDataItem.upData();
                }
            }
        });
        return convertView;
    }

    /**
     * Called when the last tag is deleted.
     */
    public interface UpDataItem {
        void upData();
    }
}
