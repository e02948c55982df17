/*
 * Reads and writes rows of the bookmark table through the shared DatabaseHelper, using one
 * process-wide instance built from the application context. Every database method here wraps its
 * work in openDatabase and closeDatabase on the helper, whose counter keeps a single connection
 * open while any such pair is in progress. Writes either update a row found by id or url or insert
 * a new one. Favicons are stored as PNG blobs and decoded back by BytesToBitmap, which falls back
 * to the bundled unknown-site icon. Caught exceptions are logged through LogUtil and not rethrown,
 * so a caught failure leaves a list empty or a result null.
 */
package com.dalretor.browser.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;

import com.dalretor.browser.utilitys.LogUtil;
import com.qk.search.browser.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏夹的数据库操作类
 */
public class BookmarksDbOperate {
    /**
     * Single instance handed out by getInstance; created on the first call.
     */
    private static BookmarksDbOperate mInstance = null;
    private Context mContext;

    /*
    * 构造器
    * @param context
    * */
    private BookmarksDbOperate(Context context) {
        // Only the application context is kept, so the singleton does not hold the Activity that
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    /*
  * 获得一个收藏夹数据库操作类，按照单例模式创建
  * @param context
  * @return 收藏夹数据库的操作实例
  * */
    public static synchronized BookmarksDbOperate getInstance(Context context) {
        // Synchronized, so concurrent first calls still share one instance; the context passed to
        // later calls is ignored.
        if (mInstance == null) {
            mInstance = new BookmarksDbOperate(context);
        }
        return mInstance;
    }

    /*
    * 加入一个收藏夹链接，已存在时更新该记录
    **/
    public void setAsBookmark(long id, String title, String url, boolean isBookmark) {
        // Stays false unless a lookup below finds the row, and also stays false when that lookup
        // throws and is caught, which sends the write to insert.
        boolean bookmarkExist = false;
        SQLiteDatabase dbAddB = DatabaseHelper.getInstance(mContext).openDatabase(mContext);

        try {
            // A known id is checked for existence directly; an id of -1 means the caller has no
            // id, so the row is looked up by url instead.
            if (id != -1) {
                String[] columns = new String[]{
                        DatabaseHelper.KEY_ID,
                };
                Cursor cursorId = dbAddB.query(DatabaseHelper.TABLE_BOOKMARK, columns, DatabaseHelper.KEY_ID
                        + " = ?", new String[]{String.valueOf(id)}, null, null, null);

                if (cursorId != null && cursorId.moveToFirst()) {
                    bookmarkExist = true;
                } else {
                    bookmarkExist = false;
                }

                cursorId.close();

            } else {

                String[] columns = new String[]{DatabaseHelper.KEY_ID,};
                Cursor cursorUrl = dbAddB.query(DatabaseHelper.TABLE_BOOKMARK, columns, DatabaseHelper.KEY_URL + " = ?", new String[]{url}, null,
                        null, null);
                if (cursorUrl != null && cursorUrl.moveToFirst()) {
                    bookmarkExist = true;
                } else {
                    bookmarkExist = false;
                }

                if (bookmarkExist) {
                    // The matched row's id replaces -1 so the update below targets it; e.g. a call
                    // with id -1 and a url stored under _id 7 updates where _id = 7.
                    id = cursorUrl.getLong(cursorUrl.getColumnIndex(DatabaseHelper.KEY_ID));
                }
                cursorUrl.close();
            }

        } catch (Exception e) {
            LogUtil.d("BookmarksDbOperate-setAsBookmark1 IllegalStateException" + e.toString());
        }
        // Title and url are written only when non-null, so an update keeps the stored value of a
        // null field; KEY_TIME is refreshed when a url is given or the row is marked as a
        // bookmark.
        ContentValues values = new ContentValues();

        if (title != null) {
            values.put(DatabaseHelper.KEY_TITLE, title);
        }

        if (url != null) {
            values.put(DatabaseHelper.KEY_URL, url);
            values.put(DatabaseHelper.KEY_TIME, System.currentTimeMillis());
        }
        // The bookmark flag is written on every call, 1 for isBookmark and 0 otherwise, so passing
        // false on an existing row clears its flag.
        if (isBookmark) {
            values.put(DatabaseHelper.KEY_BOOKMARK, 1);
            values.put(DatabaseHelper.KEY_TIME, System.currentTimeMillis());
        } else {
            values.put(DatabaseHelper.KEY_BOOKMARK, 0);
        }
        try {
            // The id is concatenated into the where clause; it is a long, so it forms a plain
            // number.
            if (bookmarkExist) {
                dbAddB.update(DatabaseHelper.TABLE_BOOKMARK, values, DatabaseHelper.KEY_ID + " = " + id, null);
            } else {
                dbAddB.insert(DatabaseHelper.TABLE_BOOKMARK, null, values);
            }
        } catch (IllegalStateException ex) {
            LogUtil.d("BookmarksDbOperate-setAsBookmark2 IllegalStateException" + ex.toString());
        }
        // Balances the openDatabase call at the start; the helper closes the connection only when
        // its open count returns to zero.
        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    // 添加一条收藏数据，已存在时只更新时间
    public void toggleBookmark(long id, String title, String url, Bitmap favicon) {
        // Looks the url up; an existing row only gets its time refreshed, so its title and favicon
        // stay as stored.
        SQLiteDatabase dbToggle = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        String[] columns = new String[]{DatabaseHelper.KEY_ID,};
        ContentValues values = new ContentValues();
        try {
            // String.valueOf turns a null url into the text "null" for the query argument.
            Cursor cursorId = dbToggle.query(DatabaseHelper.TABLE_BOOKMARK, columns, DatabaseHelper.KEY_URL + " = ?", new String[]{String
                    .valueOf(url)}, null, null, null);

            boolean recordExists = false;

            if (cursorId != null && cursorId.moveToFirst()) {
                recordExists = true;
            }
            if (recordExists) {
                values.put(DatabaseHelper.KEY_TIME, System.currentTimeMillis());
                dbToggle.update(DatabaseHelper.TABLE_BOOKMARK, values, DatabaseHelper.KEY_URL + " = ?",
                        new String[]{String.valueOf(url)});
            } else {
                // Only a new row uses title and favicon; KEY_BOOKMARK is not set, so the new row
                // holds NULL in that column.
                Bitmap bitmap;
                // With no favicon the bundled unknown-site icon is encoded, so every row inserted
                // here carries an icon blob.
                if (favicon == null) {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fav_icn_unknown);
                } else {
                    bitmap = favicon;
                }
                BitmapDrawable icon = new BitmapDrawable(bitmap);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the bytes come back
                // through BytesToBitmap.
                icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
                values.put(DatabaseHelper.KEY_TITLE, title);
                values.put(DatabaseHelper.KEY_URL, url);
                values.put(DatabaseHelper.KEY_FAVICON, os.toByteArray());
                values.put(DatabaseHelper.KEY_TIME, System.currentTimeMillis());
                dbToggle.insert(DatabaseHelper.TABLE_BOOKMARK, null, values);
            }
            cursorId.close();
        } catch (Exception e) {
            LogUtil.d("BookmarksDbOperate-toggleBookmark IllegalStateException" + e.toString());
        }

        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    // 从数据库取出全部的收藏夹数据，分别取出每个字段值放入对象集合中
    // @return 返回BookmarkItem对象的集合
    //
    public List<BookmarkItem> getAllBookmarks() {

        // Returns every bookmark row, newest KEY_TIME first; the list is empty when the table is
        // empty or the query throws a caught IllegalStateException.
        List<BookmarkItem> records = new ArrayList<>();

        SQLiteDatabase dbQueryAllB = DatabaseHelper.getInstance(mContext).openDatabase(mContext);

        try {
            // SELECT * is needed because the loop reads id, title, url and favicon by column name.
            String query = "SELECT * FROM " + DatabaseHelper.TABLE_BOOKMARK + " ORDER BY " + DatabaseHelper.KEY_TIME + " DESC;";
            Cursor cursor = dbQueryAllB.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    BookmarkItem bookmarkItem = new BookmarkItem();

                    bookmarkItem.setId(cursor.getLong(cursor.getColumnIndex(DatabaseHelper.KEY_ID)));
                    bookmarkItem.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TITLE)));
                    bookmarkItem.setUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_URL)));
                    // A null or empty favicon blob becomes the default icon through BytesToBitmap;
                    // stored bytes that cannot be decoded give a null bitmap.
                    bookmarkItem.setFavicon(BytesToBitmap(cursor.getBlob(cursor.getColumnIndex
                            (DatabaseHelper.KEY_FAVICON))));
                    records.add(bookmarkItem);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (IllegalStateException e) {
            LogUtil.d("BookmarksDbOperate-getAllBookmarks() IllegalStateException" + e.toString());
        }

        DatabaseHelper.getInstance(mContext).closeDatabase();
        return records;
    }

    /*
    * 将图标数据解码为位图，数据为空时返回默认图标
    **/
    public Bitmap BytesToBitmap(byte[] b) {
        // Null or zero-length input gives the unknown-site icon; otherwise the bytes are decoded
        // as the PNG written by toggleBookmark and updateBookmarkFavicon.
        if (b == null || b.length == 0) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fav_icn_unknown);
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /*
    * 查询数据库，根据指定的收藏夹ID获得单个收藏记录
    * @param id 收藏夹记录的ID
    * @return 返回单个收藏夹内的收藏项
    * */
    public BookmarkItem getStockBookmarkById(long id) {
        // Six columns are requested but only title and url are read into the returned item; the
        // other fields are not set on it.
        String[] columns = new String[]{
                DatabaseHelper.KEY_ID,
                DatabaseHelper.KEY_TITLE,
                DatabaseHelper.KEY_URL,
                DatabaseHelper.KEY_BOOKMARK,
                DatabaseHelper.KEY_FAVICON,
                DatabaseHelper.KEY_TIME,
        };

        // Stays null when no row has the id or the query throws a caught IllegalStateException.
        BookmarkItem result = null;

        SQLiteDatabase dbQueryIdB = DatabaseHelper.getInstance(mContext).openDatabase(mContext);

        try {
            // The id goes in as a bound string; SQLite converts it to a number when comparing with
            // the INTEGER primary key, so "7" matches _id 7.
            Cursor c = dbQueryIdB.query(DatabaseHelper.TABLE_BOOKMARK, columns, DatabaseHelper.KEY_ID
                    + " = ?", new String[]{String.valueOf(id)}, null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    String title = c.getString(c.getColumnIndex(DatabaseHelper.KEY_TITLE));
                    String url = c.getString(c.getColumnIndex(DatabaseHelper.KEY_URL));
                    result = new BookmarkItem(title, url);
                }
                c.close();
            }
        } catch (IllegalStateException e) {
            LogUtil.d("BookmarksDbOperate-getStockBookmarkById() IllegalStateException" + e.toString());
        }
        DatabaseHelper.getInstance(mContext).closeDatabase();
        return result;
    }

    // 将一个数据ID的收藏记录从数据库中删除
    // @param id 收藏数据的ID

    public void deleteBookmarkById(String id) {
        SQLiteDatabase dbDeleteB = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        try {
            // Deletes at most one row, since _id is the primary key; an unknown id deletes
            // nothing.
            dbDeleteB.delete(DatabaseHelper.TABLE_BOOKMARK, DatabaseHelper.KEY_ID + " = ?", new String[]{id});
        } catch (IllegalStateException e) {
            LogUtil.d("BookmarksDbOperate-deleteBookmarkById() IllegalStateException" + e.toString());
        }

        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    /*
    * 将一个Url收藏记录从数据库中删除
    * @param url 收藏数据的所属url
    * */
    public void deleteBookmarkByUrl(String url) {
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        try {
            // Deletes every row whose url matches exactly, so duplicate bookmarks of one url go
            // together.
            db.delete(DatabaseHelper.TABLE_BOOKMARK, DatabaseHelper.KEY_URL + " = ?", new String[]{url});
        } catch (IllegalStateException e) {
            LogUtil.d("BookmarksDbOperate-deleteBookmarkByUrl() IllegalStateException" + e.toString());
        }
        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    // 将书签表中的所有数据条目删除

    public void deleteAllBookmark() {
        SQLiteDatabase database = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
        try {
            // A null where clause removes all rows of the bookmark table; the other tables are
            // untouched.
            database.delete(DatabaseHelper.TABLE_BOOKMARK, null, null);
        } catch (IllegalStateException e) {
            LogUtil.d("BookmarksDbOperate-deleteAllBookmark() IllegalStateException" + e.toString());
        }

        DatabaseHelper.getInstance(mContext).closeDatabase();
    }

    /*
    * 更新匹配url或originalUrl的收藏记录的图标
    **/
    public void updateBookmarkFavicon(String url, String originalUrl, Bitmap favicon) {
        SQLiteDatabase dbFaviconB = DatabaseHelper.getInstance(mContext).openDatabase(mContext);

        String whereClause;
        String[] whereArgs;

        // url must be non-null because equals is called on it; when the two urls differ, rows
        // stored under either one are matched, e.g. url "b" with originalUrl "a" matches both.
        if (!url.equals(originalUrl)) {
            whereClause = DatabaseHelper.KEY_URL + " = ? OR " + DatabaseHelper.KEY_URL + " = ?";
            whereArgs = new String[]{url, String.valueOf(originalUrl)};
        } else {
            whereClause = DatabaseHelper.KEY_URL + " = ?";
            whereArgs = new String[]{url};
        }

        Bitmap bitmap;
        // Same default as toggleBookmark: a null favicon stores the unknown-site icon rather than
        // clearing the column.
        if (favicon == null) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fav_icn_unknown);
        } else {
            bitmap = favicon;
        }

        BitmapDrawable icon = new BitmapDrawable(bitmap);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);

        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.KEY_FAVICON, os.toByteArray());
        // On API level 11 and above the matched rows also get url written, so a row stored under
        // originalUrl is renamed to url; below that only the favicon changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            values.put(DatabaseHelper.KEY_URL, url);
        }

        try {
            // Updates every matched row with the same values, so several rows can end up with one
            // url.
            dbFaviconB.update(DatabaseHelper.TABLE_BOOKMARK, values, whereClause, whereArgs);
        } catch (Exception e) {
            LogUtil.d("BookmarksDbOperate-updateBookmarkFavicon() IllegalStateException" + e.toString());
        }

        DatabaseHelper.getInstance(mContext).closeDatabase();
    }
}
