/*
 * Holds app-wide constants: extra keys, search engine ids, JavaScript event names, timing values
 * in milliseconds and relative server paths. It also has small static helpers. get() decrypts a
 * string with a fixed key and returns null on failure. getHtmlFile() builds a saved-page path and
 * creates its folder first. getBaseUrl() returns one fixed URL.
 */
package com.dalretor.browser.manager;

import android.content.Context;

import com.dalretor.browser.utilitys.AesCrypt;
import com.dalretor.browser.utilitys.FileUtil;

import java.io.File;
import java.security.GeneralSecurityException;

public class Constants {

    public static final String BLANK_URL = "about:blank";

    public static final String EXTRA_DISABLE_URL_OVERRIDE = "disable_url_override";

    public static final String EXTRA_SAVED_URL = "EXTRA_SAVED_URL";

    public static final String GOOGLE_SEARCH = "google";

    public static final String YAHOO_SEARCH = "yahoo";

    public static final String BING_SEARCH = "bing";

    public static final String BAIDU_SEARCH = "baidu";

    public static final String YANDEX_SEARCH = "yandex";

    // 搜索历史 key
    public static final String HISTORY_SEARCH_TITLE = "quick-search-title";

    public static final int TIME_ONE_SECOND = 1 * 1000;
    public static final int TIME_ONE_MINUTE = 60 * TIME_ONE_SECOND;
    /**
     * All time values here are milliseconds, so one hour is 60 * 60 * 1000 = 3,600,000, well
     * inside int range.
     */
    public static final int TIME_ONE_HOUR = 60 * TIME_ONE_MINUTE;

    public static final String EXTRA_ID_URL = "EXTRA_ID_URL";

    public static final String EXTRA_ID_NEW_TAB = "EXTRA_ID_NEW_TAB";

    public static final String EXTRA_ID_NULL_TAB = "EXTRA_ID_NULL_TAB";

    public static final String EXTRA_ID_NAV_TAB = "EXTRA_ID_NAV_TAB";

    public static final String EXTRA_ID_EXIT_APP = "EXTRA_ID_EXIT_APP";

    public static final String EXTRA_ID_HOME_ADD = "EXTRA_ID_HOME_ADD";

    public static final String EXTRA_ID_URL_FLAG = "EXTRA_ID_URL_FLAG";

    public static final String EXTRA_ID_BOOKMARK_URL = "EXTRA_ID_BOOKMARK_URL";

    public static final String EXTRA_ID_BOOKMARK_TITLE = "EXTRA_ID_BOOKMARK_TITLE";

    public static final String EXTRA_ID_BOOKMARK_ID = "EXTRA_ID_BOOKMARK_ID";

    public static final String JS_EVENT_SHOW = "show-homepage";

    public static final String JS_EVENT_SEARCH = "quick-search";

    public static final String JS_EVENT_SET_SEARCH_ENGINE = "set-search-engine";

    /**
     * One minute, 60,000 ms.
     */
    public static final int UPDATE_TRIGGER_TIMER = 1 * 60 * 1000;
    /**
     * Twelve hours, 12 * 60 * 60 * 1000 = 43,200,000 ms, which still fits in an int because every
     * factor is an int literal multiplied before any widening.
     */
    public static final int UPDATE_CHECK_SETP = 12 * 60 * 60 * 1000;

    private static final String STR_DEP_KEY = "YOUR_AES_KEY";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The argument is never read, so every num gives the same URL.
     */
    public static String getBaseUrl(int num) {
        return "http://yandex.ru";
    }

    public static final String BASE_URL_T = null;

    public static final String BASE_URL = "7lwX1X8BhVjzFG+Sq3kiZHoUIVTI9qIbU2fpz9qAgJs=";

    public static final String STR_SER_ADR = "ZPss8ZZQHcjja46qUi4PCJHoXxq+7wWJxIFNSHcIG9M=";
    /**
     * Each path begins and ends with a slash, so joining one to a base that also ends in a slash
     * gives a double slash.
     */
    public static final String INF_UPDATE = "/v3/update/";
    public static final String INF_EVENT = "/v3/events/";
    public static final String INF_HOME = "/v3/homepage/";
    public static final String INF_SEARCH = "/v3/search/";
    public static final String INF_ENGINE = "/v3/engine/";
    public static final String INF_FEEDBACK = "/v3/feedback/";

    public static final String INF_REQUEST_T = "/cmdt/sys_test.php?";

    /**
     * Decrypts s with AesCrypt under STR_DEP_KEY and returns the plain text. A
     * GeneralSecurityException is swallowed and null is returned instead, so callers must handle
     * null.
     */
    public static String get(String s) {
        try {
            String ret = AesCrypt.decrypt(STR_DEP_KEY, s);
            return ret;
        } catch (GeneralSecurityException e) {

        }
        return null;
    }


    /**
     * 获取 htmlFile 路径，并创建所在目录
     */
    public static String getHtmlFile(String name) {

        // The folder <download folder>/html_file/ is created before the path is returned, so a
        // caller can write at once. For name "page" the result is <download
        // folder>/html_file/page.mht. A null name becomes "null.mht" through string concatenation.
        FileUtil.mkDir(FileUtil.getDownloadFolder() + File.separator + "html_file" + File.separator);

        return FileUtil.getDownloadFolder() + File.separator + "html_file" + File.separator + name + ".mht";
    }

    public static final String URL_GOOGLE = "https://www.google.com/";

    // 设置默认浏览器 失败，没有在设置中默认为选择本浏览器
    public static final String URL_SET_DEFAULT_BROWSER_FAIL_CN = "http://downloads.example:888/set_browser_to_default/cuowu_cn.html";
    public static final String URL_SET_DEFAULT_BROWSER_FAIL_EN = "http://downloads.example:888/set_browser_to_default/cuowu_en.html";
}
