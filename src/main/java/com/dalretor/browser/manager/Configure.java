/*
 * Static getters and setters, one pair per preference key, all stored through PrefUtil. Plain
 * values pass straight through. The home grid page, the seed URL list and the news cache are
 * Java-serialized, Base64-encoded and stored as strings, then read back by reversing those steps.
 * A setter that fails prints the exception and writes nothing. The getters handle a missing or
 * unreadable value in different ways, so each getter's fallback matters to its callers.
 */
package com.dalretor.browser.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.dalretor.browser.homepage.HomeGridPage;
import com.dalretor.browser.homepage.NewsItem;
import com.dalretor.browser.homepage.SeedUrlList;
import com.dalretor.browser.utilitys.PrefUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Configure {

    /**
     * These strings are the stored preference keys; renaming one makes values saved under the old
     * key unreachable.
     */
    private static String CFG_VERSION_SEARCH_ENGINE = "search_engine";
    private static String CFG_SEARCH_ENGINE_TYPE = "search_engine_type";
    private static String CFG_HOMEPAGE_LIST = "cfg_homepage_list";
    private static String CFG_SEEDURL_LIST = "cfg_seedurl_list";

    private static String CFG_TIME_OF_LAST_ENVIRONMENT_SIGNAL = "last_environment_signal";

    private static String CFG_LAST_HOME_DATA = "last_home_data";
    private static String CFG_UPDATE_TIME = "update_time";
    private static String CFG_HINT_UPDATE_COUNT = "hint_update_count";
    private static String CFG_NEW_UPDATE_VERSION = "new_update_version";
    private static String CFG_ADD_ADBLOCK_DATA = "add_adblock_data";
    private static String HOME_GRID_TIMESTAMP = "home_grid_timestamp";

    private static String CFG_MARK_AD = "cfg_mark_ad";
    private static String CFG_HINT_AD_COUNT = "hint_ad_count";
    private static String CFG_SHOW_REMIND_TIME = "show_remind_time";

    private static String CFG_SHOW_DATA = "ad_data";
    private static String CFG_HOT_WORD_DATA = "hot_word_data";
    private static String CFG_FORCED_HORIZONTAL_SCREEN = "forced_horizontal_screen";

    private static String CFG_NEWS_LIST = "news_list_cache";

    /**
     * Returns a new empty HomeGridPage when nothing is stored, the stored object when it reads
     * back, and null after an IO or class-lookup failure. Only those two exception types are
     * caught here.
     */
    public static HomeGridPage getHomeGridPage(Context context) {
        try {
            HomeGridPage homeGridPage = new HomeGridPage();
            String rationString = PrefUtil.getValue(context, CFG_HOMEPAGE_LIST, "");
            if (!TextUtils.isEmpty(rationString)) {
                byte[] base64Product = Base64.decode(rationString, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Product);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // setHomeGridPage accepts any Object, so this cast throws ClassCastException if
                // something other than a HomeGridPage was stored.
                homeGridPage = (HomeGridPage) ois.readObject();
            }
            return homeGridPage;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * obj has to be Serializable; otherwise writeObject throws, the catch prints it and the old
     * stored value stays.
     */
    public static void setHomeGridPage(Context context, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String base64Obj = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            PrefUtil.putValue(context, CFG_HOMEPAGE_LIST, base64Obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getHomeGridPage, this catches every exception. It returns null when nothing is
     * stored, an empty list when reading fails (the initial value is never replaced), and the
     * stored list otherwise.
     */
    public static List<NewsItem> getNewsCacheList(Context context){
        List<NewsItem> newsBeanList = new ArrayList<>();
        String beanstr = PrefUtil.getValue(context, CFG_NEWS_LIST, "");
        try {
            if(!TextUtils.isEmpty(beanstr)){
                byte[] base64Product = Base64.decode(beanstr, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Product);
                ObjectInputStream ois = new ObjectInputStream(bais);
                // The cast is unchecked, so a wrong element type only shows up when an element is
                // used.
                newsBeanList = (List<NewsItem>) ois.readObject();
            }else{
                newsBeanList = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsBeanList;
    }

    public static void setNewsCacheList(Context context, List<NewsItem> newsBeanList) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(newsBeanList);
            String base64Obj = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            PrefUtil.putValue(context, CFG_NEWS_LIST, base64Obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSeedUrlList(Context context, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            String base64Obj = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            PrefUtil.putValue(context, CFG_SEEDURL_LIST, base64Obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same pattern as getHomeGridPage: an empty SeedUrlList if nothing is stored, and
     * null after an IO or class-lookup failure.
     */
    public static SeedUrlList getSeedUrlList(Context context) {
        try {
            SeedUrlList seedUrlList = new SeedUrlList();
            String rationString = PrefUtil.getValue(context, CFG_SEEDURL_LIST, "");
            if (!TextUtils.isEmpty(rationString)) {
                byte[] base64Product = Base64.decode(rationString, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(base64Product);
                ObjectInputStream ois = new ObjectInputStream(bais);
                seedUrlList = (SeedUrlList) ois.readObject();
            }
            return seedUrlList;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setTimeOfLastEnvSignal(Context context, long time) {
        PrefUtil.putValue(context, CFG_TIME_OF_LAST_ENVIRONMENT_SIGNAL, time);
    }

    public static long getTimeOfLastEnvSignal(Context context) {
        // Returns 0 when no signal time has been saved.
        return PrefUtil.getValue(context, CFG_TIME_OF_LAST_ENVIRONMENT_SIGNAL, 0);
    }

    public static void setSearchEngineType(Context context, String type) {
        PrefUtil.putValue(context, CFG_SEARCH_ENGINE_TYPE, type);
    }

    public static String getSearchEngineType(Context context) {
        // When no engine type has been saved, the fixed default string is returned.
        return PrefUtil.getValue(context, CFG_SEARCH_ENGINE_TYPE, "baidu");
    }

    public static void setLastHomeData(Context context, String data) {
        // Null or empty data is ignored, so the last non-empty value is kept; setADdata follows
        // the same rule.
        if (!TextUtils.isEmpty(data)) {
            PrefUtil.putValue(context, CFG_LAST_HOME_DATA, data);
        }
    }

    public static String getLastHomeData(Context context) {
        return PrefUtil.getValue(context, CFG_LAST_HOME_DATA, "");
    }

    public static String getADdata(Context context) {
        // Unlike most string getters here, this one defaults to null, so callers must check for
        // null rather than for an empty string.
        return PrefUtil.getValue(context, CFG_SHOW_DATA, null);
    }

    public static void setADdata(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            PrefUtil.putValue(context, CFG_SHOW_DATA, data);
        }
    }
    public static String getHotWordData(Context context){
        return PrefUtil.getValue(context, CFG_HOT_WORD_DATA, "");
    }

    public static void setHotWordData(Context context, String data) {
        // This write is unconditional, so an empty string does replace the cached hot words.
        PrefUtil.putValue(context, CFG_HOT_WORD_DATA, data);
    }

    public static void setUpdateTime(Context context) {
        PrefUtil.putValue(context, CFG_UPDATE_TIME, System.currentTimeMillis());
    }

    public static long getUpdateTime(Context context) {
        // The default is the current time, so an update time that was never saved looks as if it
        // was set just now, giving an elapsed time near 0.
        return PrefUtil.getValue(context, CFG_UPDATE_TIME, System.currentTimeMillis());
    }

    public static void setHintUpdateCount(Context context, int counts) {
        // The value stored is one more than the argument: passing 2 saves 3. Calling it with the
        // value just read from getHintUpdateCount therefore increments the count.
        PrefUtil.putValue(context, CFG_HINT_UPDATE_COUNT, ++counts);
    }

    public static int getHintUpdateCount(Context context, int defNumber) {
        return PrefUtil.getValue(context, CFG_HINT_UPDATE_COUNT, defNumber);
    }

    public static void setUpdateNewVersion(Context context, String fileName) {
        PrefUtil.putValue(context, CFG_NEW_UPDATE_VERSION, fileName);
    }

    public static String getUpdateNewVersion(Context context) {
        return PrefUtil.getValue(context, CFG_NEW_UPDATE_VERSION, null);
    }

    public static void setFetchAdTime(Context context, boolean type) {
        PrefUtil.putValue(context, CFG_ADD_ADBLOCK_DATA, type);
    }

    public static boolean getFetchAdTime(Context context, boolean defValue) {
        return PrefUtil.getValue(context, CFG_ADD_ADBLOCK_DATA, defValue);
    }

    public static void setHomeGridTimeStamp(Context context, String type) {
        PrefUtil.putValue(context, HOME_GRID_TIMESTAMP, type);
    }

    public static String getHomeGridTimeStamp(Context context) {
        // The default is the string "0", not a number.
        return PrefUtil.getValue(context, HOME_GRID_TIMESTAMP, "0");
    }

    public static void setCommitTrue(Context context, boolean defValue) {
        PrefUtil.putValue(context, CFG_MARK_AD, defValue);
    }

    public static boolean getCommitTrue(Context context, boolean defValue) {
        return PrefUtil.getValue(context, CFG_MARK_AD, defValue);
    }

    public static void setHitAdTimesCount(Context context, int counts) {
        // Unlike setHintUpdateCount, the count is stored exactly as given.
        PrefUtil.putValue(context, CFG_HINT_AD_COUNT, counts);
    }

    public static int getHitAdTimesCount(Context context) {
        return PrefUtil.getValue(context, CFG_HINT_AD_COUNT, 0);
    }

    public static void setRemindTime(Context context) {
        PrefUtil.putValue(context, CFG_SHOW_REMIND_TIME, System.currentTimeMillis());
    }

    public static long getRemindTime(Context context) {
        // As with getUpdateTime, a remind time that was never saved defaults to the current time.
        return PrefUtil.getValue(context, CFG_SHOW_REMIND_TIME, System.currentTimeMillis());
    }

    public static void setForcedHorizontal(Context context, boolean type) {
        PrefUtil.putValue(context, CFG_FORCED_HORIZONTAL_SCREEN, type);
    }

    public static boolean getForcedHorizontal(Context context, boolean defValue) {
        return PrefUtil.getValue(context, CFG_FORCED_HORIZONTAL_SCREEN, defValue);
    }
}
