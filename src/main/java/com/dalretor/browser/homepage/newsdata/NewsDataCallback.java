package com.dalretor.browser.homepage.newsdata;

/**
 * Stage hooks for RequestNewsData; doInBackground receives the user id on a worker thread.
 */
public interface NewsDataCallback {
    void onPreExecute();
    void doInBackground(final String userId);
    void onSuccess(final String result);
}
