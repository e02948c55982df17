/*
 * Fetches the hot-word trend list from a fixed URL in an AsyncTask and relays each stage to a
 * HotWordCallback. onPreExecute and onPostExecute run on the UI thread, while doInBackground runs
 * on a worker thread, so the callback's doInBackground hook is also called off the UI thread. Any
 * arguments passed to execute are ignored.
 */
package com.dalretor.browser.homepage.hotword;

import android.os.AsyncTask;

import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UrlHttpUtil;

public class RequestHotWord extends AsyncTask<String, String, String> {

    private HotWordCallback mHotWordCallback;
    private static final String URL = "http://trends.mobitech-search.xyz/v1/trends/YOUR_APP_ID?limit=15";
    public RequestHotWord(HotWordCallback hotWordCallback) {
        mHotWordCallback = hotWordCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mHotWordCallback.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // The request finishes before the hook is called, so the hook runs after the network work,
        // not before it.
        String result = UrlHttpUtil.get(URL);
        mHotWordCallback.doInBackground();
        return result;
    }

    @Override
    protected void onPostExecute(final String result) {
        LogUtil.d("00000000000000000 result:" + result);
        mHotWordCallback.onSuccess(result);
    }
}
