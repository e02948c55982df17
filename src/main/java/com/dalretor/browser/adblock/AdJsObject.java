/*
 * Bridge exposed to page JavaScript, where each @JavascriptInterface method can be called from
 * script. Most calls forward to AdBlockManager, AdDbOperate or AdDbHelper, and several have empty
 * bodies or return fixed values. The Activity serves only as the Context for the AdDbOperate
 * singleton.
 */
package com.dalretor.browser.adblock;

import android.app.Activity;
import android.database.Cursor;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.dalretor.browser.manager.BrowserSettings;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdJsObject {
    private Activity mBrowserActivity = null;

    public AdJsObject(Activity activity) {
        mBrowserActivity = activity;
    }

    @JavascriptInterface
    public void updateAdblockHitTimes(String ruleHash, int countHitsInPage) {
        // Passes the page's hit count for a rule hash on to AdBlockManager.
        AdBlockManager.getInstance().showAdBlockHitTimes(ruleHash, countHitsInPage);
    }

    @JavascriptInterface
    public String getMarkingAdBlockRules() {
        // Builds a JSON array with one object per rule whose rule_type is 2, for example
        // [{"rule_hash":"…","origin_url":"…","origin_site":"…","hit_times":3}], taking origin_url
        // from the extra column. On error, whatever was added so far is returned.
        JSONArray arr = new JSONArray();
        Cursor cursor = null;

        try {
            String[] args = new String[1];
            args[0] = "2";

            // queryAD caps the result at 2000 rows.
            cursor = AdDbOperate.getInstance(mBrowserActivity).queryAD(AdRuleItem.AD_RULE_PROJECTION, "rule_type = ?", args, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject obj = new JSONObject();
                        String originUrl = cursor.getString(cursor.getColumnIndex("extra"));
                        int hitTimes = cursor.getInt(cursor.getColumnIndex("hit_times"));

                        obj.put("rule_hash", cursor.getString(cursor.getColumnIndex("rule_hash")));
                        obj.put("origin_url", originUrl);
                        obj.put("origin_site", PatternUtils.parseMainDomainByUrl(originUrl));
                        obj.put("hit_times", hitTimes);

                        arr.put(obj);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        }

        return arr.toString();
    }

    @JavascriptInterface
    public String getResourceListWithJson(String site) {
        // Always returns null to script.
        return null;
    }

    @JavascriptInterface
    public boolean adBlockActived() {
        return BrowserSettings.getInstance().adBlock();
    }

    @JavascriptInterface
    public void activeAdBlock(boolean active) {

    }

    @JavascriptInterface
    public boolean isBlcok(String url) {
        return AdBlockManager.getInstance().isAdHost(url);
    }

    @JavascriptInterface
    public void closeAdBlockToast(boolean active) {

    }

    @JavascriptInterface
    public void removeAdRule(String ruleHash) {
        AdBlockManager.getInstance().removeAdRule(ruleHash);
    }

    @JavascriptInterface
    public void doTest() {

    }

    @JavascriptInterface
    public void notifyBlockNumberAds(int num) {

    }

    @JavascriptInterface
    public String getAdBlockRuleData() {
        return AdBlockManager.getInstance().getAdBlockRuleData();
    }

    @JavascriptInterface
    public void addAdBlockRule(String ruleData, String originUrl) {
        AdBlockManager.getInstance().addAdBlockRule(ruleData, originUrl);
    }

    @JavascriptInterface
    public void notifyLockAd(boolean unlock) {

    }

    @JavascriptInterface
    public boolean isInMarkAdMode() {

        // Always reports true.
        return true;
    }

    @JavascriptInterface
    public void markTouchElementIsAd(boolean mark) {

    }

    @JavascriptInterface
    public void setLog(String one, String tow, String three) {
        // The log tag is built from the first argument, so each distinct value logs under its own
        // tag.
        Log.d(one + "==>>>ad  js==>>>:", tow + "------>>>:" + three);
    }

    @JavascriptInterface
    public void prepareCommitMarkedAd(int id, int value) {
        Log.d("99999999999999", "prepareCommitMarkedAd()");
    }

    @JavascriptInterface
    public void showAdBlockStat() {

    }

    @JavascriptInterface
    public int getTotalBlockAds() {
        // Needs AdDbHelper.getInstance to be non-null, which holds once AdDbOperate has been
        // created, since its constructor builds an AdDbHelper.
        return AdDbHelper.getInstance().getTotalBlockAds();
    }
}
