/*
 * Creates and versions the "mbrowser" SQLite database that holds ad_block_rule, and sums hit
 * counts over it. Every constructor call overwrites the static sInstance, so getInstance returns
 * the most recently built helper, or null before any has been built.
 */
package com.dalretor.browser.adblock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 标记屏蔽广告
 */
public class AdDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "mbrowser";
    private static AdDbHelper sInstance = null;

    public AdDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        sInstance = this;
    }

    public static AdDbHelper getInstance() {
        return sInstance;
    }

    /**
     * Stores one row per rule, with rule_hash indexed because rows are looked up by it. IF NOT
     * EXISTS lets both onCreate and onUpgrade call this without error.
     */
    private void createAdRuleTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS ad_block_rule (" +
                "_id INTEGER PRIMARY KEY," +
                "rule_hash TEXT," +
                "rule_data TEXT," +
                "rule_type INTEGER DEFAULT 0," +
                "mark_times INTEGER DEFAULT 0," +
                "hit_times INTEGER DEFAULT 0," +
                "extra TEXT" +
                ");");
        //加速查询
        db.execSQL("create index if not exists inx_rule_hash on ad_block_rule(rule_hash)");
    }

    //获取总共过滤广告数量
    public int getTotalBlockAds() {
        int ad_count = 0;

        try {
            SQLiteDatabase db = getReadableDatabase();
            // SUM returns a single row, read through the hit_count alias. Any exception makes the
            // method return 0.
            Cursor cursor = db.rawQuery("SELECT SUM(hit_times) as hit_count  FROM  ad_block_rule", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    ad_count = cursor.getInt(cursor.getColumnIndex("hit_count"));
                }
                cursor.close();

            }
        } catch (Exception e) {
            ad_count = 0;
        }
        return ad_count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAdRuleTable(db);
        Log.i("mydebug", "create database finished");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("provider", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");

        // Versions up to 2 pass both checks, which is harmless since the create is idempotent.
        // Versions 5 to 7 get no change.
        if (oldVersion <= 2) {
            createAdRuleTable(db);
        }

        if (oldVersion < 5) {
            createAdRuleTable(db);
        }

    }

}
