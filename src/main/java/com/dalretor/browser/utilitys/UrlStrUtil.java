package com.dalretor.browser.utilitys;

import android.util.Patterns;
import android.webkit.URLUtil;

import com.dalretor.browser.homepage.HomeUtilty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * String helpers for urls and JSON.
 */
public class UrlStrUtil {

    /** The JSON object in the text, or null when it is not one. */
    public static JSONObject buildJsonObject(String data) {
        try {
            return new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The JSON array in the text, or null when it is not one. */
    public static JSONArray buildJSONArray(String data) {
        return HomeUtilty.buildJSONArray(data);
    }

    /** True when the text is a JSON object or array. */
    public static boolean isGoodJson(String data) {
        return buildJsonObject(data) != null || buildJSONArray(data) != null;
    }

    /** True when the typed text is words to search for, false when it is an address. */
    public static boolean isSearch(String key) {
        String s = key.trim();
        return !URLUtil.isValidUrl(s) && !Patterns.WEB_URL.matcher(s).matches();
    }

    /** The typed address as a loadable URL: "http://" is added when it has no scheme. */
    public static String checkUrl(String key) {
        String url = key.trim();
        return URLUtil.isValidUrl(url) ? url : "http://" + url;
    }

    /** The calendar day of a time: 0 today (or later), 1 yesterday, 2 the day before, 3 earlier. */
    public static int getIntervalTime(long ms) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int type = 0; type < 3; type++) {
            if (ms >= day.getTimeInMillis()) {
                return type;
            }
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        return 3;
    }
}
