/*
 * Drives a fully set-up BrowserActivity through the popup opened by its more button and checks
 * each entry's visible effect: started intents and request codes, toasts, WebView settings, stored
 * rows, orientation and theme colours. Every test resets singletons and builds the activity anew
 * in touch mode. pick() finds an entry by its label string id, clicks it and runs the main looper,
 * so the effects of the click are in place before the assertions. Activities launched for a result
 * are built separately, and their results are handed back through receiveResult.
 */
package com.dalretor.browser.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ViewSwitcher;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.activity.SettingDetailActivity;
import com.dalretor.browser.activity.TabActivity;
import com.dalretor.browser.controller.DataController;
import com.dalretor.browser.download.DownloadList;
import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.nightmode.ThemeController;
import com.dalretor.browser.nightmode.ThemeListener;
import com.dalretor.browser.nightmode.ThemeManager;
import com.dalretor.browser.providers.BookmarkEditActivity;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.providers.OfflinesDbOperate;
import com.qk.search.browser.R;

import java.lang.ref.WeakReference;
import java.security.Permission;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The more menu's entries, picked from the menu the title bar's more button opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class MoreMenuTest {

    private BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // Touch mode is set before the activity is built, so its views are in touch mode from
        // setup on.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private WebView web() {
        return activity.getController().getCurrentWebView();
    }

    private void idle() {
        // Runs the tasks already due on the paused main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a page in the current tab and plays its load events. */
    private void open(String url, String title) {
        PageShadow.load(activity, url, title);
        idle();
    }

    /** Opens the more menu and picks the entry labelled with the string. */
    private void pick(int label) {
        activity.findViewById(R.id.more_menu).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Entries may sit in the grid or in the list, and each is matched on its label id; after
        // the click the popup must have closed. A label found in neither ends the test with the
        // label's text.
        for (int id : new int[] {R.id.pop_grid_view, R.id.pop_list_view}) {
            AdapterView<?> list = (AdapterView<?>) popup.getContentView().findViewById(id);
            for (int i = 0; i < list.getCount(); i++) {
                if (((PopMenuView.PopModle) list.getItemAtPosition(i)).getmPopText() == label) {
                    // A fresh row view is built for position i, and i serves as both position and
                    // id.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    idle();
                    assertFalse(popup.isShowing());
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + activity.getString(label));
    }

    private Intent started() {
        // The shadow consumes the intent it returns, so each started intent is read once.
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent startedForResult(int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    @Test
    public void pageEntries() throws Exception {
        open("http://a.example.com/", "Page A");
        pick(R.string.add_bookmark);
        // Adding a bookmark launches the edit form for result with request code 6, as a new
        // bookmark (id -1) holding the page's title and URL.
        Intent edit = startedForResult(6);
        assertEquals(-1L, edit.getLongExtra("EXTRA_ID_BOOKMARK_ID", 0));
        assertEquals("Page A", edit.getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
        assertEquals("http://a.example.com/", edit.getStringExtra("EXTRA_ID_BOOKMARK_URL"));
        // Saved as a home tile, the page shows on the grid once the main screen is back.
        BookmarkEditActivity form = Robolectric.buildActivity(BookmarkEditActivity.class, edit).setup().get();
        // Ticking the home option then OK sets the form's result code, which is fed back with no
        // data intent.
        form.findViewById(R.id.layout_bookmark_home).performClick();
        form.findViewById(R.id.ok).performClick();
        shadowOf(activity).receiveResult(edit, shadowOf(form).getResultCode(), null);
        idle();
        AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.card_gridview);
        // The saved tile is expected at the second-to-last grid position.
        assertEquals("Page A", ((HomeGridItem) grid.getItemAtPosition(grid.getCount() - 2)).getLabel());

        pick(R.string.share);
        // The share intent wraps the real one under EXTRA_INTENT, as a chooser does; the URL is in
        // that inner intent's EXTRA_TEXT.
        assertEquals("http://a.example.com/",
                started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        pick(R.string.send_desk);
        // Sending to the desktop pins a launcher shortcut labelled with the page title.
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        assertEquals("Page A", shortcuts.getPinnedShortcuts().get(0).getShortLabel());

        // The window gets the focus back when the menu closes (Robolectric sends no such event).
        pick(R.string.pop_horizontal_screen);
        activity.onWindowFocusChanged(true);
        assertEquals("Landscape on", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        pick(R.string.pop_horizontal_screen);
        activity.onWindowFocusChanged(true);
        assertEquals("Landscape off", ShadowToast.getTextOfLatestToast());
        // Once turned off, any orientation but landscape passes.
        assertFalse(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == activity.getRequestedOrientation());

        // The entry's label follows the current image setting, so the value is read first and the
        // test passes from either start; the toast is the label plus " on".
        boolean images = web().getSettings().getLoadsImagesAutomatically();
        pick(images ? R.string.text_only : R.string.image_enable);
        assertEquals(!images, web().getSettings().getLoadsImagesAutomatically());
        assertEquals(activity.getString(images ? R.string.text_only : R.string.image_enable) + " on",
                ShadowToast.getTextOfLatestToast());

        // Offline: the dialog's accept opens the saved pages, its cancel saves this page.
        pick(R.string.offline);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_accept).performClick();
        // The list screen is started with request code 5 and EXTRA_OPEN_OUTLINE set.
        assertTrue(startedForResult(5).getBooleanExtra(TabActivity.EXTRA_OPEN_OUTLINE, false));
        pick(R.string.offline);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // Cancel makes the page evaluate a javascript: URL calling HtmlViewer.showHTML. The test
        // then calls the registered bridge's showHTML itself, by reflection, with title, HTML and
        // charset, and idles so the save finishes and its toast shows.
        assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith("javascript:window.HtmlViewer.showHTML("));
        Object bridge = shadowOf(web()).getJavascriptInterface("HtmlViewer");
        bridge.getClass().getMethod("showHTML", String.class, String.class, String.class)
                .invoke(bridge, "Page A", "<body>A</body>", "UTF-8");
        idle();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("http://a.example.com/",
                OfflinesDbOperate.getInstance(activity).getAllOutlines().get(0).getUrl());
    }

    @Test
    public void listsAndScreens() {
        // On the home page the page entries refuse; offline opens the saved pages at once.
        pick(R.string.add_bookmark);
        assertEquals(activity.getString(R.string.not_home_page_can), ShadowToast.getTextOfLatestToast());
        pick(R.string.offline);
        assertTrue(startedForResult(5).getBooleanExtra(TabActivity.EXTRA_OPEN_OUTLINE, false));
        pick(R.string.bookmark);
        assertTrue(startedForResult(5).getBooleanExtra(TabActivity.EXTRA_OPEN_BOOKMARK, false));
        // A search word is stored before history is opened, so the list has a search row to pick.
        DataController.getInstance(activity).addSearchHistory("otter webcam");
        pick(R.string.history);
        Intent history = startedForResult(5);
        assertTrue(history.getBooleanExtra(TabActivity.EXTRA_OPEN_HISTORY, false));
        // A search row picked in the list hands back its words: they are searched, not loaded.
        TabActivity list = Robolectric.buildActivity(TabActivity.class, history).setup().get();
        idle();
        ListView rows = (ListView) list.findViewById(R.id.history_listview);
        // The row at position 1 is clicked, then the list's own result code and intent are fed
        // back as the answer to the history request.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        shadowOf(activity).receiveResult(history, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The words come back searched: the engine site plus "&q=" and the words, with the space
        // encoded as '+'.
        assertEquals(BrowserSettings.getInstance().getSearchEngineSite() + "&q=otter+webcam",
                shadowOf(web()).getLastLoadedUrl());
        // A result carrying EXTRA_OPEN_URL is loaded as it is.
        shadowOf(activity).receiveResult(history, Activity.RESULT_OK,
                new Intent().putExtra(TabActivity.EXTRA_OPEN_URL, "http://b.example.com/"));
        assertEquals("http://b.example.com/", shadowOf(web()).getLastLoadedUrl());
        pick(R.string.settings);
        assertEquals(SettingDetailActivity.class.getName(),
                startedForResult(SettingDetailActivity.ACTIVITY_CLICK).getComponent().getClassName());
        pick(R.string.download);
        // Downloads are started plainly, not for a result.
        assertEquals(DownloadList.class.getName(), started().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("removal")
    public void exitEndsTheProcess() {
        // Stays -1 unless exit is attempted.
        final int[] status = {-1};
        // The installed manager allows every permission check and turns System.exit into a
        // recorded code plus a SecurityException. The exception leaves pick() and is swallowed,
        // and the finally block removes the manager for later tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            pick(R.string.exit);
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // Exit must ask for status 0.
        assertEquals(0, status[0]);
    }

    @Test
    public void incognitoKeepsNoHistory() {
        // The first pick turns incognito on, so the private page's load adds no history row; the
        // second pick exits it before the public page loads.
        pick(R.string.lncognito);
        assertEquals("Incognito on", ShadowToast.getTextOfLatestToast());
        open("http://private.example.com/", "Private");
        pick(R.string.lncognito);
        assertEquals("Incognito Exit", ShadowToast.getTextOfLatestToast());
        open("http://public.example.com/", "Public");
        List<HistoryRecordItem> history = HistoryRecordDbOperate.getInstance(activity).getAllHistoryRecords();
        assertEquals(1, history.size());
        assertEquals("http://public.example.com/", history.get(0).getUrl());
    }

    @Test
    public void aViewItsScreenLetGoIsNotKeptForNightMode() throws Exception {
        ThemeListener listener = mode -> { };
        View view = new View(activity);
        // The view is registered together with a listener; once that listener is removed from
        // ThemeController, nothing reachable may still hold the view.
        ThemeManager.getInstance(activity).addView(view, listener);
        ThemeController.getInstance().removeModeChangeListener(listener);
        WeakReference<View> kept = new WeakReference<View>(view);
        // Dropping the test's own reference leaves the weak reference as the only path to the
        // view, so it clears once a collection reclaims it; up to 20 rounds of gc with a 10 ms
        // pause give that a chance.
        view = null;
        for (int i = 0; i < 20 && kept.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(kept.get());
    }

    /** Robolectric's ViewSwitcher shows its next view unanimated: the sun or moon is played here. */
    private void themeSwitched() {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.main_content);
        // The switcher is the last child of main_content.
        Animation in = ((ViewSwitcher) content.getChildAt(content.getChildCount() - 1)).getInAnimation();
        // Asking for the transformation at 0 and again at 1000 ms runs the in animation from its
        // start to a second later, so work tied to its progress runs without a frame clock.
        in.getTransformation(0, new Transformation());
        in.getTransformation(1000, new Transformation());
    }

    @Test
    public void nightModeRestylesTheScreen() {
        View bottomBar = activity.findViewById(R.id.bottombar);
        // The bar's day colour is sampled before switching; night mode must change it, and
        // switching back must restore it exactly.
        int day = ((ColorDrawable) bottomBar.getBackground()).getColor();
        // The entry labelled day_mode turns night mode on, and the one labelled night_mode turns
        // it off.
        pick(R.string.day_mode);
        themeSwitched();
        assertTrue(BrowserSettings.getInstance().nightMode());
        assertFalse(day == ((ColorDrawable) bottomBar.getBackground()).getColor());
        pick(R.string.night_mode);
        themeSwitched();
        assertFalse(BrowserSettings.getInstance().nightMode());
        assertEquals(day, ((ColorDrawable) bottomBar.getBackground()).getColor());
    }
}
