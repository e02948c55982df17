/*
 * Gathers the string keys that name the browser's settings and small state flags, plus user-agent
 * strings that are values rather than keys. Every key string here is distinct, so no two constants
 * share one entry. Two naming styles sit side by side: PREF_ constants hold snake_case strings,
 * while most PREFERENCES_ constants hold CamelCase ones. A key's exact spelling must therefore be
 * copied from here, not guessed from its constant name. Renaming a constant is harmless, but
 * changing its string separates it from whatever was already saved under the old one.
 */
package com.dalretor.browser.manager;

/**
 * As interface fields, these are implicitly public, static and final, so any class implementing
 * PreferenceKeys can use them unqualified.
 */
public interface PreferenceKeys {

    // Preferences Name
    public static final String PREF_USER_AGENT = "user_agent";

    public static final String USER_AGENT_DEFAULT = "";
    /**
     * A complete, fixed user-agent text for a desktop browser. It does not vary with the device,
     * so sites receive the same agent on every phone.
     */
    public static final String USER_AGENT_DESKTOP = "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/534.7 (KHTML, like Gecko) Chrome/7.0.517.44 Safari/534.7";
    /**
     * A fixed phone-browser agent text. Editing it changes what sites receive, but it touches no
     * stored setting, since it is a value and not a key.
     */
    public static final String USER_AGENT_IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 5_0 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko) Version/5.1 Mobile/9A334 Safari/7534.48.3";

    public static final String PREF_IMAGE_NO_TIP = "image_no_tip";

    //隐藏标题栏
    public static final String PREFERENCES_GENERAL_HIDE_TITLE_BARS = "GeneralHideTitleBars";

    // 自动搜索
    public static final String PREF_AUTO_SEARCH = "auto_search";

    public static final String PREF_ENABLE_VISUAL_INDICATOR = "enable_visual_indicator";

    public static final String PREF_SYNC_WITH_CHROME = "sync_with_chrome";

    public static final String PREF_ACCEPT_COOKIES = "accept_cookies";

    public static final String PREF_ENABLE_LIGHT_TOUCH = "enable_light_touch";

    //加载图片
    public static final String PREF_LOAD_IMAGES = "load_images";

    public static final String PREF_INVERTED = "inverted";

    public static final String PREF_INVERTED_CONTRAST = "inverted_contrast";

    public static final String PREF_NORMAL_LAYOUT = "normal_layout";

    public static final String PREF_FORCE_USERSCALABLE = "force_userscalable";

    public static final String PREFERENCES_UI_VOLUME_KEYS_BEHAVIOUR = "GeneralVolumeKeysBehaviour";

    /**
     * text_size, font_size and text_zoom are three distinct keys, so a value written under one is
     * never read through the others.
     */
    public static final String PREF_TEXT_SIZE = "text_size";

    public static final String PREF_DEFAULT_TEXT_ENCODING = "default_text_encoding";

    public static final String PREF_SEARCH_ENGINE = "search_engine";

    public static final String PREF_LANDSCAPEONLY = "landscape_only";

    /**
     * This is separate from privacy_clear_cache below: the CamelCase string and the snake_case
     * string name two different entries.
     */
    public static final String PREFERENCES_PRIVACY_CLEAR_CACHE_ON_EXIT = "PrivacyClearCacheOnExit";

    public static final String PREF_PRIVACY_CLEAR_CACHE = "privacy_clear_cache";

    public static final String PREF_PRIVACY_CLEAR_HISTORY = "privacy_clear_history";

    public static final String PREF_PRIVACY_CLEAR_COOKIES = "privacy_clear_cookies";

    public static final String PREF_PRIVACY_CLEAR_FORM_DATA = "privacy_clear_form_data";

    public static final String PREF_PRIVACY_CLEAR_PASSWORDS = "privacy_clear_passwords";

    public static final String PREF_PRIVACY_CLEAR_GEOLOCATION_ACCESS = "privacy_clear_geolocation_access";

    /**
     * The constant name lacks the PRIVACY prefix, but its string starts with privacy_clear_, like
     * the other clear keys above.
     */
    public static final String PREF_CLEAR_FIRST_PAGE_FAVORITE_SITE = "privacy_clear_first_page_favorite_site";

    //私密浏览
    public static final String PREF_INCOGNITO = "incognito";

    public static final String PREF_PLUGIN_STATE = "plugin_state";

    public static final String PREF_ENABLE_JAVASCRIPT = "enable_javascript";

    public static final String PREF_ENABLE_GEOLOCATION = "enable_geolocation";

    public static final String PREF_JAVASCRIPT_CONSOLE = "javascript_console";

    public static final String PREF_WEBSITE_SETTINGS = "website_settings";

    /**
     * This is distinct from homepage further down. Both strings exist, so code reading the home
     * page must agree on which one it uses.
     */
    public static final String PREFERENCES_GENERAL_HOME_PAGE = "GeneralHomePage";

    public static final String PREFERENCES_GENERAL_SEARCH_URL = "GeneralSearchUrl";

    public static final String PREFERENCES_GENERAL_BARS_DURATION = "GeneralBarsDuration";

    /**
     * This is also distinct from user_agent at the top: two constants, two separate entries.
     */
    public static final String PREFERENCES_BROWSER_USER_AGENT = "BrowserUserAgent";

    public static final String PREFERENCES_BROWSER_HISTORY_SIZE = "BrowserHistorySize";

    /**
     * GeneralFullScreen and fullscreen two lines down are different keys, each stored on its own.
     */
    public static final String PREFERENCES_SHOW_FULL_SCREEN = "GeneralFullScreen";

    public static final String PREF_FULLSCREEN = "fullscreen";

    /**
     * Unlike its CamelCase neighbours, this key's string is the constant's own name in capitals,
     * as with PREFERENCE_USE_WEAVE and PREFERENCE_SET_DEFAULT_BROWSER.
     */
    public static final String PREFERENCES_BROWSER_RESTORE_LAST_PAGE = "PREFERENCES_BROWSER_RESTORE_LAST_PAGE";

    /**
     * The stored strings last_paused and last_recovered are shorter than the constant names;
     * lookups go by the strings.
     */
    public static final String KEY_LAST_RUN_PAUSED = "last_paused";

    public static final String KEY_LAST_RECOVERED = "last_recovered";

    public static final String PREF_JS_ENGINE_FLAGS = "js_engine_flags";

    public static final String PREFERENCES_BOOKMARKS_SORT_MODE = "BookmarksSortMode";

    public static final String PREF_BLOCK_POPUP_WINDOWS = "block_popup_windows";

    public static final String PREF_CLIPBOARD_VALUE = "clipboard_value";

    public static final String PREF_WIDE_VIEWPORT = "wide_viewport";

    public static final String PREF_FONT_FAMILY = "font_family";

    public static final String PREF_MIN_FONT_SIZE = "min_font_size";

    public static final String PREF_LOAD_PAGE = "load_page";

    public static final String PREF_AUTOFIT_PAGES = "autofit_pages";

    public static final String PREF_RESET_PRELOGIN = "reset_prelogin";

    public static final String PREF_DOWNLOAD_DIRECTORY_SETTING = "download_directory_setting";

    public static final String PREF_AD_BLOCK = "ad_block";

    public static final String PREF_AD_SHOW_TOAST = "ad_show_toast";

    /**
     * The stored string is preload_when, which is not a form of the constant name.
     */
    public static final String PREF_DATA_PRELOAD = "preload_when";

    public static final String PREF_SAVE_FORMDATA = "save_formdata";

    public static final String PREF_ENABLE_CPU_UPLOAD_PATH = "enable_cpu_upload_path";

    public static final String PREF_HOMEPAGE = "homepage";

    public static final String PREF_FONT_SIZE = "font_size";

    public static final String PREF_TEXT_ZOOM = "text_zoom";

    public static final String PREF_DOUBLE_TAP_ZOOM = "double_tap_zoom";

    public static final String PREF_DEFAULT_ZOOM = "default_zoom";

    public static final String PREF_AUTO_ROTATE = "auto_rotate";

    public static final String PREF_SMALL_SCREEN = "small_screen";

    public static final String PREF_HOME_HISTORY = "home_history";

    public static final String PREF_HOT_WORD = "hot_word";

    public static final String PREFERENCE_USE_WEAVE = "PREFERENCE_USE_WEAVE";

    public static final String PREF_ENABLE_QUICK_CONTROLS = "enable_quick_controls";

    public static final String PREF_ENABLE_HARDWARE_ACCEL = "enable_hardware_accel";

    public static final String PREF_ENABLE_HARDWARE_ACCEL_SKIA = "enable_hardware_accel_skia";

    public static final String PREF_SHOW_SECURITY_WARNINGS = "show_security_warnings";

    public static final String PREF_REMEMBER_PASSWORDS = "remember_passwords";

    public static final String PREF_AUTOFILL_ENABLED = "autofill_enabled";

    public static final String PREF_AUTOFILL_PROFILE = "autofill_profile";

    public static final String PREF_AUTOFILL_ACTIVE_PROFILE_ID = "autofill_active_profile_id";

    public static final String PREF_ENABLE_TRACING = "enable_tracing";

    public static final String PREF_ENABLE_NAV_DUMP = "enable_nav_dump";

    /**
     * These are two numbered keys with distinct strings, so they hold separate values.
     */
    public static final String PREF_SCREEN_LOCK1 = "screen_lock1";
    public static final String PREF_SCREEN_LOCK2 = "screen_lock2";


    public static final String PREF_QUICK_BAR_TOOLS = "quick_bar_tools";

    public static final String PREF_FLAG_SHORTCUT = "flag_shortcut";

    public static final String PREF_NOTIFICATION_BAR_TOOLS = "notification_bar_tools";

    public static final String PREF_SET_ENABLE_ACCESSIBILITY = "set_enable_accessibility";

    public static final String PREF_RESET_DEFAULT_PREFERENCES = "reset_default_preferences";

    public static final String PREF_NO_LONGER_PROMPT = "no_longer_prompt";
    public static final String PREFERENCE_SET_DEFAULT_BROWSER = "PREFERENCE_SET_DEFAULT_BROWSER";

    //upgrade
    public static final String PREF_UPGRADE_URL = "upgrade_url";

    public static final String PREF_UPGRADE_FLAG = "upgrade_flag";

    //background function
    public static final String PREF_OPEN_IN_BACKGROUND = "open_in_background";

    //night mode
    public static final String PREFERENCE_SET_NIGHT_MODE = "night_mode";

    public static final String PREF_PLUGIN_HOW = "plugin_how";

}
