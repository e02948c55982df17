package com.dalretor.browser.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import com.dalretor.browser.activity.BrowserActivity;
import com.qk.search.browser.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The settings store: every setting lives in the default SharedPreferences under its key in
 * PreferenceKeys. BrowserApplication hands it the application Context before any screen starts.
 */
public class BrowserSettings implements PreferenceKeys {

    /** Search URLs by the index saved under "search_engine" (search_engine_values); getSearchUrl adds the words. */
    private static final String[] SEARCH_ENGINE_SITES = {
            "https://search.yahoo.com/search?ei=UTF-8",
            "https://www.google.com/search?ie=UTF-8",
            "https://www.bing.com/search?",
            "https://www.baidu.com/s?ie=utf-8",
            "https://yandex.com/search/?",
    };

    /** The keys the settings screen's reset restores to their defaults. */
    private static final String[] SETTING_KEYS = {
            PREF_USER_AGENT, PREF_FONT_SIZE, PREF_SEARCH_ENGINE, PREF_SAVE_FORMDATA,
            PREF_REMEMBER_PASSWORDS, PREF_ACCEPT_COOKIES, PREF_AD_BLOCK, PREF_AD_SHOW_TOAST,
            PREF_AUTO_SEARCH, PREF_AUTO_ROTATE, PREF_HOT_WORD, PREF_HOME_HISTORY,
            PREF_NOTIFICATION_BAR_TOOLS, PREF_QUICK_BAR_TOOLS, PREF_LOAD_IMAGES,
    };

    private static BrowserSettings mInstance;

    private Context mContext;
    private SharedPreferences mPrefs;

    private BrowserSettings(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static void initialize(Context context) {
        mInstance = new BrowserSettings(context);
    }

    public static BrowserSettings getInstance() {
        return mInstance;
    }

    /** The application Context, for helpers that are handed none (download.DownloadManager). */
    public Context getContext() {
        return mContext;
    }

    public boolean nightMode() {
        return mPrefs.getBoolean(PREFERENCE_SET_NIGHT_MODE, false);
    }

    public void setNightMode() {
        saveValue(PREFERENCE_SET_NIGHT_MODE, !nightMode());
    }

    public boolean getIncognito() {
        return mPrefs.getBoolean(PREF_INCOGNITO, false);
    }

    public void setIncognito() {
        saveValue(PREF_INCOGNITO, !getIncognito());
    }

    /** The image mode; the tabs apply it to their WebViews (TabControl.changePreferences). */
    public boolean loadImages(WebView webView) {
        return mPrefs.getBoolean(PREF_LOAD_IMAGES, false);
    }

    public void setLoadImageMode() {
        saveValue(PREF_LOAD_IMAGES, !loadImages(null));
    }

    public boolean adBlock() {
        return mPrefs.getBoolean(PREF_AD_BLOCK, true);
    }

    public boolean showBlockToast() {
        return mPrefs.getBoolean(PREF_AD_SHOW_TOAST, true);
    }

    public boolean autoSearch() {
        return mPrefs.getBoolean(PREF_AUTO_SEARCH, true);
    }

    public boolean displayHotWord() {
        return mPrefs.getBoolean(PREF_HOT_WORD, true);
    }

    public boolean displayHomeHisroty() {
        return mPrefs.getBoolean(PREF_HOME_HISTORY, true);
    }

    public boolean saveFormdata() {
        return mPrefs.getBoolean(PREF_SAVE_FORMDATA, true);
    }

    public boolean rememberPasswords() {
        return mPrefs.getBoolean(PREF_REMEMBER_PASSWORDS, true);
    }

    public boolean acceptCookies() {
        return mPrefs.getBoolean(PREF_ACCEPT_COOKIES, true);
    }

    public boolean allowScreenRotate() {
        return mPrefs.getBoolean(PREF_AUTO_ROTATE, true);
    }

    public boolean notificationBarTools() {
        return mPrefs.getBoolean(PREF_NOTIFICATION_BAR_TOOLS, false);
    }

    public boolean getQuickBarValue() {
        return mPrefs.getBoolean(PREF_QUICK_BAR_TOOLS, true);
    }

    /** The label from user_agent_values (not the user-agent string itself). */
    public String getUserAgent() {
        return mPrefs.getString(PREF_USER_AGENT,
                mContext.getResources().getStringArray(R.array.user_agent_values)[0]);
    }

    /** An index of font_size_values, as a string. */
    public String getFontSize() {
        return mPrefs.getString(PREF_FONT_SIZE, "1");
    }

    /** An index of search_engine_values, as a string; baidu, as the reset sets it. */
    public String getSearchEngine() {
        return mPrefs.getString(PREF_SEARCH_ENGINE, "3");
    }

    public String getSearchEngineSite() {
        return SEARCH_ENGINE_SITES[Integer.valueOf(getSearchEngine())];
    }

    /** The chosen engine's search for the words: "&q=" and the words form-encoded (UTF-8). */
    public String getSearchUrl(String words) {
        try {
            return getSearchEngineSite() + "&q=" + URLEncoder.encode(words, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void saveValue(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void saveValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Called after each save. Values are read from the preferences each time, so nothing is
     * reloaded here; the open WebViews get the new settings (Controller.onPreferencesChange).
     */
    public void onSharedPreferenceChanged() {
        if (BrowserActivity.getInstance() != null) {
            BrowserActivity.getInstance().getController().onPreferencesChange();
        }
    }

    /** Leaves night mode and incognito. */
    public void settingReset() {
        mPrefs.edit().remove(PREFERENCE_SET_NIGHT_MODE).remove(PREF_INCOGNITO).apply();
    }

    /** Drops the stored settings, so each reads its default again. */
    public void resetDefaultPreferences() {
        SharedPreferences.Editor editor = mPrefs.edit();
        for (String key : SETTING_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /** Clears the form data WebViews saved. */
    public void clearDatabases() {
        WebViewDatabase.getInstance(mContext).clearFormData();
    }
}
