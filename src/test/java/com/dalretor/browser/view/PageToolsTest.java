/*
 * Runs a fully set-up BrowserActivity and plays the platform's side of each interaction by hand.
 * That means WebViewClient and WebChromeClient callbacks, touch events sent to the current
 * WebView, hit-test results for long presses and WebViewTransport messages for new windows.
 * PageShadow.load plays a page load and returns the JavaScript callback the tab left pending, and
 * open() passes it on so a test can answer with article text. Every helper ends in idle(). The
 * assertions then read the shadow WebView's counters and last loaded or evaluated script, the
 * tab's WebView list and which views are shown.
 */
package com.dalretor.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;

/** The page tools: edge swipes, the tab's history list, reading mode, ad marking, the link
 * context menu, full-screen video and a page's new window. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class PageToolsTest {

    private BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private Tab tab() {
        return activity.getController().getCurrentTab();
    }

    private WebView web() {
        return activity.getController().getCurrentWebView();
    }

    /** Runs what is due, the next frame's layout included. */
    private void idle() {
        // idleFor moves the clock 100 ms, so tasks posted with a delay up to that also run, which
        // a plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Plays a page's load in the current tab; answers the tab's question for its article. */
    private ValueCallback<String> open(String url, String title) {
        ValueCallback<String> article = PageShadow.load(activity, url, title);
        idle();
        return article;
    }

    /** The page opens a window (a dialog one or not); returns its WebView. */
    private WebView openWindow(boolean dialog) {
        // The transport belongs to the current WebView and travels in a message bound to a
        // main-looper handler, with the user-gesture flag true. After idling it holds whatever
        // WebView the chrome client put in it, or null if none.
        WebView.WebViewTransport transport = web().new WebViewTransport();
        shadowOf(web()).getWebChromeClient().onCreateWindow(web(), dialog, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        idle();
        return transport.getWebView();
    }

    /** A finger put on the page at x and moved to toX (page coordinates). */
    private void swipe(float x, float toX) {
        // All three events share time t and y 200: DOWN at x, then MOVE and UP both at toX, so the
        // move is one jump; each event is recycled after dispatch.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, (int) x},
                {MotionEvent.ACTION_MOVE, (int) toX}, {MotionEvent.ACTION_UP, (int) toX}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], step[1], 200, 0);
            web().dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    @Test
    public void edgeSwipesGoBackAndForward() {
        open("http://a.example.com/", "A");
        // Two entries give the shadow a history to step through for the back and forward swipes.
        shadowOf(web()).pushEntryToHistory("http://a.example.com/");
        shadowOf(web()).pushEntryToHistory("http://b.example.com/");
        // Swipes are measured against the width of the view container's parent; for a width of
        // 480, the back swipe runs from 5 to 360 and the forward swipe from 475 to 120.
        int width = ((View) tab().getViewContainer().getParent()).getWidth();
        swipe(5, width * 3 / 4);
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        swipe(width - 5, width / 4);
        assertEquals(1, shadowOf(web()).getGoForwardInvocations());
        // A swipe in the middle of the page is the page's; with no history left, back is home.
        swipe(width / 2, width);
        // The back counter is still 1 from the first swipe.
        assertEquals(1, shadowOf(web()).getGoBackInvocations());
        shadowOf(web()).setCanGoBack(false);
        swipe(5, width * 3 / 4);
        assertTrue(activity.findViewById(R.id.ll_home_page).isShown());
    }

    @Test
    public void historyListJumpsToThePickedPage() {
        open("http://a.example.com/", "A");
        WebView first = web();
        // The new window is shown as B, so the tab's list holds two WebViews, A and B.
        PageShadow.show(openWindow(false), "http://b.example.com/", "B");
        // The long press must be handled, and its popup lists one row per WebView in the tab.
        assertTrue(activity.findViewById(R.id.rl_back).performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_list_view);
        assertEquals(2, list.getCount());
        // Row 1 is A's; picking it makes the first WebView current again, sets the tab's list
        // position to 1 and closes the popup.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("A", ((TextView) row.findViewById(R.id.item_text_view)).getText().toString());
        list.performItemClick(row, 1, 1);
        assertSame(first, web());
        assertEquals(1, tab().getmCurrentWebListPos());
        assertFalse(popup.isShowing());
    }

    @Test
    public void historyListShowsPagesWithoutIconsAndStepsToThePickedOne() {
        open("http://a.example.com/", "A");
        // Three shadow history entries with no icon must still give three rows.
        for (String url : new String[] {"http://a.example.com/", "http://b.example.com/", "http://c.example.com/"}) {
            shadowOf(web()).pushEntryToHistory(url); // Robolectric's entries have no icon
        }
        assertTrue(activity.findViewById(R.id.rl_back).performLongClick());
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_list_view);
        assertEquals(3, list.getCount());
        // Picking position 2 steps back through goBack, called twice.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(2, shadowOf(web()).getGoBackInvocations());
    }

    @Test
    public void shownAgainTheMenuAndHistoryListKeepOneSetOfRows() {
        open("http://a.example.com/", "A");
        TabControl tabs = activity.getController().getTabControl();
        // The two popups are built directly and each is shown twice; the row counts of 1 and 12
        // must hold both times, so showing again does not append rows.
        PopupWebListView history = new PopupWebListView(activity, tabs, tab().getWebViewList(), tab());
        PopMenuView menu = new PopMenuView(activity, tabs, false);
        View anchor = activity.findViewById(R.id.rl_back);
        for (int i = 0; i < 2; i++) {
            history.showPopView(anchor);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals(1, ((ListView) popup.getContentView().findViewById(R.id.pop_list_view)).getCount());
            popup.dismiss();
            menu.showPopView(anchor);
            popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertEquals(12, ((GridView) popup.getContentView().findViewById(R.id.pop_grid_view)).getCount());
            menu.closePopupWindow();
        }
    }

    @Test
    public void readingViewShowsTheArticle() {
        // The answer is a JSON string literal: an empty one leaves the reading button hidden,
        // while article text shows it.
        open("http://plain.example.com/", "Plain").onReceiveValue("\"\"");
        assertFalse(activity.findViewById(R.id.reading_mode).isShown());
        open("http://story.example.com/", "Story").onReceiveValue("\"Once upon a time.\"");
        assertTrue(activity.findViewById(R.id.reading_mode).isShown());
        activity.findViewById(R.id.reading_mode).performClick();
        // The reading view takes its title from the page and its body from the answered text.
        assertEquals("Story", ((TextView) activity.findViewById(R.id.reading_text_title)).getText().toString());
        assertEquals("Once upon a time.",
                ((TextView) activity.findViewById(R.id.reading_text_body)).getText().toString());
        activity.onBackPressed();
        // Back removes the reading view, so its title view is no longer found.
        assertNull(activity.findViewById(R.id.reading_text_title));
    }

    @Test
    public void aCommitInMarkingModeRunsThePageFunction() {
        open("http://ads.example.com/", "Ads");
        // Marking mode raises the commit flag in Configure and swaps the normal bottom bar for the
        // ad bar.
        activity.getController().getUi().openAdSelect();
        idle();
        assertTrue(Configure.getCommitTrue(activity, false));
        assertTrue(activity.findViewById(R.id.ad_bottombar).isShown());
        assertFalse(activity.findViewById(R.id.bottombar).isShown());
        // With x and toX equal the swipe is a tap at (150, 200), y being fixed in swipe(), and
        // those coordinates reach selectElement.
        swipe(150, 150); // a tap on the page
        assertTrue(shadowOf(web()).getLastEvaluatedJavascript().startsWith("javascript:selectElement(150,200,"));
        // Commit runs commit_marked_targets(), clears the flag and brings the normal bar back.
        activity.findViewById(R.id.commit_ad).performClick();
        idle();
        assertEquals("commit_marked_targets()", shadowOf(web()).getLastEvaluatedJavascript());
        assertFalse(Configure.getCommitTrue(activity, false));
        assertTrue(activity.findViewById(R.id.bottombar).isShown());
    }

    /** A long press on the page: its context menu for what is under the finger; picks the item. */
    private void longPress(int type, String extra, int item) {
        // The shadow's hit-test result decides which items the context menu offers. The menu shows
        // as an AlertDialog whose list holds MenuItems, matched here by item id, and a missing
        // item fails the test.
        shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        assertTrue(web().showContextMenu());
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String clip() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void contextMenuActions() {
        open("http://a.example.com/", "A");
        String link = "http://link.example.com/page";
        String image = "http://img.example.com/cat.png";
        int anchor = WebView.HitTestResult.SRC_ANCHOR_TYPE;
        longPress(anchor, link, R.id.copy_link_context_menu_id);
        assertEquals(link, clip());
        longPress(anchor, link, R.id.share_link_context_menu_id);
        assertEquals(link, started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        // Saving a link or downloading an image fills the file-name field with the URL's last path
        // segment, as in page and cat.png.
        longPress(anchor, link, R.id.save_link_context_menu_id);
        assertEquals("page", DialogWidget.fileNameView.getText().toString());
        longPress(WebView.HitTestResult.IMAGE_TYPE, image, R.id.download_context_menu_id);
        assertEquals("cat.png", DialogWidget.fileNameView.getText().toString());
        longPress(anchor, link, R.id.open_context_menu_id);
        assertEquals(link, shadowOf(web()).getLastLoadedUrl());
        longPress(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, image, R.id.view_image_context_menu_id);
        assertEquals(image, shadowOf(web()).getLastLoadedUrl());
        // The new tab becomes current, so the loaded URL is read from its WebView.
        longPress(anchor, link, R.id.open_newtab_context_menu_id);
        assertEquals(2, activity.getController().getTabControl().getTabCount());
        assertEquals(link, shadowOf(web()).getLastLoadedUrl());

        int phone = WebView.HitTestResult.PHONE_TYPE;
        longPress(phone, "5551234", R.id.dial_context_menu_id);
        assertEquals("tel:5551234", started().getDataString());
        longPress(phone, "5551234", R.id.add_contact_context_menu_id);
        assertEquals("5551234", started().getStringExtra(ContactsContract.Intents.Insert.PHONE));
        longPress(phone, "5551234", R.id.copy_phone_context_menu_id);
        assertEquals("5551234", clip());
        int email = WebView.HitTestResult.EMAIL_TYPE;
        longPress(email, "me@example.com", R.id.email_context_menu_id);
        assertEquals("mailto:me@example.com", started().getDataString());
        longPress(email, "me@example.com", R.id.copy_mail_context_menu_id);
        assertEquals("me@example.com", clip());
        int geo = WebView.HitTestResult.GEO_TYPE;
        // The address goes into a geo:0,0 query with spaces encoded as '+'.
        longPress(geo, "1 Main St", R.id.map_context_menu_id);
        assertEquals("geo:0,0?q=1+Main+St", started().getDataString());
        longPress(geo, "1 Main St", R.id.copy_geo_context_menu_id);
        assertEquals("1 Main St", clip());
    }

    @Test
    public void videoGoesFullScreenAndBack() {
        open("http://video.example.com/", "Video");
        View video = new View(activity);
        final boolean[] hidden = {false};
        // The callback records when the app hides the custom view.
        shadowOf(web()).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // While shown, the video sits in the fullscreen container and the window carries
        // FLAG_FULLSCREEN; the chrome client must also supply a poster and a loading view holding
        // the progress indicator.
        ViewGroup full = (ViewGroup) activity.findViewById(R.id.browser_fullscreen_content);
        assertTrue(full.isShown());
        assertSame(full, video.getParent());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNotNull(shadowOf(web()).getWebChromeClient().getDefaultVideoPoster());
        assertNotNull(shadowOf(web()).getWebChromeClient().getVideoLoadingProgressView()
                .findViewById(R.id.progress_indicator));
        // Back ends full screen: the callback fires, the container hides, the video is detached
        // and the flag is cleared.
        activity.onBackPressed();
        assertTrue(hidden[0]);
        assertFalse(full.isShown());
        assertNull(video.getParent());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void aPagesNewWindowOpensAndCloses() {
        open("http://a.example.com/", "A");
        WebView first = web();
        // A plain window becomes the current WebView and joins the tab's list; closing it makes
        // the first WebView current again.
        WebView window = openWindow(false);
        assertSame(window, web());
        assertEquals(2, tab().getWebViewList().size());
        shadowOf(window).getWebChromeClient().onCloseWindow(window);
        assertSame(first, web());
        assertEquals(1, tab().getWebViewList().size());

        // A dialog window leaves the first WebView current and is shown itself; closing it hides
        // it and detaches its container from the screen.
        WebView dialog = openWindow(true);
        assertSame(first, web());
        assertTrue(dialog.isShown());
        shadowOf(dialog).getWebChromeClient().onCloseWindow(dialog);
        assertFalse(dialog.isShown());
        assertNull(((View) dialog.getParent()).getParent());
    }
}
