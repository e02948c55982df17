/*
 * Holds one bookmark's title, url, favicon and stored id, with plain getters and setters for each.
 */
package com.dalretor.browser.providers;

import android.graphics.Bitmap;

/**
 * 收藏夹中的一条收藏记录
 */
public class BookmarkItem {

    /**
     * Starts at -1, and only setId changes it, so an item built by either constructor reports -1
     * until its id is set.
     */
    private long mId = -1;
    private String mTitle;
    private String mUrl;
    private Bitmap mFavicon;

    public BookmarkItem() {
    }

    /**
     * Leaves the id at -1 and the favicon null.
     */
    public BookmarkItem(String title, String url) {
        mTitle = title;
        mUrl = url;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Bitmap getFavicon() {
        return mFavicon;
    }

    public void setFavicon(Bitmap favicon) {
        mFavicon = favicon;
    }
}
