/*
 * Checks the ad-blocking parts below the screens: the rules seeded on first start, host matching
 * in AdBlocker and in the page-script bridge, the storing of hand-marked rules, and the upgrade of
 * an old database. Before each test, setUp resets the singletons, initialises AdBlockManager and
 * waits for its fetch flag to clear.
 */
package com.dalretor.browser.adblock;

import static com.dalretor.browser.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalretor.browser.Singletons;
import com.dalretor.browser.manager.Configure;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules, hosts and hand-marked rules of ad blocking. */
@RunWith(RobolectricTestRunner.class)
public class AdBlockTest {

    private Context context;

    /** Waits for work the code runs on its own threads, running what they post to the UI. */
    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        AdBlockManager.getInstance().init(context);
        waitFor(() -> !Configure.getFetchAdTime(context, true));
    }

    @Test
    public void firstStartSeedsTheAssetRulesWithTheirHashes() throws Exception {
        // getAdBlockRuleData returns a JSON object; its common_rules array holds the seeded rules,
        // five of them here.
        JSONArray rules = new JSONObject(AdBlockManager.getInstance().getAdBlockRuleData())
                .getJSONArray("common_rules");
        assertEquals(5, rules.length());
        assertEquals("example.com", rules.getJSONObject(0).getString("origin_host"));
        assertEquals(3, rules.getJSONObject(4).getInt("rule_type"));
        Cursor c = AdDbOperate.getInstance(context).queryAD(AdRuleItem.AD_RULE_PROJECTION, null, null, null);
        while (c.moveToNext()) {
            // For every stored row, the second projected column must equal the MD5 of the third.
            assertEquals(SecurityUtils.string2MD5(c.getString(2)), c.getString(1));
        }
        c.close();
    }

    @Test
    public void adHostsAreRecognised() throws Exception {
        AdBlocker.init(context);
        // AdBlocker's host list is not ready at once, so the test waits until a known host
        // matches.
        waitFor(() -> AdBlocker.isAd("ads.example.net"));
        // Matching here is exact: a subdomain of a listed host and a bare partial name both fail.
        assertFalse(AdBlocker.isAd("www.ads.example.net") || AdBlocker.isAd("example"));
        // The page scripts' list (ad_host) matches any host containing an entry.
        AdJsObject bridge = new AdJsObject(null);
        assertTrue(bridge.isBlcok("cdn.adserver.example.com"));
        assertFalse(bridge.isBlcok("www.example.com"));
    }

    @Test
    public void markedRuleIsStoredOnceAndCountedAgainUnlessItsSiteIsUnblocked() throws Exception {
        AdJsObject bridge = new AdJsObject(Robolectric.buildActivity(Activity.class).get());
        String rule = "{\"rule_type\":2,\"tag_name\":\"div\",\"id\":\"side-ad\"}";
        bridge.addAdBlockRule(rule, "http://www.example.com/news/1");
        // The same rule marked again from another example.com host adds no second row.
        bridge.addAdBlockRule(rule, "http://m.example.com/news/2");
        bridge.addAdBlockRule("{\"rule_type\":2,\"tag_name\":\"div\",\"id\":\"top\"}", "http://shop.example.org/");

        JSONArray marked = new JSONArray(bridge.getMarkingAdBlockRules());
        // Three marks with two distinct rules give one listed row, the side-ad rule keyed by its
        // hash.
        assertEquals(1, marked.length());
        assertEquals(SecurityUtils.string2MD5(rule), marked.getJSONObject(0).getString("rule_hash"));
        assertEquals("example.com", marked.getJSONObject(0).getString("origin_site"));
        Cursor c = AdDbOperate.getInstance(context).queryAD(new String[]{"mark_times"}, "rule_type = 2", null, null);
        assertTrue(c.moveToFirst());
        // The repeated mark of the same rule leaves mark_times at 1 in the first element-rule row.
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void aVersion2DatabaseIsUpgradedToHoldAndCountTheRules() throws Exception {
        Singletons.reset();
        // A file named mbrowser is created at version 2, so the helper's first open has to upgrade
        // it.
        context.deleteDatabase("mbrowser");
        SQLiteDatabase old = context.openOrCreateDatabase("mbrowser", Context.MODE_PRIVATE, null);
        old.setVersion(2);
        old.close();
        ContentValues rule = new ContentValues();
        rule.put("rule_hash", "h");
        rule.put("hit_times", 4);
        // A row holding only rule_hash and hit_times must insert into the upgraded table, and
        // getTotalBlockAds reads back its 4 hits.
        AdDbOperate.getInstance(context).insertAD(rule);
        assertEquals(4, AdDbHelper.getInstance().getTotalBlockAds());
    }
}
