/*
 * Is one row of the grouped history list, either a date header or a record.
 */
package com.dalretor.browser.providers;

/**
 * 分组列表中的一行：type 为 1 时是日期标题（text 为组别），为 0 时是一条浏览记录
 */
public class PinnedListViewItem {

    public int type;
    public String text;

    /**
     * The record shown when type is 0.
     */
    private HistoryRecordItem mItemList;

    public HistoryRecordItem getItemList() {
        return mItemList;
    }

    public void setItemList(HistoryRecordItem itemList) {
        mItemList = itemList;
    }
}
