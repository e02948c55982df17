/*
 * Holds the SQLite database that is shared by browsing history, page thumbnails, bookmarks and
 * offline pages, and the table and column names that the operate classes use to build their
 * queries. getInstance returns one helper, created on first use. openDatabase and closeDatabase
 * reference-count a single writable connection: the first open creates it, nested opens return the
 * same object, and the close that brings the count to zero closes it. Callers must pair each open
 * with exactly one close, or the connection is left open or closed while another caller still uses
 * it. onCreate builds four tables.
 */
package com.dalretor.browser.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 浏览记录数据库建立和升级类，（也包括收藏夹数据库）
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "QickSearchDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database file.
     */
    private static final int DATABASE_VERSION = 1;//目前版本为1
    private static final String TAG = "qk.database";

    private static DatabaseHelper mInstance = null;

    private SQLiteDatabase mDatabase;
    /**
     * Count of openDatabase calls not yet matched by closeDatabase; mDatabase is usable only while
     * it is above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    //定义数据库表中的字段
    public static final String KEY_ID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";
    public static final String KEY_FAVICON = "favicon";
    public static final String KEY_TIME = "time";
    public static final String KEY_BOOKMARK = "bookmark";//标记为网页是否是收藏夹网页
    public static final String KEY_HOST = "host";
    public static final String KEY_TYPE = "type";
    public static final String KEY_OUTLINE = "offline";//标记是否已经离线
    public static final String KEY_THUMBNAIL = "thumbnail";
    public static final String KEY_PAGE_URL = "pageUrl";

    //定义四个数据库表，历史、缩略图、收藏夹、离线数据库
    public static final String TABLE_HISTORY = "qk_history";
    public static final String TABLE_THUMBNAIL = "qk_thumbnail";
    public static final String TABLE_BOOKMARK = "qk_bookmark";
    public static final String TABLE_OFFLINE = "qk_offline";

    public static final String[] HISTORY_COLUMNS = new String[] {
            KEY_ID,
            KEY_TIME
    };

    public static final String[] HISTORY_COLUMNS_EXIST = new String[] {
            KEY_ID,
            KEY_TIME,
            KEY_URL,
            KEY_TYPE
    };

    public static final String[] THUMBNAIL_COLUMNS = new String[] {
            KEY_ID,
            KEY_URL,
            KEY_PAGE_URL,
            KEY_THUMBNAIL,
            KEY_TIME
    };

    public static final String[] THUMBNAIL_FETCH_COLUMNS = new String[] {
            KEY_ID,
            KEY_THUMBNAIL
    };

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
    * @param     context
    * @return    返回该数据库的实例。（创建数据库）
    */
    public static DatabaseHelper getInstance(Context context) {
        // Creates the helper with the first caller's context; later calls return it and ignore
        // their argument.
        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }

        return mInstance;
    }

    /*
    *
    * 该函数用于打开数据库，和关闭数据库成对使用，确保上下文中始终只有一个该数据库实例
    */
    public synchronized SQLiteDatabase openDatabase(Context context) {
        // Only the call that raises the count from 0 to 1 opens the connection; e.g. two nested
        // opens give counts 1 and 2 and return the same database, which closes only when the
        // second closeDatabase brings the count back to 0.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = DatabaseHelper.getInstance(context).getWritableDatabase();
        }
        return mDatabase;
    }


    /*
    * 关闭数据库
    * 当最后一个使用者调用该函数后，数据库将被关闭
    * */
    public synchronized void closeDatabase() {
        // A close that leaves the count above zero does nothing, so earlier callers keep using the
        // open connection.
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // History, bookmark and offline tables share _id, title, url and time; time is declared
        // LONG, and the bookmark code stores System.currentTimeMillis in it.
        final String CREATE_HISTORY_TABLE = "CREATE TABLE " + TABLE_HISTORY + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TITLE + " TEXT, "
                + KEY_URL + " TEXT, "
                + KEY_FAVICON + " BLOB DEFAULT NULL, "
                + KEY_TYPE + " INTEGER, "
                + KEY_TIME + " LONG, "
                + KEY_BOOKMARK + " INTEGER )";
        db.execSQL(CREATE_HISTORY_TABLE);

        final String CREATE_THUMBAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_THUMBNAIL + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_THUMBNAIL + " BLOB, "
                + KEY_TIME + " INTEGER )";
        db.execSQL(CREATE_THUMBAIL_TABLE);

        final String CREATE_BOOKMARK_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BOOKMARK + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TITLE + " TEXT, "
                + KEY_URL + " TEXT, "
                + KEY_BOOKMARK + " INTEGER, "
                + KEY_FAVICON + " BLOB DEFAULT NULL, "
                + KEY_TIME + " LONG )";
        db.execSQL(CREATE_BOOKMARK_TABLE);

        final String CREATE_OFFLINE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_OFFLINE + " ( "
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_TITLE + " TEXT, "
                + KEY_URL + " TEXT, "
                + KEY_OUTLINE + " INTEGER, "
                + KEY_TIME + " LONG )";
        db.execSQL(CREATE_OFFLINE_TABLE);
    }

    /**
     * Drops only the history table before onCreate runs, so all history rows are lost on any
     * version change; the other tables, created only where missing, keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        // The drop must come first: the history CREATE has no IF NOT EXISTS and would fail on an
        // existing table, while the other three statements skip tables that already exist.
        onCreate(db);

    }
}
