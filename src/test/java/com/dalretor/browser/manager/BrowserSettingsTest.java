/*
 * Checks BrowserSettings against the application's default shared preferences: the default values,
 * three toggles that flip on each call, the reset back to defaults, and the search engine and user
 * agent taken from saved values. assertDefaults is the shared check, run both before any change
 * and after the reset.
 */
package com.dalretor.browser.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.qk.search.browser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store the application readies: defaults, toggles, the reset, engine and user agent. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The settings singleton is taken when the test object is built, so every test uses the
     * instance already readied for the application.
     */
    private final BrowserSettings settings = BrowserSettings.getInstance();

    private void assertDefaults() {
        assertFalse(settings.nightMode() || settings.getIncognito() || settings.loadImages(null)
                || settings.notificationBarTools());
        assertTrue(settings.adBlock() && settings.showBlockToast() && settings.autoSearch()
                && settings.displayHotWord() && settings.displayHomeHisroty() && settings.saveFormdata()
                && settings.rememberPasswords() && settings.acceptCookies() && settings.allowScreenRotate()
                && settings.getQuickBarValue());
        // The user agent reads as its label, while font size and engine read as stored index
        // strings.
        assertEquals("Android", settings.getUserAgent());
        assertEquals("1", settings.getFontSize());
        assertEquals("3", settings.getSearchEngine());
    }

    @Test
    public void defaultsAndTogglesLiveInTheDefaultPreferences() {
        assertDefaults();
        // Each setter flips its toggle instead of setting it to true, so the second round of calls
        // below turns all three off again.
        settings.setNightMode();
        settings.setIncognito();
        settings.setLoadImageMode();
        assertTrue(settings.nightMode() && settings.getIncognito() && settings.loadImages(null));
        // The night mode flag is written to the default shared preferences under night_mode.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("night_mode", false));
        settings.setNightMode();
        settings.setIncognito();
        settings.setLoadImageMode();
        assertFalse(settings.nightMode() || settings.getIncognito() || settings.loadImages(null));
    }

    @Test
    public void resetRestoresTheDefaultsAndKeepsOtherData() {
        // Hot word data is kept through Configure, and the reset must leave it as it was.
        Configure.setHotWordData(context, "[]");
        settings.setNightMode();
        settings.setIncognito();
        settings.setLoadImageMode();
        settings.saveValue("user_agent", "Desktop");
        settings.saveValue("font_size", "2");
        settings.saveValue("search_engine", "0");
        for (String key : new String[] {"ad_block", "ad_show_toast", "auto_search", "hot_word", "home_history",
                "save_formdata", "remember_passwords", "accept_cookies", "auto_rotate", "quick_bar_tools"}) {
            settings.saveValue(key, false);
        }
        settings.saveValue("notification_bar_tools", true);

        // Both reset calls are made, settingReset first, before the defaults are checked again.
        settings.settingReset();
        settings.resetDefaultPreferences();
        assertDefaults();
        assertEquals("[]", Configure.getHotWordData(context));
    }

    @Test
    public void engineSiteFollowsTheSavedIndexAndUserAgentKeepsTheLabel() {
        String[] engines = context.getResources().getStringArray(R.array.search_engine_values);
        // There are five engines; index i selects engines[i], and that name in lower case must
        // appear in the search site's host.
        assertEquals(5, engines.length);
        for (int i = 0; i < engines.length; i++) {
            settings.saveValue("search_engine", String.valueOf(i));
            // The term is appended with & rather than ?, so the engine site must already end
            // inside a query string.
            Uri search = Uri.parse(settings.getSearchEngineSite() + "&q=" + "red fox");
            assertTrue(search.getHost().contains(engines[i].toLowerCase()));
            assertEquals("red fox", search.getQueryParameter("q"));
        }

        String[] agents = context.getResources().getStringArray(R.array.user_agent_values);
        // The third entry of user_agent_values is saved, and getUserAgent returns iPhone for it.
        settings.saveValue("user_agent", agents[2]);
        assertEquals("iPhone", settings.getUserAgent());
    }
}
