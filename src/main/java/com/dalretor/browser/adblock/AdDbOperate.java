/*
 * Singleton wrapper around the ad_block_rule table. Its constructor builds an AdDbHelper, which
 * also sets that class's static instance, and keeps one writable database in db. insertAD first
 * tries to increment mark_times on a row with the same rule_hash and inserts only if none exists.
 * The other methods hand their arguments straight to SQLite.
 */
package com.dalretor.browser.adblock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

/**
 * 广告拦截数据库类
 */
public class AdDbOperate {
    private SQLiteOpenHelper mOpenHelper;
    private SQLiteDatabase db;
    private static AdDbOperate mBrowserDbOperate = null;

    private AdDbOperate(Context context) {
        mOpenHelper = new AdDbHelper(context);
        db = mOpenHelper.getWritableDatabase();
    }

    /**
     * synchronized so that concurrent first calls create one instance. Only the context from the
     * first call is used.
     */
    public synchronized static AdDbOperate getInstance(Context context) {
        if (null == mBrowserDbOperate) {
            mBrowserDbOperate = new AdDbOperate(context);
        }

        return mBrowserDbOperate;
    }

    /**
     * Returns the _id of the first row with this hash after incrementing its mark_times (a row at
     * 3 becomes 4), or -1 when no row matches.
     */
    private long updateAdRuleIfExist(String ruleHash) {
        long adids = -1;

        Cursor cursor = db.query("ad_block_rule", AdRuleItem.AD_RULE_PROJECTION, "rule_hash" + "= ?",
                new String[]{ruleHash}, null, null, null);

        if (null != cursor) {
            try {
                int marktimes;

                if (cursor.moveToFirst()) {
                    adids = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

                    ContentValues cv = new ContentValues();
                    marktimes = cursor.getInt(cursor.getColumnIndexOrThrow("mark_times"));
                    cv.put("mark_times", marktimes + 1);
                    // Updates by _id, so only the matched row changes even if other rows share the
                    // hash.
                    db.update("ad_block_rule", cv, "_id" + "=" + adids, null);
                }
            } finally {
                cursor.close();
            }
        }

        return adids;
    }

    // 添加一条黑名单
    public void insertAD(ContentValues pCv) {
        String ruleHash = pCv.getAsString("rule_hash");
        long adids = updateAdRuleIfExist(ruleHash);

        // A row is inserted only when no rule with this hash exists. The caller's values are
        // stored as given, so mark_times takes the column default 0 unless pCv sets it.
        if (adids == -1) {
            db.insert("ad_block_rule", null, pCv);
        }
    }

    // 删除黑名单
    public void deleteAD(String pWhereClause, String[] pWhereArgs) {
        db.delete("ad_block_rule", pWhereClause, pWhereArgs);
    }

    // 更新黑名单
    public void updataAD(ContentValues pCV, String pWhereClause, String[] pWhereArgs) {
        db.update("ad_block_rule", pCV, pWhereClause, pWhereArgs);
    }

    // 查询黑名单
    public Cursor queryAD(String[] pProjection, String pSelection, String[] pSelectionArgs,
                          String pOrderBy) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        queryBuilder.setTables("ad_block_rule");
        // At most 2000 rows are returned.
        String limit = "2000";
        return queryBuilder.query(database, pProjection, pSelection, pSelectionArgs, null, null, pOrderBy, limit);
    }

    /**
     * Runs arbitrary SQL with no bind arguments, for example the hit-count sum from the settings
     * screen.
     */
    public Cursor queryCount(String sql) {
        SQLiteDatabase database = mOpenHelper.getWritableDatabase();
        return database.rawQuery(sql, null);
    }
}
