/*
 * setUp clears the singletons, builds a BrowserActivity and opens SettingDetailActivity from it.
 * Tests tap rows and then check the popup or dialog the row shows, or open the activity the row
 * started through tap or open, since Robolectric only records started intents. Tests that need the
 * network call startServer, which runs StandInServer behind StandInProxy; tearDown closes the
 * proxy. Server answers arrive off the main thread, so those tests poll with waitFor. The checks
 * cover both the value BrowserSettings saved and its effect on the current WebView's settings,
 * CookieManager or the views.
 */
package com.dalretor.browser.activity;

import static com.dalretor.browser.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewDatabase;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalretor.browser.Drive;
import com.dalretor.browser.Singletons;
import com.dalretor.browser.StandInProxy;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.PreferenceKeys;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.widget.DialogRecruit;
import com.qk.search.browser.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The settings screen and the screens it opens, driven from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The browser whose current WebView the settings are applied to.
     */
    private BrowserActivity browser;
    /**
     * Reassigned by tests that open the settings screen again.
     */
    private Activity settings;
    /**
     * Stays null unless a test calls startServer, and tearDown closes it only then.
     */
    private StandInProxy proxy;
    /**
     * The server of the current proxy, kept so tests can read the feedback it received or stop it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        settings = open(new Intent(browser, SettingDetailActivity.class));
    }

    @After
    public void tearDown() {
        if (proxy != null) {
            proxy.close();
        }
    }

    private void startServer(File data) throws Exception {
        // The earlier proxy is closed first so that the new StandInProxy records the original
        // proxy properties; otherwise it would save the old server's port, and close() would put
        // that port back.
        if (proxy != null) {
            proxy.close();
        }
        proxy = new StandInProxy(data);
        server = proxy.server;
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component, so the intent must be explicit;
        // getComponent() is null for an implicit one. The cast is unchecked because Class.forName
        // returns Class<?>.
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Taps a row of the settings screen and opens the screen it starts. */
    private Activity tap(int row) throws Exception {
        click(settings, row);
        // getNextStartedActivity removes the intent it returns, so two taps in a row open two
        // different screens.
        return open(shadowOf(settings).getNextStartedActivity());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void ok() {
        // Confirms the most recent dialog through its ok button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row, then a choice in the popup it shows; returns the value the row shows. */
    private String choose(int row, int choice, int value) {
        click(settings, row);
        // The choice is tapped without idling afterwards, so the value row must already show the
        // new text when the tap returns.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        return ((TextView) settings.findViewById(value)).getText().toString();
    }

    private WebSettings page() {
        return browser.getController().getCurrentWebView().getSettings();
    }

    @Test
    public void eachPopupSavesShowsAndAppliesItsChoice() throws Exception {
        BrowserSettings s = BrowserSettings.getInstance();
        // The second choice (text_view2) is saved as "1".
        assertEquals("Google", choose(R.id.rl_setting_engine, R.id.text_view2, R.id.setting_engine_value));
        assertEquals("1", s.getSearchEngine());
        // Idling runs the posted work, so the home page's search WebView has had the new engine's
        // script evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(browser.getController().getUi().getHomePage().getSearchWebView())
                .getLastEvaluatedJavascript().contains("https://www.google.com/search?ie=UTF-8"));
        Drive.enter(browser, "weather");
        // The typed word is appended to the engine's site as &q=weather.
        assertEquals("https://www.google.com/search?ie=UTF-8&q=weather",
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());

        assertEquals("Desktop", choose(R.id.rl_setting_user_agent, R.id.text_view2, R.id.setting_user_agent_value));
        assertEquals("Desktop", s.getUserAgent());
        // The choice is applied at once to the user agent of the WebView that is already open.
        assertEquals(PreferenceKeys.USER_AGENT_DESKTOP, page().getUserAgentString());

        assertEquals("Large", choose(R.id.rl_setting_fontsize, R.id.text_view3, R.id.setting_fontsize_value));
        assertEquals("2", s.getFontSize());
        // Font size "2" shows as 125 percent text zoom.
        assertEquals(125, page().getTextZoom());
    }

    @Test
    public void aSwitchIsSavedAndApplied() throws Exception {
        // A page is entered first so that page() reads that tab's WebView settings.
        Drive.enter(browser, "www.example.com");
        // One tap turns the switch from its default on to off, both in BrowserSettings and in
        // CookieManager.
        click(settings, R.id.enable_cookies);
        assertFalse(BrowserSettings.getInstance().acceptCookies());
        assertFalse(CookieManager.getInstance().acceptCookie());
        click(settings, R.id.enable_form_data);
        assertFalse(page().getSaveFormData());
    }

    @Test
    public void resetRestoresTheDefaultsAndTheSwitchesShowThem() throws Exception {
        Drive.enter(browser, "www.example.com");
        // The third user agent choice (text_view3) is picked so the reset has something to undo;
        // after the reset the row shows the default again.
        choose(R.id.rl_setting_user_agent, R.id.text_view3, R.id.setting_user_agent_value);
        click(settings, R.id.enable_cookies);
        click(settings, R.id.btn_hot_word);
        click(settings, R.id.reset_default);
        ok();
        // Confirming the reset closes the settings screen, so a new instance is opened to read the
        // restored values.
        assertTrue(settings.isFinishing());
        Activity again = open(new Intent(browser, SettingDetailActivity.class));
        assertTrue(((CompoundButton) again.findViewById(R.id.enable_cookies)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.btn_hot_word)).isChecked());
        assertEquals("Android", ((TextView) again.findViewById(R.id.setting_user_agent_value)).getText().toString());
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void aUrlRowOpensItsPageInTheBrowserAndTheRecruitRowItsDialog() throws Exception {
        click(settings, R.id.rl_setting_recruit);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogRecruit);

        Intent request = new Intent(browser, SettingDetailActivity.class);
        // Started for a result with ACTIVITY_CLICK; receiveResult below hands the settings
        // screen's result code and intent back to the browser as the framework would.
        browser.startActivityForResult(request, SettingDetailActivity.ACTIVITY_CLICK);
        settings = open(request);
        click(settings, R.id.rl_setting_facebook);
        assertTrue(settings.isFinishing());
        shadowOf(browser).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        assertEquals(SettingDetailActivity.FACEBOOK_URL,
                shadowOf(browser.getController().getCurrentWebView()).getLastLoadedUrl());
    }

    @Test
    public void clearingHistoryCookiesAndCache() throws Exception {
        HistoryRecordDbOperate history = HistoryRecordDbOperate.getInstance(browser);
        history.addHistoryRecord("Example", "http://www.example.com/");
        CookieManager.getInstance().setCookie("http://www.example.com/", "a=1");
        // A file under the WebView HTTP cache folder inside the app's cache dir, whose removal
        // shows that the cache was cleared.
        File cached = new File(browser.getCacheDir(), "WebView/Default/HTTP Cache/page");
        cached.getParentFile().mkdirs();
        cached.createNewFile();

        Activity privacy = tap(R.id.rl_setting_clear_history);
        click(privacy, R.id.clear_all);
        click(privacy, R.id.clear_data_btn);
        ok();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Clearing finishes after the toast appears, so the test polls for up to 5 s until
        // history, cookies, the cache file and form data are all gone.
        waitFor(() -> history.getAllHistoryRecords().isEmpty() && !CookieManager.getInstance().hasCookies()
                && !cached.exists() && shadowOf(WebViewDatabase.getInstance(browser)).wasClearFormDataCalled());

        // Left with the boxes ticked and come back: the boxes stay ticked and clearing clears all.
        history.addHistoryRecord("Again", "http://again.example.com/");
        click(privacy, R.id.clear_all);
        // A pause and resume between ticking and clearing check that the ticked boxes survive.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(privacy);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(privacy);
        click(privacy, R.id.clear_data_btn);
        ok();
        waitFor(() -> history.getAllHistoryRecords().isEmpty());
    }

    @Test
    public void defaultBrowserGuide() throws Exception {
        // Another browser answers http links as well, and none is the default: the chooser answers.
        IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
        http.addCategory(Intent.CATEGORY_DEFAULT);
        http.addCategory(Intent.CATEGORY_BROWSABLE);
        http.addDataScheme("http");
        ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(browser.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(browser.getPackageManager()).addIntentFilterForActivity(other, http);
        // With a second http handler and the chooser on, no app resolves as the default browser.
        shadowOf(browser.getPackageManager()).setShouldShowActivityChooser(true);

        settings = open(new Intent(browser, SettingDetailActivity.class));
        CompoundButton toggle = (CompoundButton) settings.findViewById(R.id.set_as_default_browser);
        assertFalse(toggle.isChecked());
        Activity guide = tap(R.id.set_as_default_browser);
        // Tapping the row opens the guide without ticking the switch.
        assertFalse(toggle.isChecked());
        TextView button = (TextView) guide.findViewById(R.id.set_default_browser);
        assertEquals(guide.getString(R.string.begin_to_set_default_browser), button.getText().toString());
        button.performClick();
        Intent view = shadowOf(guide).getNextStartedActivity();
        // The start button opens the guide page at this address.
        assertEquals("http://default-browser.example:888/set_browser_to_default/page_cn.html", view.getDataString());

        // The other browser became the default: the guide offers to clear it in its app details.
        browser.getPackageManager().addPreferredActivity(http, IntentFilter.MATCH_CATEGORY_SCHEME, null, other);
        guide = open(new Intent(browser, SettingDefaultBrowserActivity.class));
        button = (TextView) guide.findViewById(R.id.set_default_browser);
        assertEquals(guide.getString(R.string.clear_default_browser_set), button.getText().toString());
        button.performClick();
        Intent details = shadowOf(guide).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is opened for the other app's package.
        assertEquals("package:com.example.other", details.getDataString());
    }

    @Test
    public void aboutDownloadsTheUpdateAndOffersToInstallIt() throws Exception {
        // Each test has its own temporary folder; the server offers update/browser-2.apk from it.
        File data = Files.createTempDirectory("standin").toFile();
        new File(data, "update").mkdirs();
        // Any APK will do: the app's own resource package.
        Files.copy(Paths.get("target/resources.ap_"), new File(data, "update/browser-2.apk").toPath());
        startServer(data);
        // The download folder is created before the download writes into it.
        new File(FileUtil.getDownloadFolder()).mkdirs();

        Activity about = tap(R.id.rl_setting_about);
        assertEquals("Version: 1.0", ((TextView) about.findViewById(R.id.version_text)).getText().toString());
        click(about, R.id.check);
        // Polls until the application has started an activity, which is the install intent.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(FileUtil.getDownloadFolder(), "browser-2.apk").exists());
        // The progress dialog is closed once the download is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutSaysTheVersionIsNewestWhenThereIsNoUpdate() throws Exception {
        Activity about = tap(R.id.rl_setting_about);
        // Offline: the progress dialog closes again.
        ConnectivityManager cm = browser.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the app offline for the next check.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(about, R.id.check);
        // The first dialog shown in this test is the progress dialog of the offline check.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // Restores the network saved above before the online check.
        shadowOf(cm).setActiveNetworkInfo(net);
        // The server holds only the installed version (1): no update.
        File data = Files.createTempDirectory("standin").toFile();
        new File(data, "update").mkdirs();
        Files.write(new File(data, "update/browser-1.apk").toPath(), new byte[] {1});
        startServer(data);
        click(about, R.id.check);
        // Polls until the toast says the installed version is the newest.
        waitFor(() -> "You have the latest version".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void feedbackIsSentAndRefusedWhenEmpty() throws Exception {
        startServer(new File("stubs/standin/data"));
        Activity feedback = tap(R.id.rl_setting_feedback);
        // With both fields empty a toast refuses the send and the server receives nothing.
        click(feedback, R.id.commit);
        assertEquals("Please type something first", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedback().isEmpty());

        ((TextView) feedback.findViewById(R.id.text_advice)).setText("Faster tabs");
        ((TextView) feedback.findViewById(R.id.text_contact)).setText("me@mail.example");
        // With the server down the send fails: the screen says so and stays.
        server.stop();
        click(feedback, R.id.commit);
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        // startServer closes the old proxy and starts a new server on a new port.
        startServer(new File("stubs/standin/data"));
        click(feedback, R.id.commit);
        waitFor(feedback::isFinishing);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // The body starts with the form-encoded advice and contact, and more fields follow; the
        // message argument shows the whole body if the check fails.
        assertTrue(server.feedback().get(0), server.feedback().get(0).startsWith("advise=Faster tabs&contact=me@mail.example&"));
    }

    @Test
    public void theEmailRowWritesToTheFeedbackAddress() throws Exception {
        // The row starts a SENDTO intent with a mailto URI for the feedback address.
        click(settings, R.id.rl_setting_feedface);
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }
}
