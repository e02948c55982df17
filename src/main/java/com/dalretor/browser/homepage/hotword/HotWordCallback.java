package com.dalretor.browser.homepage.hotword;

/**
 * Stage hooks for RequestHotWord; onSuccess receives the fetched string.
 */
public interface HotWordCallback {
    void onPreExecute();
    void doInBackground();
    void onSuccess(final String result);
}
