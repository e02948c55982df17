/*
 * Keeps a static set of ad host strings loaded from a raw resource and answers whether a given
 * string is in it. init starts a background thread that reads the resource line by line into
 * AD_HOSTS. isAd checks the same set, so lookups made before loading ends see only the entries
 * read so far. createEmptyResource supplies a blank response to return in place of a blocked
 * request.
 */
package com.dalretor.browser.adblock;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.qk.search.browser.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class AdBlocker {

    /**
     * Shared through static methods and filled only by DictionaryLoader.
     */
    private static final Set<String> AD_HOSTS = new HashSet<>();
    private static AdBlocker mInstance = null;

    /**
     * Lazily creates the single instance on first call, although the lookup methods are all
     * static.
     */
    public static AdBlocker getInstance() {
        if (null == mInstance) {
            mInstance = new AdBlocker();
        }
        return mInstance;
    }

    /**
     * 开始加载广告列表文件
     **/
    public static void init(Context context) {
        //载入广告关键字库
        new DictionaryLoader(context).start();
    }

    /**
     * A null url becomes the empty string, which isAdHost rejects.
     */
    public static boolean isAd(String url) {
        return isAdHost(url == null ? "" : url);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static WebResourceResponse createEmptyResource() {
        // Returns an empty text/plain body, giving the page a valid but blank response.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream("".getBytes()));
    }

    private static boolean isAdHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        int index = host.indexOf(".");
        return index >= 0 && AD_HOSTS.contains(host);
    }

    private static class DictionaryLoader extends Thread {
        final Context context;

        DictionaryLoader(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The stream is closed after readFrom returns.
            InputStream dif = context.getResources().openRawResource(R.raw.ad_block_host);
            InputStream cif = null;
            readFrom(dif);
            close(dif);
            close(cif);
        }

        private void close(InputStream is) {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException igored) {
                }
            }
        }

        /**
         * 从流中把广告列表载入到成员AD_HOSTS
         */
        private void readFrom(InputStream is) {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            try {
                String line = in.readLine();
                while (line != null) {
                    // Blank lines are skipped, every other line is added verbatim, and duplicate
                    // lines collapse in the set.
                    if (line.length() != 0) {
                        AD_HOSTS.add(line);
                    }
                    line = in.readLine();
                }
            } catch (IOException igored) {
            } finally {
                try {
                    in.close();
                } catch (IOException igored) {
                }
            }

        }

    }
}
