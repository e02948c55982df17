/*
 * Each test clears the singletons, builds a BrowserActivity in touch mode through start, and
 * drives it through its views and Drive.enter. Robolectric's WebView loads nothing, so the tests
 * call the tab's WebViewClient and WebChromeClient callbacks themselves and then check what the
 * shadow recorded (last loaded URL, reload count, history entries) and what the views show. web()
 * and loaded() always ask the controller for the current WebView, so after a tab switch they
 * follow the new tab.
 */
package com.dalretor.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalretor.browser.Drive;
import com.dalretor.browser.Singletons;
import com.dalretor.browser.adblock.AdBlocker;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's jobs, driven from its views; page events are played to the tab's clients. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Set by start; each test calls start before using it.
     */
    private BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the singletons are created again against this
        // test's application.
        Singletons.reset();
    }

    private void start(Intent intent) {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and its tab exists when start returns.
        activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    private WebView web() {
        return activity.getController().getCurrentWebView();
    }

    private String loaded() {
        // Null while the current tab has loaded nothing, as with a freshly opened tab.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main thread, so the assertions that follow
        // see its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a page's load; an icon of the given size (0: none) comes before it finishes. */
    private void pageLoads(String title, int icon) {
        WebView web = web();
        // web.getUrl() is whatever the shadow last loaded or moved to, so the events carry the
        // address that was entered.
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
        // An icon of 0 sends no onReceivedIcon; pageLoads("Early", 24) sends a 24 x 24 bitmap
        // before onPageFinished.
        if (icon > 0) {
            shadowOf(web).getWebChromeClient().onReceivedIcon(web, Bitmap.createBitmap(icon, icon, Bitmap.Config.ARGB_8888));
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String tabCount() {
        return ReflectionHelpers.getField(activity.findViewById(R.id.tab_overview), "mText");
    }

    @Test
    public void wordsSearchTheChosenEngine() {
        start(null);
        // Engine "1" is chosen before typing, and the form encoding is checked: spaces become +, &
        // becomes %26 and # becomes %23.
        BrowserSettings.getInstance().saveValue("search_engine", "1");
        Drive.enter(activity, "salt & pepper #1");
        assertEquals(BrowserSettings.getInstance().getSearchEngineSite() + "&q=salt+%26+pepper+%231", loaded());
        assertTrue(loaded().startsWith("https://www.google.com/search?"));
    }

    @Test
    public void backForwardReloadAndStop() {
        start(null);
        Drive.enter(activity, "a.example.com");
        ShadowWebView page = shadowOf(web());
        // The two pushed entries leave the second one current, so back moves to the first and
        // forward returns to the second.
        page.pushEntryToHistory("http://a.example.com");
        page.pushEntryToHistory("http://b.example.com");
        click(R.id.rl_back);
        assertEquals("http://a.example.com", web().getUrl());
        click(R.id.rl_forward);
        assertEquals("http://b.example.com", web().getUrl());

        // While the page loads the title bar's button stops it; afterwards it reloads.
        page.getWebViewClient().onPageStarted(web(), web().getUrl(), null);
        click(R.id.title_text_edit_button);
        // onPageStarted has marked the tab as loading, so this tap stops the page rather than
        // reloading it and the reload count stays at 0.
        assertEquals(0, page.getReloadInvocations());
        page.getWebViewClient().onPageFinished(web(), web().getUrl());
        click(R.id.title_text_edit_button);
        assertEquals(1, page.getReloadInvocations());

        // Back with no history left goes to the home page.
        page.setCanGoBack(false);
        click(R.id.rl_back);
        assertTrue(activity.findViewById(R.id.ll_home_page).isShown());
    }

    @Test
    public void aHomeTileOpensItsUrl() {
        start(null);
        GridView grid = (GridView) activity.findViewById(R.id.card_gridview);
        // Position 1 is the second tile; its address is the one loaded() must report.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("http://news.example.com/", loaded());
        assertFalse(activity.findViewById(R.id.ll_home_page).isShown());
    }

    @Test
    public void tabsAreOpenedSwitchedAndClosedFromTheOverview() {
        start(null);
        Drive.enter(activity, "first.example.com");
        // The tab count is read from the tab_overview view's private mText field.
        assertEquals("1", tabCount());

        click(R.id.tab_overview);
        // The overview runs as a separate activity; the intent that started it is reused to build
        // each fresh NaviScreenActivity below.
        Intent overview = shadowOf(activity).getNextStartedActivity();
        NaviScreenActivity nav = Robolectric.buildActivity(NaviScreenActivity.class, overview).setup().get();
        nav.findViewById(R.id.btn_newtab).performClick();
        assertTrue(nav.isFinishing());
        assertEquals("2", tabCount());
        // The new tab is now current and has loaded nothing, so the home page shows.
        assertNull(loaded());
        assertTrue(activity.findViewById(R.id.ll_home_page).isShown());

        nav = Robolectric.buildActivity(NaviScreenActivity.class, overview).setup().get();
        ListView list = (ListView) nav.findViewById(R.id.tab_list);
        assertEquals(2, list.getCount());
        // Row 0 is the first tab, so switching to it brings back its earlier page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("http://first.example.com", loaded());

        nav = Robolectric.buildActivity(NaviScreenActivity.class, overview).setup().get();
        list = (ListView) nav.findViewById(R.id.tab_list);
        // Closing row 0 leaves only the second tab, which has loaded nothing.
        list.getChildAt(0).findViewById(R.id.closetab).performClick();
        assertEquals("1", tabCount());
        assertNull(loaded());
    }

    @Test
    public void aPageGetsNoLocationUnaskedAndAClosedTabStopsListening() {
        start(null);
        // allowed starts true, so the assertion passes only if the callback ran and passed allow
        // as false.
        final boolean[] allowed = {true};
        shadowOf(activity.getController().getUi().getHomePage().getSearchWebView()).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("http://maps.example.com", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        // Closing the only tab opens a new one; the closed tab's WebView no longer hears locale changes.
        Intent locale = new Intent(Intent.ACTION_LOCALE_CHANGED);
        // The count of receivers for locale changes is taken before the close and compared after
        // it.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(locale).size();
        activity.getController().closeCurrentTab();
        assertEquals(listening, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(locale).size());
    }

    @Test
    public void aViewIntentsUrlLoads() {
        // The URI of a VIEW intent is loaded at start-up and the title bar shows.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("http://view.example.com/page")));
        assertEquals("http://view.example.com/page", loaded());
        assertTrue(activity.findViewById(R.id.title_text).isShown());
    }

    @Test
    public void visitedPagesGoToHistoryWithTheirIconsButNotInIncognito() {
        start(null);
        Drive.enter(activity, "seen.example.com");
        // The first page's icon comes only after onPageFinished, and its record must still end up
        // with the 16 px icon.
        pageLoads("Seen", 0);
        shadowOf(web()).getWebChromeClient().onReceivedIcon(web(),
                Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // A first visit's icon usually comes before the page finishes.
        click(R.id.rl_home);
        Drive.enter(activity, "early.example.com");
        pageLoads("Early", 24);
        // After setIncognito the third page loads as usual but must leave no record.
        BrowserSettings.getInstance().setIncognito();
        click(R.id.rl_home);
        Drive.enter(activity, "private.example.com");
        pageLoads("Private", 16);

        List<String> urls = new ArrayList<String>();
        List<Integer> icons = new ArrayList<Integer>();
        for (HistoryRecordItem item : HistoryRecordDbOperate.getInstance(activity).getAllHistoryRecords()) {
            urls.add(item.getUrl());
            icons.add(item.getFavicon() == null ? 0 : item.getFavicon().getWidth());
        }
        // Records come back newest first: the early page, then the seen one. The icon widths list
        // the same order: 24, then 16.
        assertEquals("[http://early.example.com, http://seen.example.com]", urls.toString());
        assertEquals("[24, 16]", icons.toString());
    }

    @Test
    public void aRequestToAListedHostGetsAnEmptyAnswerWhileAdBlockIsOn() throws Exception {
        start(null);
        Scanner hosts = new Scanner(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.ad_block_host));
        // The first line of the ad_block_host raw resource is taken as a host that the list
        // contains.
        final String host = hosts.nextLine();
        hosts.close();
        // Waits up to 50 x 100 ms = 5 s for AdBlocker to report the host; if it never does, the
        // assertions below fail.
        for (int i = 0; i < 50 && !AdBlocker.isAd(host); i++) {
            Thread.sleep(100);
        }
        // A GET for a script on the listed host, not for the main frame.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://" + host + "/banner.js"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        WebResourceResponse blocked = shadowOf(web()).getWebViewClient().shouldInterceptRequest(web(), request);
        // read() returning -1 at once means the answer has an empty body.
        assertEquals(-1, blocked.getData().read());
        BrowserSettings.getInstance().saveValue("ad_block", false);
        // null lets the WebView fetch the request itself; the ad_block setting takes effect at the
        // next intercepted request.
        assertNull(shadowOf(web()).getWebViewClient().shouldInterceptRequest(web(), request));
    }
}
