/*
 * Holds one history row for display. The constructor turns stored favicon bytes into a Bitmap, and
 * the other fields are plain values with getters and setters.
 */
package com.dalretor.browser.providers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 一条浏览记录；type 为按天分组的类别（0 今天、1 昨天、2 前天、3 更早）
 */
public class HistoryRecordItem {

    private int mType;
    /**
     * The id is a String here, unlike the long ids of BookmarkItem and OfflineItem.
     */
    private String mId;
    private String mTitle;
    private String mUrl;
    private Bitmap mFavicon;
    private long mTime;
    private boolean mIsBookmark;

    /**
     * Leaves every field at its default: type 0, which the class comment maps to today, time 0, no
     * favicon and isBookmark false.
     */
    public HistoryRecordItem() {
    }

    public HistoryRecordItem(int type, String id, String title, String url, byte[] favicon, long time,
                             boolean isBookmark) {
        mType = type;
        mId = id;
        mTitle = title;
        mUrl = url;
        // Undecodable or missing bytes leave the favicon null.
        if (favicon != null && favicon.length > 0) {
            // Decoding happens once, at construction, so each item holds its own Bitmap;
            // setFavicon replaces it without decoding again.
            mFavicon = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
        }
        mTime = time;
        mIsBookmark = isBookmark;
    }

    /**
     * Callers group rows by this value; nothing here checks it against the 0 to 3 range.
     */
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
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

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public boolean isBookmark() {
        return mIsBookmark;
    }

    public void setIsBookmark(boolean isBookmark) {
        mIsBookmark = isBookmark;
    }
}
