/*
 * Checks the rules of the browser's SQLite tables through their singleton operators on
 * Robolectric's application context, with Singletons.reset() run before each test. Tests use only
 * the public operator calls, except where a rule depends on a row's age. In that case setTime
 * rewrites the time column directly, and the same operator calls are then checked against the
 * backdated row. Search words are added through DataController but read back from the history
 * table, where they are stored.
 */
package com.dalretor.browser.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.controller.DataController;
import com.dalretor.browser.manager.Constants;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the history, bookmark, offline and search-word tables. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private Context context;
    private HistoryRecordDbOperate history;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        history = HistoryRecordDbOperate.getInstance(context);
    }

    /**
     * Writes the time column of every row in the table whose url matches, or of none if nothing
     * matches; each openDatabase on the helper is paired with closeDatabase.
     */
    private void setTime(String table, String url, long time) {
        SQLiteDatabase db = DatabaseHelper.getInstance(context).openDatabase(context);
        ContentValues v = new ContentValues();
        v.put("time", time);
        db.update(table, v, "url = ?", new String[]{url});
        DatabaseHelper.getInstance(context).closeDatabase();
    }

    @Test
    public void historyRevisitWithinTwelveHoursUpdatesTheRowElseAddsOne() {
        // Two visits to one URL inside the window leave a single row carrying the later title; a
        // plain visit is stored with type 0 and no bookmark flag.
        history.addHistoryRecord("A", "http://a.example/");
        history.addHistoryRecord("A again", "http://a.example/");
        List<HistoryRecordItem> all = history.getAllHistoryRecords();
        assertEquals(1, all.size());
        assertEquals("A again", all.get(0).getTitle());
        assertEquals(0, all.get(0).getType());
        assertFalse(all.get(0).isBookmark());

        // 13 * 3600 * 1000 = 46,800,000 ms puts the row 13 hours back, past the 12 hours, so the
        // next visit adds a row instead of updating it.
        setTime("qk_history", "http://a.example/", System.currentTimeMillis() - 13 * 3600 * 1000L);
        history.addHistoryRecord("A later", "http://a.example/");
        assertEquals(2, history.getAllHistoryRecords().size());
    }

    @Test
    public void truncationDropsRowsOlderThanTheDaysKept() {
        history.addHistoryRecord("old", "http://old.example/");
        history.addHistoryRecord("new", "http://new.example/");
        // Only the old row is moved back, by 10 days, which is more than the 7 days kept; the new
        // row keeps its insertion time.
        setTime("qk_history", "http://old.example/", System.currentTimeMillis() - 10 * 24 * 3600 * 1000L);
        history.truncateHistory("7");
        List<HistoryRecordItem> all = history.getAllHistoryRecords();
        assertEquals(1, all.size());
        assertEquals("new", all.get(0).getTitle());

        // The remaining row is moments old, so a non-numeric argument must leave it in place.
        history.truncateHistory("not a number"); // 90 days
        assertEquals(1, history.getAllHistoryRecords().size());
    }

    @Test
    public void anUpgradeEmptiesTheHistoryAndKeepsTheBookmarks() {
        history.addHistoryRecord("A", "http://a.example/");
        BookmarksDbOperate.getInstance(context).setAsBookmark(-1, "B", "http://b.example/", true);
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // onUpgrade is called directly on an open database with versions 1 and 2, and the database
        // is closed through the helper before the operators read it again.
        helper.onUpgrade(helper.openDatabase(context), 1, 2);
        helper.closeDatabase();
        assertTrue(history.getAllHistoryRecords().isEmpty());
        assertEquals("B", BookmarksDbOperate.getInstance(context).getAllBookmarks().get(0).getTitle());
    }

    @Test
    public void bookmarkToggleSetAndDelete() {
        BookmarksDbOperate bookmarks = BookmarksDbOperate.getInstance(context);
        // A second toggle of an already bookmarked URL neither adds a row nor replaces the first:
        // one row stays, with the first title.
        bookmarks.toggleBookmark(-1, "B", "http://b.example/", null);
        bookmarks.toggleBookmark(-1, "B twice", "http://b.example/", null);
        List<BookmarkItem> all = bookmarks.getAllBookmarks();
        assertEquals(1, all.size());
        assertEquals("B", all.get(0).getTitle());

        long id = all.get(0).getId();
        // An existing id makes setAsBookmark rewrite that row's title and URL; id -1 inserts, and
        // the inserted row C comes first in the list.
        bookmarks.setAsBookmark(id, "B renamed", "http://b2.example/", true);
        assertEquals("B renamed", bookmarks.getStockBookmarkById(id).getTitle());
        assertEquals("http://b2.example/", bookmarks.getStockBookmarkById(id).getUrl());
        bookmarks.setAsBookmark(-1, "C", "http://c.example/", true);
        assertEquals("C", bookmarks.getAllBookmarks().get(0).getTitle());

        // The id is passed as a string; once the row is deleted, the lookup by id gives null.
        bookmarks.deleteBookmarkById(String.valueOf(id));
        assertNull(bookmarks.getStockBookmarkById(id));
        bookmarks.deleteAllBookmark();
        assertTrue(bookmarks.getAllBookmarks().isEmpty());
    }

    @Test
    public void offlineToggleListAndDelete() {
        OfflinesDbOperate offline = OfflinesDbOperate.getInstance(context);
        offline.toggleOutline("First", "http://first.example/");
        offline.toggleOutline("Second", "http://second.example/");
        // Second is set to time 1000 ms, far older than First, which matches the expected order
        // below with First listed before it.
        setTime("qk_offline", "http://second.example/", 1000);
        // Toggling a saved URL with a new title keeps the stored title and adds no row.
        offline.toggleOutline("First again", "http://first.example/");
        List<OfflineItem> all = offline.getAllOutlines();
        assertEquals(2, all.size());
        assertEquals("First", all.get(0).getTitle());
        assertEquals("http://second.example/", all.get(1).getUrl());

        // Toggling Second again keeps it saved (one row is left after First is deleted below) and
        // brings it to the front of the list.
        offline.toggleOutline("Second", "http://second.example/");
        assertEquals("Second", offline.getAllOutlines().get(0).getTitle());

        long id = all.get(0).getId();
        assertEquals("http://first.example/", offline.getStockOutlineById(id).getUrl());
        offline.deleteOutlineById(String.valueOf(id));
        assertNull(offline.getStockOutlineById(id));
        assertEquals(1, offline.getAllOutlines().size());
    }

    @Test
    public void searchWordsAreHistoryRowsUnderTheSearchTitle() {
        history.addHistoryRecord("Page", "http://page.example/");
        // The same words added twice give one row, so with the page visit the table holds two
        // rows, the search row first with the words as its URL.
        DataController.getInstance(context).addSearchHistory("cheap flights");
        DataController.getInstance(context).addSearchHistory("cheap flights");
        List<HistoryRecordItem> all = history.getAllHistoryRecords();
        assertEquals(2, all.size());
        assertEquals(Constants.HISTORY_SEARCH_TITLE, all.get(0).getTitle());
        assertEquals("cheap flights", all.get(0).getUrl());

        // Deleting by the search title removes the search row and leaves page visits.
        history.deleteQuickSearchTitle();
        all = history.getAllHistoryRecords();
        assertEquals(1, all.size());
        assertEquals("Page", all.get(0).getTitle());
    }
}
