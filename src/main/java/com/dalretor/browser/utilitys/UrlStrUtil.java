package com.dalretor.browser.utilitys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
        try {
            return new JSONArray(data);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
