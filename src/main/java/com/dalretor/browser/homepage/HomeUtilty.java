/*
 * Builds the default home grid from a JSON asset. getPageFile chooses a file by language prefix.
 * buildHomeGridPage reads that asset as UTF-8, parses it into a JSON array, and turns each
 * element's type, title, click and image fields into a HomeGridItem. The JSON helpers swallow
 * parse errors and return 0, null or a null array instead.
 */
package com.dalretor.browser.homepage;

import android.content.Context;

import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeUtilty {

    /**
     * Indexed by getPageFile: 0 for Chinese, 1 for Russian and 2 for every other language; all
     * three entries currently name the same file.
     */
    private static final String[] mPageFile = {
            "home_page_en.bin",                 // 中文
            "home_page_en.bin",                 // 俄文
            "home_page_en.bin",                 // 默认，其他语言也是英文
    };

    public static String getPageFile(Context context) {
        String lang = AppUtility.getLanguageStr(context);
        LogUtil.d("getPageFile lang="+lang);

        // A prefix match, so any language string that starts with zh or ru selects that entry and
        // everything else gets the default.
        if (lang.startsWith("zh"))
            return mPageFile[0];
        else if (lang.startsWith("ru"))
            return mPageFile[1];
        else
            return mPageFile[2];                    // 默认版本
    }

    public static HomeGridPage buildHomeGridPage(Context context) {
        HomeGridPage homeGridPage = new HomeGridPage();

        String orgData = FileUtil.readFromAssets(context, getPageFile(context), "utf-8");
        JSONArray dataSource = buildJSONArray(orgData);
        for (int index = 0; index < dataSource.length(); index++) {
            HomeGridItem item = new HomeGridItem();

            item.setType(getJsonInteger(index, dataSource, "type"));
            item.setLabel(getJsonString(index, dataSource, "title"));
            item.setClick(getJsonString(index, dataSource, "click"));
            item.setImage(getJsonString(index, dataSource, "image"));

            homeGridPage.addItem(item);
        }
        return homeGridPage;
    }

    /**
     * Copies the element into a new JSONObject by serializing and reparsing it, then reads the key
     * with optInt, which gives 0 when the key is missing or not convertible to a number. A failure
     * to read the element also leaves 0.
     */
    public static int getJsonInteger(int index, JSONArray dataSource, String key) {
        int itemInt = 0;
        try {
            JSONObject jsonSonObject = new JSONObject(dataSource.getJSONObject(index).toString());
            itemInt = jsonSonObject.optInt(key);
        } catch (JSONException e) {

        }

        return itemInt;
    }

    /**
     * Works like getJsonInteger; optString gives an empty string for a missing key, so null comes
     * back only when reading the element fails.
     */
    public static String getJsonString(int index, JSONArray dataSource, String key) {
        String itemStr = null;
        try {
            JSONObject jsonSonObject = new JSONObject(dataSource.getJSONObject(index).toString());
            itemStr = jsonSonObject.optString(key);
        } catch (JSONException e) {

        }

        return itemStr;
    }

    /**
     * Returns null when the text does not parse as a JSON array.
     */
    public static JSONArray buildJSONArray(String data) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {

        }
        return jsonArray;
    }
}
