/*
 * Drives BrowserActivity under Robolectric, with a StandInProxy serving data files copied into a
 * fresh temporary folder, and checks the home grid, its add screen, the news list, hot words,
 * search tags and typed-key suggestions. Each test seeds preferences, databases or data files
 * first and only then calls start(), so the activity reads the seeded state when it is built. The
 * helpers tap grid tiles, read tile labels and the current WebView's last loaded URL. They also
 * hand a HomePageAddMoreActivity result back to BrowserActivity, because the two activities are
 * built separately. Posted main-looper work is run with idle() or idleFor before any check that
 * depends on it.
 */
package com.dalretor.browser.widget;

import static com.dalretor.browser.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.StandInProxy;
import com.dalretor.browser.activity.BrowserActivity;
import com.dalretor.browser.activity.HomePageAddMoreActivity;
import com.dalretor.browser.components.SearchWebView;
import com.dalretor.browser.controller.DataController;
import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.homepage.HomeGridPage;
import com.dalretor.browser.homepage.HomeLoadFavicon;
import com.dalretor.browser.homepage.HomePageBuilder;
import com.dalretor.browser.homepage.add.HistoryPage;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.providers.BookmarksDbOperate;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.PrefUtil;
import com.dalretor.browser.view.FlowTagLayout;
import com.dalretor.browser.view.WorkSpace;
import com.qk.search.browser.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** The home page's jobs, driven from BrowserActivity's home page with the stand-in server answering. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    /**
     * Handed to the builders, Configure, PrefUtil and the database helpers, so values seeded
     * through it are the ones the activity reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A per-test copy of the data files, so a test may rewrite one (as the news test does) before
     * start() without touching the originals or another test's data.
     */
    private File data;
    private StandInProxy proxy;
    /**
     * Set only by start(); every helper that finds views needs start() to have run first.
     */
    private BrowserActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any state is created, so each test begins from what reset() leaves rather
        // than from objects an earlier test built.
        Singletons.reset();
        data = Files.createTempDirectory("standin").toFile();
        // Only these four files are copied. Files.copy throws if a source is missing, which fails
        // setUp before the test body runs.
        for (String name : new String[] {"homepage.json", "hotwords.json", "news.json", "suggest.txt"}) {
            Files.copy(new File("stubs/standin/data", name).toPath(), new File(data, name).toPath());
        }
        // Created after the copies, so its first answers already come from them.
        proxy = new StandInProxy(data);
    }

    @After
    public void tearDown() {
        proxy.close();
    }

    private void start() {
        // Set before the activity is built, so its views are created in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out and can be found when start() returns.
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView grid() {
        // findViewById returns the first view with this id, which the tests use as the first
        // screen of tiles.
        return (GridView) activity.findViewById(R.id.card_gridview);
    }

    private void tap(GridView grid, int position) {
        // The position doubles as the item id. The child view must be laid out, so only positions
        // on this screen can be tapped; idle() then runs what the click posted.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private String label(GridView grid, int position) {
        // Read from the adapter's item, not from the view, so the label does not depend on how the
        // tile is drawn.
        return ((HomeGridItem) grid.getAdapter().getItem(position)).getLabel();
    }

    private String loaded() {
        // Robolectric's record of the last URL loaded into the controller's current WebView; it is
        // null if nothing has loaded.
        return shadowOf(activity.getController().getCurrentWebView()).getLastLoadedUrl();
    }

    private EditText field() {
        return (EditText) activity.findViewById(R.id.search_edit_text);
    }

    /** Taps the add tile (the last one) and opens the add screen it asks for. */
    private HomePageAddMoreActivity openAddScreen() {
        // The add tile is the last adapter item: with the eight default tiles plus it, getCount()
        // is 9 and the tap goes to position 8.
        tap(grid(), grid().getAdapter().getCount() - 1);
        // The add tile must have used startActivityForResult; if it had not, this request would be
        // null and .intent would throw.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Built with the same intent the grid sent, so the screen sees the same extras.
        return Robolectric.buildActivity(HomePageAddMoreActivity.class, intent).setup().get();
    }

    /** Presses the add screen's ok button; a finished screen's result goes back to BrowserActivity. */
    private void ok(HomePageAddMoreActivity screen) {
        screen.findViewById(R.id.btn_ok).performClick();
        idle();
        ShadowActivity shadow = shadowOf(screen);
        // A screen that refused the input (duplicate title, full grid) stays open and sends
        // nothing back, so BrowserActivity gets no result.
        if (screen.isFinishing()) {
            // Passes the screen's result code and data to BrowserActivity as the answer to its
            // request for HomePageAddMoreActivity, then idles so the rebuilt grid is laid out
            // before the checks.
            shadowOf(activity).receiveResult(new Intent(activity, HomePageAddMoreActivity.class),
                    shadow.getResultCode(), shadow.getResultIntent());
            idle();
        }
    }

    private void type(HomePageAddMoreActivity screen, String title, String url) {
        ((EditText) screen.findViewById(R.id.txv_bookmark_title)).setText(title);
        ((EditText) screen.findViewById(R.id.txv_bookmark_url)).setText(url);
    }

    @Test
    public void editModeDeletesUserTilesAndSystemTilesRefuse() {
        // Seeded before start(), so the grid is built with 8 system tiles, One, Two and the add
        // tile: 11 in all.
        HomePageBuilder builder = new HomePageBuilder(context);
        builder.addNewItem("One", "http://one.example.com/", HomeGridItem.IMAGE_DEF);
        builder.addNewItem("Two", "http://two.example.com/", HomeGridItem.IMAGE_DEF);
        start();
        // 11 tiles: the add tile alone on the second screen, where a long-press does nothing.
        GridView second = (GridView) ((WorkSpace) activity.findViewById(R.id.home_work_space)).getChildAt(1);
        second.getOnItemLongClickListener().onItemLongClick(second, second.getChildAt(0), 0, 0);
        // The confirm button staying hidden shows that edit mode was not entered.
        assertEquals(View.GONE, activity.findViewById(R.id.edit_confirm).getVisibility());

        // Long-pressing a tile on the first screen, here a system one at position 0, enters edit
        // mode.
        grid().getOnItemLongClickListener().onItemLongClick(grid(), grid().getChildAt(0), 0, 0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_confirm).getVisibility());
        // System tiles get no delete badge, and tapping one in edit mode only brings up the
        // refusal toast.
        assertEquals(View.GONE, grid().getChildAt(0).findViewById(R.id.edit_delete).getVisibility());
        tap(grid(), 0);
        assertEquals(context.getString(R.string.delete_homepage_icon_fail), ShadowToast.getTextOfLatestToast());

        // Position 9 is Two, the last tile on the first screen; user tiles show the badge.
        View badge = grid().getChildAt(9).findViewById(R.id.edit_delete);
        assertEquals(View.VISIBLE, badge.getVisibility());
        badge.performClick();
        idle();
        // With Two gone, One stays at 8 and the add tile moves up to the first screen.
        assertEquals("One", label(grid(), 8));
        // In edit mode a plain tap on a user tile deletes it as well, leaving the 8 system tiles
        // and the add tile.
        tap(grid(), 8);
        assertEquals(9, grid().getAdapter().getCount());
        // The stored page counts the add tile too, so it also holds 9.
        assertEquals(9, Configure.getHomeGridPage(context).getItemCount());
        activity.findViewById(R.id.edit_confirm).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.edit_confirm).getVisibility());
    }

    @Test
    public void aTypedTileIsAddedWithItsIconUnlessItExistsOrTheGridIsFull() throws Exception {
        start();
        HomePageAddMoreActivity screen = openAddScreen();
        // Only the title differs from the accepted attempt below, so the refusal comes from "news"
        // matching an existing tile's title and not from the URL.
        type(screen, "news", "blog.example.com");
        ok(screen);
        assertEquals(context.getString(R.string.url_alread_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        type(screen, "Blog", "blog.example.com");
        // Clicked directly rather than through ok(), so the result is held back until the icon has
        // been checked.
        screen.findViewById(R.id.btn_ok).performClick();
        assertEquals(HomePageAddMoreActivity.HOMEPAGE_ADD_ACTIVITY, shadowOf(screen).getResultCode());
        // The hidden WebView loads the site; its icon is saved under the tile's title.
        waitFor(() -> ReflectionHelpers.getField(HomeLoadFavicon.getInstance(), "mWebView") != null);
        WebView icons = ReflectionHelpers.getField(HomeLoadFavicon.getInstance(), "mWebView");
        assertEquals("https://blog.example.com", shadowOf(icons).getLastLoadedUrl());
        // Fires the chrome client's icon callback by hand with a 7x7 bitmap, standing in for the
        // icon a page load would report.
        shadowOf(icons).getWebChromeClient().onReceivedIcon(icons, Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888));
        // The icon file is named after the tile's title, so two tiles with the same title would
        // share one file.
        assertTrue(new File(FileUtil.getDownloadFolder() + "/homepage_icon/Blog.ico").isFile());
        shadowOf(activity).receiveResult(new Intent(activity, HomePageAddMoreActivity.class),
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // Blog takes position 8, right after the system tiles, and pushes the add tile to 9.
        assertEquals("Blog", label(grid(), 8));
        tap(grid(), 8);
        assertEquals("https://blog.example.com", loaded());
        ImageView image = (ImageView) grid().getChildAt(8).findViewById(R.id.item_image);
        // A width of 7 shows that the tile draws the saved icon and not the default image.
        assertEquals(7, ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap().getWidth());

        HomeGridPage page = Configure.getHomeGridPage(context);
        while (page.getItemCount() < 21) {
            page.addItem(new HomePageBuilder(context).makeNewItem("t" + page.getItemCount(), "http://t.example.com/" + page.getItemCount(), HomeGridItem.IMAGE_DEF));
        }
        // Saved, because the add screen's full-grid check reads the stored page and not the
        // activity's grid.
        Configure.setHomeGridPage(context, page);
        // Built without an intent, since only the refusal on ok is checked and the screen stays
        // open.
        screen = Robolectric.buildActivity(HomePageAddMoreActivity.class).setup().get();
        type(screen, "Full", "full.example.com");
        ok(screen);
        assertEquals(context.getString(R.string.homepage_url_to_max), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tilesArePickedFromHistoryAndBookmarks() {
        HistoryRecordDbOperate.getInstance(context).addHistoryRecord("Recipes", "http://recipes.example.com/");
        BookmarksDbOperate.getInstance(context).setAsBookmark(-1, "Forum", "http://forum.example.com/", true);
        // Because the stored grid cannot be read, the activity falls back to the default tiles,
        // which is why the picked tiles land at 8 and 9.
        PrefUtil.putValue(context, "cfg_homepage_list", "AAAA"); // a stored grid this build can't read
        start();
        HomePageAddMoreActivity screen = openAddScreen();
        WorkSpace pages = (WorkSpace) screen.findViewById(R.id.workspace);
        ListView history = (ListView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0);
        HistoryPage rebuilt = new HistoryPage(screen); // built twice, it lists the day once
        rebuilt.create(0);
        // The expected 2 rows are one day header and the Recipes record, even after create ran
        // twice.
        assertEquals(2, ((ListView) ((ViewGroup) rebuilt.create(0)).getChildAt(0)).getAdapter().getCount());
        history.performItemClick(null, 1, 1); // row 0 is the day's header
        // Picking a history row copies its URL into the add screen's fields.
        assertEquals("http://recipes.example.com/", ((EditText) screen.findViewById(R.id.txv_bookmark_url)).getText().toString());
        ok(screen);

        screen = openAddScreen();
        ((ViewGroup) screen.findViewById(R.id.indicator)).getChildAt(1).performClick();
        ListView bookmarks = (ListView) ((ViewGroup) ((WorkSpace) screen.findViewById(R.id.workspace)).getChildAt(1)).getChildAt(0);
        // The bookmarks list has no header, so row 0 is Forum.
        bookmarks.performItemClick(null, 0, 0);
        assertEquals("Forum", ((EditText) screen.findViewById(R.id.txv_bookmark_title)).getText().toString());
        ok(screen);

        assertEquals("Recipes", label(grid(), 8));
        assertEquals("Forum", label(grid(), 9));
        // 8 default tiles, Recipes, Forum and the add tile make 11.
        assertEquals(11, Configure.getHomeGridPage(context).getItemCount());
    }

    @Test
    public void newsFromTheServerIsShownCachedAndOpened() throws Exception {
        // The second story has no thumbnail: it is dropped, not shown as an empty row. The first
        // one's thumbnail has no url: its row shows the placeholder.
        String news = new String(Files.readAllBytes(new File(data, "news.json").toPath()), "UTF-8");
        String[] lines = news.split("\n");
        lines[1] = lines[1].replace("{\"url\":\"http://yandex.ru/v3/static/1.png\"}", "{}");
        lines[2] = lines[2].replaceAll("\"thumbnails\":\\[[^\\]]*\\]", "\"thumbnails\":[]");
        Files.write(new File(data, "news.json").toPath(), String.join("\n", lines).getBytes("UTF-8"));
        start();
        ListView list = (ListView) activity.findViewById(R.id.news_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // lines.length - 3 leaves out the two bracket lines and the dropped story. For example, a
        // file with 5 stories has 7 lines and shows 4 rows.
        assertEquals(lines.length - 3, list.getAdapter().getCount());
        assertEquals(lines.length - 3, Configure.getNewsCacheList(context).size());
        idle();
        // Row 1 is the third story in the file, because the second was dropped; its link is
        // story/3.
        View row = list.getChildAt(1);
        assertEquals("Home team wins the final in extra time", ((TextView) row.findViewById(R.id.news_title)).getText().toString());
        row.performClick();
        assertEquals("http://news.example.com/story/3", loaded());
        // The next start shows the cached stories before the server answers.
        start();
        assertEquals(lines.length - 3, ((ListView) activity.findViewById(R.id.news_listview)).getAdapter().getCount());
    }

    @Test
    public void hotWordsShowWhenTheGridHidesAndOpen() throws Exception {
        start();
        // The hot words arrive on another thread, so the test waits until they are stored before
        // focusing.
        waitFor(() -> !Configure.getHotWordData(context).isEmpty());
        field().requestFocus();
        idle();
        GridView hot = (GridView) activity.findViewById(R.id.gridview_hot);
        assertTrue(hot.isShown());
        assertEquals(6, hot.getAdapter().getCount()); // six while the search tags may show too
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        // The space in the hot word is sent as "+" in the search query.
        assertEquals("http://search.example.com/search?q=weather+today", loaded());
    }

    @Test
    public void searchTagsAreShownTappedIntoTheFieldAndDeleted() {
        DataController.getInstance(context).addSearchHistory("cheap flights");
        start();
        field().requestFocus();
        idle();
        FlowTagLayout tags = (FlowTagLayout) activity.findViewById(R.id.flow_tag_layout);
        assertTrue(tags.isShown());
        // One tag for the single seeded search.
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        assertEquals("cheap flights", field().getText().toString());

        activity.findViewById(R.id.iv_delete_all).performClick();
        // Deleting all hides both the tags and their title row.
        assertFalse(tags.isShown());
        assertFalse(activity.findViewById(R.id.history_title_rl).isShown());
        // Search entries are looked for as history records titled quick-search-title, and none may
        // remain after deleting all.
        for (HistoryRecordItem item : HistoryRecordDbOperate.getInstance(context).getAllHistoryRecords()) {
            assertFalse(item.getTitle().equals("quick-search-title"));
        }
    }

    @Test
    public void aKeyClearedOrOvertakenWithin400msIsNeitherSearchedNorStored() throws Exception {
        start();
        field().requestFocus();
        field().setText("wea");
        // Cleared before the 400 ms delay, so the pending search is dropped and nothing is stored
        // even after 3 s.
        field().setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(HistoryRecordDbOperate.getInstance(context).getAllHistoryRecords().isEmpty());
        field().setText("wea");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The answer for "wea" is kept in the controller's search map; the next step relies on it
        // being there.
        waitFor(() -> activity.getController().getSearch_map().containsKey("wea"));
        field().setText("we");
        field().setText("wea"); // answered from the search map
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // One record: "we" was overtaken within 400 ms and never stored, and the second "wea"
        // added no record of its own.
        assertEquals(1, HistoryRecordDbOperate.getInstance(context).getAllHistoryRecords().size());
    }

    @Test
    public void suggestionsFromTheServerShowWhileTyping() throws Exception {
        start();
        // HomePage is the parent of the ll_home_page layout.
        HomePage home = (HomePage) activity.findViewById(R.id.ll_home_page).getParent();
        SearchWebView page = home.getSearchWebView();
        assertEquals("file:///android_asset/home.html", shadowOf(page).getLastLoadedUrl());
        // The home data reach the home page (which hands them to the page on a worker thread).
        waitFor(() -> ReflectionHelpers.getField(home, "mHomeData") != null);
        // "tips" comes from the served homepage.json.
        assertTrue(ReflectionHelpers.<String>getField(home, "mHomeData").contains("\"tips\""));

        field().requestFocus();
        field().setText("wea");
        // Exactly 400 ms, so the delayed search falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        waitFor(() -> home.getHomeState() == HomePage.STATE_SEARCH);
        assertTrue(activity.findViewById(R.id.search_webview_container).isShown());
        assertFalse(activity.findViewById(R.id.news_container).isShown());
        // The suggestions reach the page as a QuickResult.Update script, with the typed key first
        // and then the server's matching phrases.
        String js = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("QuickResult.Update('search','{\"key\":\"wea\""));
        assertTrue(js, js.contains("weather today"));
    }
}
