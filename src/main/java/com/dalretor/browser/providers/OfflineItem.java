/*
 * Holds one saved offline page's id, title and url. Every field is fixed at construction.
 */
package com.dalretor.browser.providers;

/**
 * 离线网页表中的一条记录
 */
public class OfflineItem {

    /**
     * The no-argument constructor leaves the id at -1, with title and url null.
     */
    private long mId = -1;
    private String mTitle;
    private String mUrl;

    public OfflineItem() {
    }

    public OfflineItem(long id, String title, String url) {
        mId = id;
        mTitle = title;
        mUrl = url;
    }

    public long getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
