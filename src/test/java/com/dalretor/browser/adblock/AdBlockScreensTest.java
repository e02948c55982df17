/*
 * Drives the two ad-block screens under Robolectric. Rules are marked and their hits counted
 * through an AdJsObject bridge, then the settings activity and the marked-rule activity are built,
 * and their views are read and clicked. Each test first passes through setUp, which resets the
 * singletons, initialises AdBlockManager and waits for its fetch flag to clear. The mark helper
 * returns the MD5 of the rule string it sent, and that hash is the key later passed to
 * updateAdblockHitTimes.
 */
package com.dalretor.browser.adblock;

import static com.dalretor.browser.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.qk.search.browser.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad-block settings screen and the marked-rule screen. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockScreensTest {

    private Context context;
    /**
     * One bridge, bound to a bare activity, marks rules, counts their hits and reads the marked
     * list back for the whole test.
     */
    private AdJsObject bridge;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        AdBlockManager.getInstance().init(context);
        // The fetch started by init is awaited by polling, so its work cannot overlap the
        // assertions that follow.
        waitFor(() -> !Configure.getFetchAdTime(context, true));
        bridge = new AdJsObject(Robolectric.buildActivity(Activity.class).get());
    }

    /** Marks an element rule on the page and returns its hash. */
    private String mark(String id, String pageUrl) {
        // The rule JSON is built by concatenation, so the id must be plain text that needs no
        // escaping inside a JSON string.
        String rule = "{\"rule_type\":2,\"tag_name\":\"div\",\"id\":\"" + id + "\"}";
        bridge.addAdBlockRule(rule, pageUrl);
        // The hash is taken over the exact string sent to addAdBlockRule, so hit updates made with
        // it reach the stored rule.
        return SecurityUtils.string2MD5(rule);
    }

    /**
     * Casts the found view to TextView, so the id must name a TextView in the activity's layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsScreenShowsTheCountsAndSavesTheToastSwitch() throws Exception {
        String hash = mark("side-ad", "http://www.example.com/");
        // Two hits on the marked rule are what dom_count shows as 2 below.
        bridge.updateAdblockHitTimes(hash, 1);
        bridge.updateAdblockHitTimes(hash, 1);
        // A stored total of 100000 appears on the screen as 100000+.
        Configure.setHitAdTimesCount(context, 100000);
        // The built-in rule's hits raise the blocked-address count.
        bridge.updateAdblockHitTimes("a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1a1", 1);
        // The toast counts 3: the two hits on the marked rule plus the one above; the 100000 set
        // through Configure is not part of that figure.
        assertEquals("3 ads blocked", ShadowToast.getTextOfLatestToast());

        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        Activity screen = Robolectric.buildActivity(AdBlockSettingActivity.class).setup().get();
        // dom_count is not filled at once, so the test polls until it shows the two hits.
        waitFor(() -> text(screen, R.id.dom_count).equals("2"));
        assertEquals("100000+", text(screen, R.id.url_count));
        // The switch starts on, as showBlockToast defaults to true, so one click saves it as off.
        screen.findViewById(R.id.set_show_toast).performClick();
        assertFalse(BrowserSettings.getInstance().showBlockToast());
        // The fourth row starts the marked-rule screen; the intent is read from the shadow instead
        // of launching that screen.
        screen.findViewById(R.id.ad_setting_layout4).performClick();
        assertEquals(MarkingAdActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markedRulesAreListedBySiteDeletedWhenSelectedAndTheirCountersReset() throws Exception {
        // Rules a and b come from different hosts of example.com, and c comes from example.net; a
        // gets two hits, c gets one and b gets none.
        String a = mark("a", "http://www.example.com/1");
        mark("b", "http://news.example.com/2");
        String c = mark("c", "http://www.example.net/");
        bridge.updateAdblockHitTimes(a, 1);
        bridge.updateAdblockHitTimes(a, 1);
        bridge.updateAdblockHitTimes(c, 1);

        Activity screen = Robolectric.buildActivity(MarkingAdActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.mark_ad_list);
        // Rows are grouped by site, so three rules on two sites give two rows.
        assertEquals(2, list.getCount());
        TextView site = list.getChildAt(0).findViewById(R.id.te_block_site);
        TextView hits = list.getChildAt(0).findViewById(R.id.te_block_count);
        // The example.com row sums its rules' hits, 2 from a plus 0 from b, and total_count sums
        // every row, 2 + 1 = 3.
        assertEquals("example.com 2", site.getText() + " " + hits.getText());
        assertEquals("3", text(screen, R.id.total_count));

        // Long press for edit mode, tap the example.com row, delete it.
        list.getChildAt(0).performLongClick();
        // Idling the main looper lets the switch to edit mode take effect before the row is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(0), 0, 0);
        screen.findViewById(R.id.btn_ad_clear).performClick();
        // Deletion happens only after the confirmation dialog's ok button is clicked; idling
        // afterwards lets the list refresh.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both example.com rules are removed together, so only c remains in the stored data.
        JSONArray left = new JSONArray(bridge.getMarkingAdBlockRules());
        assertEquals(1, left.length());
        assertEquals("example.net", left.getJSONObject(0).getString("origin_site"));
        assertEquals(1, list.getCount());
        // Only c's single hit is left in the total.
        assertEquals("1", text(screen, R.id.total_count));

        // Clicking the title asks to reset the hit counters. After confirmation the total drops to
        // 0, but the rule itself stays, with hit_times set to 0.
        screen.findViewById(R.id.adblock_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> text(screen, R.id.total_count).equals("0"));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONArray(bridge.getMarkingAdBlockRules()).getJSONObject(0).getInt("hit_times"));

        // Only back leaves the screen.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(screen.isFinishing());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theMarkedRuleScreenOpensWhenARuleHasNoPage() throws Exception {
        // The row is put straight into the database with no page url or site, unlike the rules
        // marked through the bridge, and the screen must still open and count its 3 hits.
        ContentValues rule = new ContentValues();
        rule.put("rule_hash", "h");
        rule.put("rule_type", 2);
        rule.put("hit_times", 3);
        AdDbOperate.getInstance(context).insertAD(rule);
        Activity screen = Robolectric.buildActivity(MarkingAdActivity.class).setup().get();
        assertEquals("3", text(screen, R.id.total_count));
    }
}
