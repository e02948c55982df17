package com.dalretor.browser.controller;

import android.content.Context;

import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.providers.HistoryRecordDbOperate;

/**
 * Keeps the words the user searched for: each is a history row titled
 * Constants.HISTORY_SEARCH_TITLE with the word as its url, which the home page shows as tags.
 */
public class DataController {

    private static DataController sInstance;
    private final Context mContext;

    private DataController(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DataController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataController(context);
        }
        return sInstance;
    }

    public void addSearchHistory(String word) {
        HistoryRecordDbOperate.getInstance(mContext).addHistoryRecord(Constants.HISTORY_SEARCH_TITLE, word);
    }
}
