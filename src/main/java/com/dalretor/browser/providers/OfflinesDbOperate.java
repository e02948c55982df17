/*
 * Reads and writes the offline-page table. Each method opens the database through the
 * DatabaseHelper singleton and calls closeDatabase after its try block, so every open is matched
 * by a close even when the query fails and the exception is caught. toggleOutline stamps the
 * current time on a page, so re-saving an existing url moves it to the front of getAllOutlines,
 * which sorts newest first.
 */
package com.dalretor.browser.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalretor.browser.utilitys.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线网页的数据库操作类
 */
public class OfflinesDbOperate {

    private static OfflinesDbOperate mInstance = null;
    private Context mContext;

    private OfflinesDbOperate(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OfflinesDbOperate getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OfflinesDbOperate(context);
        }
        return mInstance;
    }

    /*
    * 记录一个离线网页，url 已存在时只更新时间
    **/
    public void toggleOutline(String title, String url) {
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        ContentValues values = new ContentValues();
        // The time goes in first because the same values serve both the update and, when no row
        // matched, the insert.
        values.put(DatabaseHelper.KEY_TIME, System.currentTimeMillis());
        try {
            int updated = db.update(DatabaseHelper.TABLE_OFFLINE, values, DatabaseHelper.KEY_URL + " = ?",
                    new String[]{String.valueOf(url)});
            // Zero rows updated means the url is new, so title, url and the outline flag are added
            // to the values that already hold the time, and one row is inserted.
            if (updated == 0) {
                values.put(DatabaseHelper.KEY_TITLE, title);
                values.put(DatabaseHelper.KEY_URL, url);
                values.put(DatabaseHelper.KEY_OUTLINE, 1);
                db.insert(DatabaseHelper.TABLE_OFFLINE, null, values);
            }
        } catch (Exception e) {
            LogUtil.d("OfflinesDbOperate-toggleOutline IllegalStateException" + e.toString());
        }
        // Runs after the catch as well, so the database is closed whether or not the write
        // succeeded.
        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    // 取出全部离线网页，最新的在前
    public List<OfflineItem> getAllOutlines() {
        List<OfflineItem> records = new ArrayList<>();
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        try {
            Cursor cursor = db.query(DatabaseHelper.TABLE_OFFLINE, null, null, null, null, null,
                    DatabaseHelper.KEY_TIME + " DESC");
            while (cursor.moveToNext()) {
                records.add(read(cursor));
            }
            // The cursor is closed inside the try, before the database is closed below.
            cursor.close();
        } catch (IllegalStateException e) {
            LogUtil.d("OfflinesDbOperate-getAllOutlines() IllegalStateException" + e.toString());
        }
        DatabaseHelper.getInstance(mContext).closeDatabase();
        // An empty table, or a caught failure, gives an empty list rather than null.
        return records;
    }

    /*
    * 根据ID取出单个离线网页，不存在时返回 null
    **/
    public OfflineItem getStockOutlineById(long id) {
        OfflineItem result = null;
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        try {
            Cursor c = db.query(DatabaseHelper.TABLE_OFFLINE, null, DatabaseHelper.KEY_ID + " = ?",
                    new String[]{String.valueOf(id)}, null, null, null);
            // Only the first matching row is read.
            if (c.moveToFirst()) {
                result = read(c);
            }
            c.close();
        } catch (IllegalStateException e) {
            LogUtil.d("OfflinesDbOperate-getStockOutlineById() IllegalStateException" + e.toString());
        }
        DatabaseHelper.getInstance(mContext).closeDatabase();
        // Null when no row has this id or the query failed.
        return result;
    }

    public void deleteOutlineById(String id) {
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        try {
            // An id that matches no row deletes nothing and raises no error.
            db.delete(DatabaseHelper.TABLE_OFFLINE, DatabaseHelper.KEY_ID + " = ?", new String[]{id});
        } catch (IllegalStateException e) {
            LogUtil.d("OfflinesDbOperate-deleteOutlineById() IllegalStateException" + e.toString());
        }
        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    /**
     * Columns are looked up by name, so the column order of the table does not matter.
     */
    private OfflineItem read(Cursor c) {
        return new OfflineItem(c.getLong(c.getColumnIndex(DatabaseHelper.KEY_ID)),
                c.getString(c.getColumnIndex(DatabaseHelper.KEY_TITLE)),
                c.getString(c.getColumnIndex(DatabaseHelper.KEY_URL)));
    }
}
