/*
 * Serializable record for one news entry, filled from a JSON string by fromJson. Each text field
 * falls back to an empty string when its key is missing. thumbnails keeps only the url of the
 * first thumbnail object, and categories keeps only the first category. When the JSON does not
 * parse, or any step inside the try throws, fromJson returns null rather than a partly filled
 * item.
 */
package com.dalretor.browser.homepage;

import com.dalretor.browser.utilitys.UrlStrUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsItem implements Serializable {
    public String id;
    public String title;
    public String description;
    public String clickUrl;
    public String visibleUrl;
    public String originalUrl;
    public String publishedTime;
    public String language;
    public String author;
    public String thumbnails;
    public String categories;
    public String promoted;
    public String promotedText;
    public String country;


    public static NewsItem fromJson(String jsonStr) {
        JSONObject jsonObject = UrlStrUtil.buildJsonObject(jsonStr);
        if (jsonObject == null) {
            return null;
        } else {
            try {
                NewsItem news = new NewsItem();
                news.id = jsonObject.optString("id", "");
                news.title = jsonObject.optString("title", "");
                news.description = jsonObject.optString("description", "");
                news.clickUrl = jsonObject.optString("clickUrl", "");
                news.visibleUrl = jsonObject.optString("visibleUrl", "");
                news.originalUrl = jsonObject.optString("originalUrl", "");
                news.publishedTime = jsonObject.optString("publishedTime", "");
                news.language = jsonObject.optString("language", "");
                news.promoted = jsonObject.optString("promoted", "");
                news.promotedText = jsonObject.optString("promotedText", "");
                news.author = jsonObject.optString("author", "");
                news.country = jsonObject.optString("country", "");


                // The thumbnails value is parsed again as a JSON array. When no first thumbnail
                // object can be read, the exception is caught below and the whole item is returned
                // as null.
                JSONArray jsonArry = UrlStrUtil.buildJSONArray(jsonObject.optString("thumbnails", ""));
                JSONObject thumbnail = UrlStrUtil.buildJsonObject(jsonArry.getJSONObject(0).toString());
                news.thumbnails = thumbnail.optString("url", "");




                JSONArray jsonCat = UrlStrUtil.buildJSONArray(jsonObject.optString("categories", ""));
                // Keeps the first category as its string form; an empty category array throws and
                // also makes the item null.
                news.categories = jsonCat.get(0).toString();


                return news;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
