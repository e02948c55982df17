package com.dalretor.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.qk.search.browser.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/**
 * The README's start command: starts the browser with the stand-in server answering, enters the
 * address or words given as -Durl=... in the title bar as a user would, and prints what the main
 * screen shows (and the title bar's toast, if it shows one).
 * Robolectric's WebView fetches nothing, so the page events a load makes are played to the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartBrowserTest {

    @Test
    public void startShowsTheHomePageAndLoadsTheTypedUrl() throws Exception {
        Singletons.reset();
        try (StandInProxy proxy = new StandInProxy(new File("stubs/standin/data"))) {
            // Touch mode, as on a phone: the search field gets no focus until tapped.
            ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
            BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
            // Give the home data and news requests time to be answered.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            GridView grid = (GridView) activity.findViewById(R.id.card_gridview);
            StringBuilder tiles = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                tiles.append(i == 0 ? "" : ", ").append(((HomeGridItem) grid.getAdapter().getItem(i)).getLabel());
            }
            assertEquals(View.VISIBLE, activity.findViewById(R.id.search_edit_text).getVisibility());
            assertTrue(activity.findViewById(R.id.bottombar).isShown());
            assertTrue(grid.isShown());
            assertEquals(9, grid.getAdapter().getCount());

            String url = System.getProperty("url", "http://www.example.com/");
            Drive.enter(activity, url);
            WebView web = activity.getController().getCurrentWebView();
            String loaded = shadowOf(web).getLastLoadedUrl();
            if (loaded != null) {
                shadowOf(web).getWebViewClient().onPageStarted(web, loaded, null);
                shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
            }
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = (TextView) activity.findViewById(R.id.title_text);

            System.out.println("Title bar: " + title.getText()
                    + (title.isShown() ? "" : " (hidden)"));
            System.out.println("Tabs: " + ReflectionHelpers.getField(activity.findViewById(R.id.tab_overview), "mText"));
            System.out.println("Page loaded in the current tab: " + loaded);
            System.out.println("Home tiles: " + tiles);
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null) {
                System.out.println("Toast: " + toast);
            }

            if (url.isEmpty()) {
                // An empty entry loads nothing; the title bar says so.
                assertNull(loaded);
                assertEquals(activity.getString(R.string.input_null), toast);
                return;
            }
            // Words search the chosen engine, as the title bar makes it; an address loads as checkUrl makes it.
            assertEquals(UrlStrUtil.isSearch(url)
                    ? BrowserSettings.getInstance().getSearchUrl(url) : UrlStrUtil.checkUrl(url), loaded);
            assertTrue(title.isShown());
            assertEquals(loaded, title.getText().toString());
            // The page's title replaces the address once the page reports it.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Example page");
            assertEquals("Example page", title.getText().toString());
        }
    }
}
