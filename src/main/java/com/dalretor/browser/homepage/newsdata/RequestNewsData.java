/*
 * Fetches promoted news from a fixed URL in an AsyncTask and relays each stage to a
 * NewsDataCallback. The first argument to execute becomes the user_id query value, so execute
 * needs at least one argument: strings[0] is read without a length check. onSuccess runs on the UI
 * thread with the fetched string.
 */
package com.dalretor.browser.homepage.newsdata;

import android.os.AsyncTask;

import com.dalretor.browser.utilitys.UrlHttpUtil;

public class RequestNewsData extends AsyncTask<String, String, String> {

    private NewsDataCallback mNewsDataCallback;
    private static final String URL = "http://api.mobitech-content.xyz/v1.1/YOUR_APP_ID/document/get?type=promoted&limit=10";
    public RequestNewsData(NewsDataCallback newsDataCallback) {
        mNewsDataCallback = newsDataCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mNewsDataCallback.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // For an id of "42", the request URL ends in "limit=10&user_id=42".
        String result = UrlHttpUtil.get(URL + "&user_id=" + strings[0]);
        mNewsDataCallback.doInBackground(strings[0]);
        return result;
    }

    @Override
    protected void onPostExecute(final String result) {
        mNewsDataCallback.onSuccess(result);
    }
}
