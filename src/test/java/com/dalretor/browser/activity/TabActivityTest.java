/*
 * Robolectric tests drive TabActivity's three workspace screens (offline pages at child 0,
 * bookmarks at 1, history at 2) and the bookmark and history edit forms, checking both the views
 * and the database rows behind them. Each test seeds rows through the database singletons fetched
 * in setUp, then starts the activity with open(), whose intent extra picks the first screen.
 * Helpers find views by screen index, simulate taps, long presses and dialog confirmations, and
 * drain the main looper after each action so posted work lands before an assertion runs. Results
 * are read back from the finishing activity's result intent or straight from the database.
 */
package com.dalretor.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.homepage.HomeGridPage;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.providers.BookmarkEditActivity;
import com.dalretor.browser.providers.BookmarkItem;
import com.dalretor.browser.providers.BookmarksDbOperate;
import com.dalretor.browser.providers.DatabaseHelper;
import com.dalretor.browser.providers.HistoryEditActivity;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.providers.HistoryRecordLayout;
import com.dalretor.browser.providers.OfflineLayout;
import com.dalretor.browser.providers.OfflinesDbOperate;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.view.TabPageIndicator;
import com.dalretor.browser.view.WorkSpace;
import com.qk.search.browser.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The offline, bookmark and history screens of TabActivity and their two forms. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    /**
     * The Robolectric application, which is also the context the database singletons are built
     * from.
     */
    private Context context;
    /**
     * Shared by seeding and checking; fetched again in every setUp after the reset, so one test's
     * rows do not leak into the next.
     */
    private BookmarksDbOperate bookmarks;
    private HistoryRecordDbOperate history;
    private OfflinesDbOperate offline;
    /**
     * Kept so a test can destroy the activity; each open() call replaces it.
     */
    private ActivityController<TabActivity> controller;
    /**
     * The activity from the latest open(); screen, click and resultUrl all read this field, so
     * they act on the most recent activity only.
     */
    private TabActivity tab;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the getInstance calls, or the helpers below would reuse the
        // previous test's instances.
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        bookmarks = BookmarksDbOperate.getInstance(context);
        history = HistoryRecordDbOperate.getInstance(context);
        offline = OfflinesDbOperate.getInstance(context);
    }

    /**
     * Runs the tasks already queued on the main looper, so posted list loads, dialogs and toasts
     * happen before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts TabActivity with the extra ActivityUtility's openOutline/openBookmark/openHistory give. */
    private TabActivity open(String extra) {
        // The extra's name is the key and its value is true, as the activity reads it as a flag.
        Intent intent = new Intent(context, TabActivity.class).putExtra(extra, true);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and measurable.
        controller = Robolectric.buildActivity(TabActivity.class, intent).setup();
        tab = controller.get();
        idle();
        return tab;
    }

    /**
     * Screen indexes follow the workspace's child order: 0 offline, 1 bookmarks, 2 history.
     */
    private View screen(int index) {
        return ((WorkSpace) tab.findViewById(R.id.workspace)).getChildAt(index);
    }

    private ListView list(int screen, int id) {
        // Idling first lets a pending reload rebind the list before the caller reads its rows.
        idle();
        return (ListView) screen(screen).findViewById(id);
    }

    private static void tap(ListView list, int position) {
        // The position picks a visible child, so it matches the adapter position only while the
        // list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses a row past the long-press timeout. */
    private static void longPress(ListView list, int position) {
        // The touch goes to the vertical middle of the row, 10 px from its left edge.
        View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Advancing the clock 1000 ms passes the platform's long-press timeout while the finger is
        // still down, so the long click fires before the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The up event reuses the down time so the list treats both events as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        idle();
    }

    private void click(int screen, int id) {
        screen(screen).findViewById(id).performClick();
        idle();
    }

    /** Presses ok in the confirm dialog. */
    private static void confirm() {
        // Relies on the latest dialog's layout having an ok button; both confirm dialogs used here
        // do.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idle();
    }

    /** Waits for a clearer thread to post its success toast. */
    private static void awaitToast() throws InterruptedException {
        String success = RuntimeEnvironment.getApplication().getString(R.string.success);
        // Polls up to 250 times at 20 ms, about five seconds, idling each round so the toast the
        // worker thread posts to the main looper gets shown.
        for (int i = 0; i < 250 && !success.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails if the success toast never appeared within the wait.
        assertEquals(success, ShadowToast.getTextOfLatestToast());
    }

    private String resultUrl(String key) {
        // The activity must already be finishing with RESULT_OK before the URL extra is read.
        assertTrue(tab.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tab).getResultCode());
        return shadowOf(tab).getResultIntent().getStringExtra(key);
    }

    private List<String> bookmarkUrls() {
        List<String> urls = new ArrayList<String>();
        for (BookmarkItem item : bookmarks.getAllBookmarks()) {
            urls.add(item.getUrl());
        }
        return urls;
    }

    private void addBookmarks(int count) {
        for (int i = 0; i < count; i++) {
            bookmarks.setAsBookmark(-1, "Site " + i, "http://site" + i + ".example/", true);
        }
    }

    @Test
    public void opensOnTheNamedScreenTabsSwitchAndDestroyReleasesReceivers() {
        open(TabActivity.EXTRA_OPEN_HISTORY);
        WorkSpace workspace = (WorkSpace) tab.findViewById(R.id.workspace);
        TabPageIndicator tabs = (TabPageIndicator) tab.findViewById(R.id.indicator);
        // Three screens exist, and the history extra selects index 2.
        assertEquals(3, workspace.getChildCount());
        assertEquals(2, workspace.getCurrentScreen());
        assertTrue(tabs.getChildAt(2).isSelected());

        // A scroll offset of two screen widths shows the workspace is already sitting on the third
        // page, not just marked as current.
        assertEquals(2 * workspace.getWidth(), workspace.getScrollX());
        tabs.getChildAt(0).performClick();
        // The 500 ms advance lets the scroll to screen 0 run to its end, so scrollX reaches 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, workspace.getCurrentScreen());
        assertEquals(0, workspace.getScrollX());
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());

        controller.destroy();
        // After destroy no registered receiver still listens for the offline update action.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getIntentFilter().hasAction(OfflineLayout.OUTLINE_UPDATE_UI));
        }

        // Each further open() replaces tab and controller; the bookmark extra lands on screen 1,
        // the outline extra on 0.
        assertEquals(1, ((WorkSpace) open(TabActivity.EXTRA_OPEN_BOOKMARK).findViewById(R.id.workspace)).getCurrentScreen());
        assertEquals(0, ((WorkSpace) open(TabActivity.EXTRA_OPEN_OUTLINE).findViewById(R.id.workspace)).getCurrentScreen());
    }

    @Test
    public void tappingABookmarkReturnsItsUrl() {
        addBookmarks(2);
        open(TabActivity.EXTRA_OPEN_BOOKMARK);
        ListView list = list(1, R.id.bookmark_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The URL is read from the row before the tap, so the check does not depend on the list's
        // sort order.
        String url = ((TextView) list.getChildAt(1).findViewById(R.id.bookmark_url)).getText().toString();
        tap(list, 1);
        assertEquals(url, resultUrl(TabActivity.EXTRA_OPEN_URL));
    }

    @Test
    public void editModeDeletesTheCheckedBookmarksOrAllAfterSelectAll() {
        // Twelve rows are more than fit on screen, as the child-count check confirms, so rows get
        // recycled during scrolling.
        addBookmarks(12);
        history.addHistoryRecord("Site 0", "http://site0.example/");
        // One history record is flagged as a bookmark, so the end of the test can check that
        // clearing bookmarks also resets that flag.
        history.updateFlag(1, "http://site0.example/");
        open(TabActivity.EXTRA_OPEN_BOOKMARK);
        ListView list = list(1, R.id.bookmark_listview);
        assertTrue(list.getChildCount() < 12);

        // The long press puts the list in edit mode, which shows the check boxes.
        longPress(list, 0);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.bookmark_check).getVisibility());
        // Clearing with nothing ticked only warns; no row is deleted.
        click(1, R.id.btn_bookmark_clear);
        assertEquals(context.getString(R.string.waring_no_selected), ShadowToast.getTextOfLatestToast());

        // Fetched again because the warning path may have rebound the rows.
        list = list(1, R.id.bookmark_listview);
        String url = ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_url)).getText().toString();
        list.getChildAt(0).findViewById(R.id.bookmark_check).performClick();
        // A row tap ticks the box as the box does: it stays ticked when the rows are bound again.
        tap(list, 1);
        // Scrolling to the end and back forces the first rows to be rebound from recycled views.
        list.setSelection(11);
        idle();
        list.setSelection(0);
        idle();
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.bookmark_check)).isChecked());
        click(1, R.id.btn_bookmark_clear);
        confirm();
        // Two rows were ticked, one by its box and one by a row tap, so 12 - 2 = 10 remain.
        assertEquals(10, bookmarks.getAllBookmarks().size());
        assertFalse(bookmarkUrls().contains(url));
        // A successful delete leaves edit mode, hiding the check boxes again.
        assertEquals(View.GONE, list(1, R.id.bookmark_listview).getChildAt(0).findViewById(R.id.bookmark_check).getVisibility());

        longPress(list(1, R.id.bookmark_listview), 0);
        // Select-all ticks every row, so the next clear removes all ten remaining bookmarks.
        click(1, R.id.selectall);
        click(1, R.id.btn_bookmark_clear);
        confirm();
        assertTrue(bookmarks.getAllBookmarks().isEmpty());
        // After the bookmarks are gone, the flagged history record no longer reports being a
        // bookmark.
        assertFalse(history.getAllHistoryRecords().get(0).isBookmark());
        assertEquals(View.VISIBLE, screen(1).findViewById(R.id.bookmark_empty_layout).getVisibility());
    }

    @Test
    public void clearAllEmptiesTheBookmarks() throws Exception {
        addBookmarks(3);
        open(TabActivity.EXTRA_OPEN_BOOKMARK);
        // The plain clear button, outside edit mode, clears everything after a confirm.
        click(1, R.id.btn_bookmark_clear_normal);
        confirm();
        // That clear runs on another thread, so the checks wait for its success toast first.
        awaitToast();
        assertTrue(bookmarks.getAllBookmarks().isEmpty());
        assertEquals(0, list(1, R.id.bookmark_listview).getAdapter().getCount());
        assertEquals(View.VISIBLE, screen(1).findViewById(R.id.bookmark_empty_layout).getVisibility());
    }

    @Test
    public void editingOneBookmarkSavesTheFormAndReloadsTheList() {
        addBookmarks(1);
        open(TabActivity.EXTRA_OPEN_BOOKMARK);
        // Edit mode reveals each row's edit button.
        longPress(list(1, R.id.bookmark_listview), 0);
        list(1, R.id.bookmark_listview).getChildAt(0).findViewById(R.id.Bookmark_edit).performClick();
        // Robolectric records the started activity instead of launching it, so the test builds the
        // form itself from the recorded intent.
        ShadowActivity.IntentForResult edit = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(TabActivity.ACTIVITY_EDIT_BOOKMARK, edit.requestCode);

        BookmarkEditActivity form = Robolectric.buildActivity(BookmarkEditActivity.class, edit.intent).setup().get();
        EditText title = (EditText) form.findViewById(R.id.txv_bookmark_title);
        EditText url = (EditText) form.findViewById(R.id.txv_bookmark_url);
        assertEquals("Site 0", title.getText().toString());
        // When an existing bookmark is edited the URL field stays editable, unlike the add form
        // below.
        assertTrue(url.isEnabled());
        title.setText("Renamed");
        url.setText("http://renamed.example/");
        form.findViewById(R.id.ok).performClick();
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Saving updates the row in place; the count stays at one.
        assertEquals(1, bookmarks.getAllBookmarks().size());
        assertEquals("Renamed", bookmarks.getAllBookmarks().get(0).getTitle());

        // The result has to be delivered to TabActivity by hand; receiving it makes the bookmark
        // list reload.
        shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_OK, null);
        idle();
        ListView list = list(1, R.id.bookmark_listview);
        assertEquals("Renamed", ((TextView) list.getChildAt(0).findViewById(R.id.bookmark_title)).getText().toString());
    }

    /** The form as the menu's "add bookmark" (ActivityUtility.openAddBookmarkDialog) opens it. */
    private BookmarkEditActivity addForm(String title, String url) {
        // The id -1 marks the form as adding a new bookmark rather than editing a stored one.
        Intent intent = new Intent(context, BookmarkEditActivity.class).putExtra("EXTRA_ID_BOOKMARK_ID", -1L)
                .putExtra("EXTRA_ID_BOOKMARK_TITLE", title).putExtra("EXTRA_ID_BOOKMARK_URL", url);
        return Robolectric.buildActivity(BookmarkEditActivity.class, intent).setup().get();
    }

    @Test
    public void theAddFormRefusesEmptyFieldsAndKeepsThePageAsChosen() {
        // An empty URL or title is refused with a toast; the form stays open and nothing is
        // written.
        BookmarkEditActivity form = addForm("Page", "");
        form.findViewById(R.id.ok).performClick();
        assertEquals(context.getString(R.string.url_input_null), ShadowToast.getTextOfLatestToast());
        form = addForm("", "http://page.example/");
        form.findViewById(R.id.ok).performClick();
        assertEquals(context.getString(R.string.title_input_null), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(bookmarks.getAllBookmarks().isEmpty());

        form = addForm("Page", "http://page.example/");
        // In the add form, with a URL supplied, the URL field is locked.
        assertFalse(form.findViewById(R.id.txv_bookmark_url).isEnabled());
        form.findViewById(R.id.ok).performClick();
        assertEquals(context.getString(R.string.add_bookmark_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("http://page.example/"), bookmarkUrls());

        // A home page holding only the add tile; saving with the home option inserts the new tile
        // before it, giving two items with the new URL first.
        HomeGridPage page = new HomeGridPage();
        HomeGridItem add = new HomeGridItem();
        add.setLabel(HomeGridItem.TITLE_ADD);
        page.addItem(add);
        Configure.setHomeGridPage(context, page);
        form = addForm("Home tile", "http://tile.example/");
        form.findViewById(R.id.layout_bookmark_home).performClick();
        form.findViewById(R.id.ok).performClick();
        page = Configure.getHomeGridPage(context);
        assertEquals(2, page.getItemCount());
        assertEquals("http://tile.example/", page.getItem(0).getClick());

        form = addForm("Desk", "http://desk.example/");
        // With the desktop option a pinned shortcut is created whose id is the page URL.
        form.findViewById(R.id.layout_bookmark_desktop).performClick();
        form.findViewById(R.id.ok).performClick();
        assertEquals("http://desk.example/",
                context.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());
        // Only the first plain save added a bookmark; the home and desktop saves left the count at
        // one.
        assertEquals(1, bookmarks.getAllBookmarks().size());
    }

    private void addVisit(String title, String url, long time) {
        // The record is added first and its time column overwritten afterwards, so a visit can be
        // dated in the past.
        history.addHistoryRecord(title, url);
        ContentValues v = new ContentValues();
        v.put("time", time);
        DatabaseHelper.getInstance(context).openDatabase(context).update("qk_history", v, "url = ?", new String[]{url});
        // Each openDatabase is paired with a closeDatabase.
        DatabaseHelper.getInstance(context).closeDatabase();
    }

    /** Visits today (two), yesterday, the day before and a week ago. */
    private void addVisits() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        // Example: day is about today's midnight; day - 7 days falls a week back, day - 36 h at
        // noon the day before yesterday, and day - 12 h at noon yesterday.
        long day = midnight.getTimeInMillis();
        addVisit("Week", "http://week.example/", day - 7 * 86400000L);
        addVisit("Before", "http://before.example/", day - 36 * 3600000L);
        addVisit("Yesterday", "http://yesterday.example/", day - 12 * 3600000L);
        addVisit("Today", "http://today.example/", System.currentTimeMillis());
        // Two visits at the current time give today's group two rows.
        addVisit("Today too", "http://today2.example/", System.currentTimeMillis());
    }

    @Test
    public void historyListsDaysOpensARowAndItsStarTogglesABookmark() {
        addVisits();
        open(TabActivity.EXTRA_OPEN_HISTORY);
        ListView list = list(2, R.id.history_listview);
        ListAdapter adapter = list.getAdapter();
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view per position, with no view to recycle, reveals which rows are group
            // headers.
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.text_item_group) != null) {
                headers.add(((TextView) row.findViewById(R.id.text_item_group)).getText().toString());
            }
        }
        // Four headers for the four days, ahead of the five visits: nine rows in all.
        assertEquals(List.of(context.getString(R.string.time_today), context.getString(R.string.time_yesterday),
                context.getString(R.string.time_before_yesterday), context.getString(R.string.time_long_before)), headers);
        // Today's header view, scrolled on to yesterday's, long-presses into yesterday.
        assertEquals("1", adapter.getView(3, adapter.getView(0, null, list), list).getTag(R.id.tag_first));

        // Child 1 is the first visit row, just below today's header.
        View star = list.getChildAt(1).findViewById(R.id.history_item_star);
        star.performClick();
        idle();
        // The first star click adds a bookmark and a second click removes it, each with its own
        // toast.
        assertEquals(context.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
        String url = ((TextView) list.getChildAt(1).findViewById(R.id.history_item_url)).getText().toString();
        assertEquals(List.of(url), bookmarkUrls());
        // The new bookmark also shows up on the bookmark screen's list.
        assertEquals(1, list(1, R.id.bookmark_listview).getAdapter().getCount());
        star.performClick();
        idle();
        assertEquals(context.getString(R.string.remove_bookmark_success), ShadowToast.getTextOfLatestToast());
        assertTrue(bookmarks.getAllBookmarks().isEmpty());
        // A starred row whose record has left the table since the list was drawn unstars.
        star.performClick();
        // The star's tag carries the record id, which this deletion reuses.
        history.deleteHistoryRecordById((String) star.getTag());
        star.performClick();
        idle();
        assertFalse(((CheckBox) star).isChecked());

        tap(list, 1);
        // Tapping a history row finishes with that row's URL, like a bookmark tap.
        assertEquals(url, resultUrl(TabActivity.EXTRA_OPEN_URL));
    }

    @Test
    public void aDaysEditListShowsTheUrlLineOfARowDrawnInASearchRowsView() {
        // A search entry and a page entry, both dated today, are listed by the edit activity for
        // type "0".
        addVisit(Constants.HISTORY_SEARCH_TITLE, "cheap flights", System.currentTimeMillis());
        addVisit("Page", "http://page.example/", System.currentTimeMillis() - 1000);
        Intent intent = new Intent(context, HistoryEditActivity.class).putExtra(HistoryRecordLayout.EDIT_TYPE_DATA, "0");
        ListView rows = (ListView) Robolectric.buildActivity(HistoryEditActivity.class, intent).setup().get()
                .findViewById(R.id.history_list);
        idle();
        View search = rows.getAdapter().getView(0, null, rows);
        assertEquals(View.GONE, search.findViewById(R.id.history_edit_row_url).getVisibility());
        // Recycling the search row's view for the page row must show the URL line again and reset
        // the title's top padding to 0.
        View page = rows.getAdapter().getView(1, search, rows);
        assertEquals(View.VISIBLE, page.findViewById(R.id.history_edit_row_url).getVisibility());
        assertEquals(0, page.findViewById(R.id.history_edit_row_title).getPaddingTop());
    }

    @Test
    public void historyClearAllEmptiesTheList() {
        addVisits();
        open(TabActivity.EXTRA_OPEN_HISTORY);
        // History clear-all finishes before the checks with no toast wait, unlike the bookmark and
        // offline clear-all.
        click(2, R.id.btn_clear);
        confirm();
        assertTrue(history.getAllHistoryRecords().isEmpty());
        assertEquals(View.VISIBLE, screen(2).findViewById(R.id.history_empty_layout).getVisibility());
    }

    @Test
    public void longPressingADayEditsItAndDeletesTheCheckedRows() {
        addVisits();
        open(TabActivity.EXTRA_OPEN_HISTORY);
        // Long-pressing a row under today's header opens the edit activity for that day with the
        // REFRESH_HISTORY request code.
        longPress(list(2, R.id.history_listview), 1);
        ShadowActivity.IntentForResult edit = shadowOf(tab).getNextStartedActivityForResult();
        assertEquals(TabActivity.REFRESH_HISTORY, edit.requestCode);

        HistoryEditActivity day = Robolectric.buildActivity(HistoryEditActivity.class, edit.intent).setup().get();
        idle();
        assertEquals(context.getString(R.string.time_today), ((TextView) day.findViewById(R.id.history_date)).getText().toString());
        ListView rows = (ListView) day.findViewById(R.id.history_list);
        // Today holds two visits.
        assertEquals(2, rows.getAdapter().getCount());
        String gone = ((TextView) rows.getChildAt(0).findViewById(R.id.history_edit_row_url)).getText().toString();
        // An item click ticks the row; clear plus confirm then deletes it and finishes the
        // activity.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        day.findViewById(R.id.clear).performClick();
        confirm();
        assertTrue(day.isFinishing());
        List<String> left = new ArrayList<String>();
        for (HistoryRecordItem item : history.getAllHistoryRecords()) {
            left.add(item.getUrl());
        }
        // Five visits minus the one deleted leave four.
        assertEquals(4, left.size());
        assertFalse(left.contains(gone));

        // Even a cancelled result reloads the list: 4 visits plus 4 day headers make 8 rows.
        shadowOf(tab).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(8, list(2, R.id.history_listview).getAdapter().getCount());
    }

    @Test
    public void tappingAnOfflinePageOpensItsSavedFileOrTheFallbackWhenGone() {
        offline.toggleOutline("Saved", "http://saved.example/");
        offline.toggleOutline("Gone", "http://gone.example/");
        open(TabActivity.EXTRA_OPEN_OUTLINE);
        // The record shown in row 0 is deleted after the list was drawn, so the tap finds no saved
        // page and gets the fallback address.
        offline.deleteOutlineById(String.valueOf(offline.getAllOutlines().get(0).getId()));
        tap(list(0, R.id.outline_listview), 0);
        assertEquals("https://www.google.com/", resultUrl(TabActivity.EXTRA_OPENOUTLINE_URL));

        open(TabActivity.EXTRA_OPEN_OUTLINE);
        tap(list(0, R.id.outline_listview), 0);
        // With the record present, the result is a file URL built from the download folder,
        // html_file and the title plus .mht.
        assertEquals("file://" + FileUtil.getDownloadFolder() + "/html_file/Saved.mht",
                resultUrl(TabActivity.EXTRA_OPENOUTLINE_URL));
    }

    @Test
    public void offlineEditModeDeletesTheCheckedPagesAndClearAllTheRest() throws Exception {
        for (int i = 0; i < 12; i++) {
            offline.toggleOutline("Page " + i, "http://page" + i + ".example/");
        }
        // A real file for Page 0 lets the test check that deleting the row also removes its saved
        // page.
        File saved = new File(FileUtil.getDownloadFolder() + "/html_file/Page 0.mht");
        saved.getParentFile().mkdirs();
        assertTrue(saved.createNewFile());
        open(TabActivity.EXTRA_OPEN_OUTLINE);
        ListView list = list(0, R.id.outline_listview);
        assertTrue(list.getChildCount() < 12);

        longPress(list, 0);
        // In edit mode, clearing with nothing ticked only warns.
        click(0, R.id.btn_outline_clear);
        assertEquals(context.getString(R.string.waring_no_selected_offline), ShadowToast.getTextOfLatestToast());
        click(0, R.id.selectall);
        click(0, R.id.btn_outline_clear);
        confirm();
        assertTrue(offline.getAllOutlines().isEmpty());
        // Select-all plus clear deleted every row and Page 0's file.
        assertFalse(saved.exists());

        offline.toggleOutline("Later", "http://later.example/");
        open(TabActivity.EXTRA_OPEN_OUTLINE);
        // The plain clear-all works on a worker thread, hence the toast wait before the checks.
        click(0, R.id.btn_outline_clear_normal);
        confirm();
        awaitToast();
        assertTrue(offline.getAllOutlines().isEmpty());
        assertEquals(View.VISIBLE, screen(0).findViewById(R.id.outline_empty_layout).getVisibility());
    }
}
