/*
 * Stores and reads browser history rows in the qk_history table through one shared instance that
 * holds only the application context. Each method that touches the table opens the database
 * through DatabaseHelper, runs its query, insert, update or delete, and calls closeDatabase before
 * it returns. Visits enter through addHistoryRecord, which reuses a row for the same url seen
 * within twelve hours and otherwise inserts a new one. The list readers build HistoryRecordItem
 * objects and turn stored favicon bytes into bitmaps with BytesToBitmap. Favicons, type buckets
 * and bookmark flags are written later by separate update calls, and truncateHistory removes rows
 * older than a number of days.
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The Class HistoryRecordDbOperate is database management of history records
 * table.
 */
public class HistoryRecordDbOperate {

	/** The shared instance. */
	private static HistoryRecordDbOperate mInstance = null;

	/** The application context. */
	private Context mContext;

	/**
	 * Instantiates a new history record db operate.
	 * 
	 * @param context
	 *            connection context.
	 */
	private HistoryRecordDbOperate(Context context) {
		// Keeping the application context rather than the caller's means the long-lived singleton
		// does not keep an Activity alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * Gets the shared history record db operate, creating it if needed.
	 * 
	 * @param context
	 *            connection context.
	 */
	public synchronized static HistoryRecordDbOperate getInstance(Context context) {
		// Synchronized so two threads calling at once cannot both see null and build two
		// instances; the context passed on later calls is ignored.
		if (mInstance == null) {
			mInstance = new HistoryRecordDbOperate(context);
		}
		return mInstance;
	}

	/**
	 * Get addHistoryRecord content values.
	 * 
	 * @param title
	 *            webView url title.
	 * @param url
	 *            webView url.
	 * 
	 * @return ContentValues().
	 */
	private ContentValues getContentValues(String title, String url) {
		// New rows start with type 0 and bookmark 0, and time is the current wall clock in
		// milliseconds, which getRecentHistoryRecordId and truncateHistory later compare against.
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("url", url);
		v.put("time", System.currentTimeMillis());
		v.put("type", 0);
		v.put("bookmark", 0);
		return v;
	}

	/**
	 * Add web history record.
	 * 
	 * @param title
	 *            webView title.
	 * @param url
	 *            webView url.
	 */
	public void addHistoryRecord(String title, String url) {
		// A url visited within the last twelve hours yields its row id and is refreshed in place,
		// so repeated visits do not pile up duplicate rows; otherwise, including when the lookup
		// fails and leaves -1, a fresh row is inserted.
		int lastId = getRecentHistoryRecordId(url);
		if (lastId > -1) {
			updateHistoryRecord(lastId, title, url);
		} else {
			SQLiteDatabase dbAdd = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
			try {
				// An IllegalStateException from the insert is only logged, so a failed insert
				// leaves the table unchanged without telling the caller.
				dbAdd.insert("qk_history", null, getContentValues(title, url));
			} catch (IllegalStateException e) {
				LogUtil.d("DatabaseHelper.addHistoryRecord() IllegalStateException" + e.toString());
			}
			DatabaseHelper.getInstance(mContext).closeDatabase();
		}
	}

	/**
	 * Update web history record.
	 * 
	 * @param lastId
	 *            RecentHistoryRecord id.
	 * @param title
	 *            webView title
	 * @param url
	 *            webView url
	 */
	public void updateHistoryRecord(int lastId, String title, String url) {
		SQLiteDatabase dbAdd = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			ContentValues cv = new ContentValues();
			cv.put("title", title);
			cv.put("time", System.currentTimeMillis());
			// Rows are matched by url, not by lastId, so every row with this url gets the new
			// title and time; the url itself is left unchanged.
			dbAdd.update("qk_history", cv, "url = ?", new String[] { String.valueOf(url) });
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.updateHistoryRecord() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Get latest search History Record id.
	 * 
	 * @param url
	 *            url
	 * @return the id of the record for this url if visited within the last
	 *         12 hours, otherwise -1
	 */
	public int getRecentHistoryRecordId(String url) {
		int id = -1;
		SQLiteDatabase dbQuery = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			// Sorting by time descending puts the newest visit for this url first; the reads below
			// take column 0 as the id and column 1 as the time, so they rely on HISTORY_COLUMNS
			// listing those two first.
			Cursor cursorId = dbQuery.query("qk_history", DatabaseHelper.HISTORY_COLUMNS, " url = ?",
					new String[] { url }, null, null, " time DESC", null);
			if (cursorId != null && cursorId.getCount() > 0) {
				cursorId.moveToFirst();
				int latId = Integer.parseInt(cursorId.getString(0));
				long latestTime = cursorId.getLong(1);
				long nowTime = System.currentTimeMillis();
				// Twelve hours is 12 * 60 * 60 * 1000 = 43,200,000 ms: a visit 11 hours ago
				// returns its id, while one 13 hours ago leaves id at -1.
				if (nowTime - latestTime < 12 * 60 * 60 * 1000) {
					id = latId;
				}
			}
			cursorId.close();
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.getRecentHistoryRecordId() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
		return id;
	}

	/**
	 * Get a search History Record by id.
	 * 
	 * @param id
	 *            lastHistoryRecord id
	 * @return the record, or null if none was found
	 */
	public HistoryRecordItem getHistoryRecordById(long id) {
		HistoryRecordItem historyRecord = null;
		SQLiteDatabase dbQueryID = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		// The bookmark flag is read by position 6 below, so it must stay last in this array; the
		// other columns are looked up by name.
		String[] colum = new String[] { "_id", "favicon", "title", "url", "time", "type", "bookmark" };
		try {
			Cursor c = dbQueryID.query("qk_history", colum, " _id = ?", new String[] { String.valueOf(id) }, null,
					null, " time DESC", null);
			if (c != null && c.moveToFirst()) {
				final boolean isBookmark = c.getInt(6) >= 1;
				final int type = c.getInt(c.getColumnIndex("type"));
				// Unlike the list readers, this keeps the favicon as raw bytes rather than
				// decoding it with BytesToBitmap.
				final byte[] favicon = c.getBlob(c.getColumnIndex("favicon"));
				final String title = c.getString(c.getColumnIndex("title"));
				final String url = c.getString(c.getColumnIndex("url"));
				final long time = c.getLong(c.getColumnIndex("time"));
				historyRecord = new HistoryRecordItem(type, String.valueOf(id), title, url, favicon, time, isBookmark);
			}
			c.close();
		} catch (Exception e) {
			LogUtil.d("DatabaseHelper.getHistoryRecordById() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
		return historyRecord;
	}

	/**
	 * Get search History Records by type.
	 * 
	 * @param type
	 *            history record type
	 * @return list of HistoryRecordItem
	 */
	public List<HistoryRecordItem> getHistoryRecordByType(int type) {
		List<HistoryRecordItem> historyRecordsList = new ArrayList<HistoryRecordItem>();
		SQLiteDatabase dbQueryType = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		// The reads below use positions 0 to 6, which follow this array's order.
		String[] colum = new String[] { "_id", "title", "url", "favicon", "type", "time", "bookmark" };
		try {
			Cursor c = dbQueryType.query("qk_history", colum, " type = ?", new String[] { String.valueOf(type) }, null,
					null, " time DESC", null);
			if (c.moveToFirst()) {
				do {
					HistoryRecordItem historyRecord = new HistoryRecordItem();
					historyRecord.setId(c.getString(0));
					historyRecord.setTitle(c.getString(1));
					historyRecord.setUrl(c.getString(2));
					historyRecord.setFavicon(BytesToBitmap(c.getBlob(3)));
					historyRecord.setType(c.getInt(4));
					historyRecord.setTime(c.getLong(5));
					// Any stored bookmark value of 1 or more counts as bookmarked.
					historyRecord.setIsBookmark(c.getInt(6) >= 1);
					historyRecordsList.add(historyRecord);
				} while (c.moveToNext());
			}
			c.close();
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.getHistoryRecordByType() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
		return historyRecordsList;
	}

	/**
	 * Get search History Records by bookmark flag.
	 * 
	 * @param flag
	 *            bookmark flag
	 * @return list of HistoryRecordItem
	 */
	public List<HistoryRecordItem> getHistoryRecordByFlag(int flag) {
		List<HistoryRecordItem> historyRecordsList = new ArrayList<HistoryRecordItem>();
		SQLiteDatabase dbQueryType = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		String[] colum = new String[] { "_id", "title", "url", "favicon", "type", "time", "bookmark" };
		try {
			// Matches the bookmark column exactly, newest first; the reads below use the same
			// positions as getHistoryRecordByType.
			Cursor c = dbQueryType.query("qk_history", colum, " bookmark = ?", new String[] { String.valueOf(flag) },
					null, null, " time DESC", null);
			if (c.moveToFirst()) {
				do {
					HistoryRecordItem historyRecord = new HistoryRecordItem();
					historyRecord.setId(c.getString(0));
					historyRecord.setTitle(c.getString(1));
					historyRecord.setUrl(c.getString(2));
					historyRecord.setFavicon(BytesToBitmap(c.getBlob(3)));
					historyRecord.setType(c.getInt(4));
					historyRecord.setTime(c.getLong(5));
					historyRecord.setIsBookmark(c.getInt(6) >= 1);
					historyRecordsList.add(historyRecord);
				} while (c.moveToNext());
			}
			c.close();
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.getHistoryRecordByType() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
		return historyRecordsList;
	}

	/**
	 * Delete a search History Record by id.
	 * 
	 * @param id
	 *            history record id
	 */
	public void deleteHistoryRecordById(String id) {
		SQLiteDatabase dbDeleteId = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			// The id is bound as given; an id that matches no row deletes nothing.
			dbDeleteId.delete("qk_history", "_id = ?", new String[] { id });
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.deleteHistoryRecordById() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Delete all search History Records.
	 * 
	 */
	public void deleteAllHistoryRecords() {
		SQLiteDatabase dbDeleteAll = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			// Null where arguments remove every row, bookmarked ones included.
			dbDeleteAll.delete("qk_history", null, null);
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.deleteAllHistoryRecords() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Delete quick search title.
	 * 
	 */
	public void deleteQuickSearchTitle() {
		SQLiteDatabase dbDeleteAll = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			// Removes rows whose title is exactly quick-search-title, whatever their url.
			dbDeleteAll.delete("qk_history", "title = ?", new String[] { "quick-search-title" });
		} catch (IllegalStateException e) {
			LogUtil.d("DatabaseHelper.deleteQuickSearchTitle() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Update history type.
	 * 
	 * @param type
	 *            lastHistoryRecord type
	 * @param id
	 *            lastHistoryRecord id
	 */
	public void updateType(int type, String id) {
		SQLiteDatabase dbUpdateType = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		ContentValues v = new ContentValues();
		v.put("type", type);
		try {
			// The history screen calls this when a record's computed time bucket differs from its
			// stored type.
			dbUpdateType.update("qk_history", v, "_id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("DatabaseHelper.updateType() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Update the bookmark flag of history records with the given url.
	 * 
	 * @param flag
	 *            bookmark flag
	 * @param url
	 *            history record url
	 */
	public void updateFlag(int flag, String url) {
		SQLiteDatabase dbUpdateFlag = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		ContentValues v = new ContentValues();
		v.put("bookmark", flag);
		try {
			// Every row with this url gets the flag, so several rows sharing one url stay
			// consistent.
			dbUpdateFlag.update("qk_history", v, "url = ?", new String[] { String.valueOf(url) });
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("DatabaseHelper.updateType() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Get all History Records by time in descending order.
	 * 
	 * @return historyRecordsList historyRecordsList
	 */
	public List<HistoryRecordItem> getAllHistoryRecords() {
		List<HistoryRecordItem> historyRecordsList = new ArrayList<HistoryRecordItem>();
		// SELECT * is read by position below, so this relies on the table's columns being declared
		// in the order _id, title, url, favicon, type, time, bookmark.
		String selectQuery = "SELECT * FROM qk_history ORDER BY time DESC;";
		SQLiteDatabase dbNew = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			Cursor cursorNew = dbNew.rawQuery(selectQuery, null);
			// An empty table makes moveToFirst false, which returns an empty list rather than
			// null.
			if (cursorNew.moveToFirst()) {
				do {
					HistoryRecordItem historyRecord = new HistoryRecordItem();
					historyRecord.setId(cursorNew.getString(0));
					historyRecord.setTitle(cursorNew.getString(1));
					historyRecord.setUrl(cursorNew.getString(2));
					historyRecord.setFavicon(BytesToBitmap(cursorNew.getBlob(3)));
					historyRecord.setType(cursorNew.getInt(4));
					historyRecord.setTime(cursorNew.getLong(5));
					historyRecord.setIsBookmark(cursorNew.getInt(6) >= 1);
					historyRecordsList.add(historyRecord);
				} while (cursorNew.moveToNext());
			}
			cursorNew.close();
		} catch (IllegalStateException exc) {
			LogUtil.d("DatabaseHelper.getAllHistoryRecords() IllegalStateException" + exc.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
		return historyRecordsList;

	}

	/**
	 * Convert byte [] to Bitmap.
	 * 
	 * @param bytes
	 *            byte data
	 * @return Bitmap, or the unknown favicon if there is no data
	 */
	public Bitmap BytesToBitmap(byte[] bytes) {
		// Null or zero-length blobs fall back to the bundled unknown icon.
		if (bytes == null || bytes.length == 0) {
			return BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fav_icn_unknown);
		}
		// BitmapFactory returns null when the bytes cannot be decoded, so callers can still
		// receive null here.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * Update web history favicon.
	 * 
	 * 
	 * @param url
	 *            url
	 * @param originalUrl
	 *            originalUrl
	 * @param favicon
	 *            favicon
	 */
	public void updateFavicon(String url, String originalUrl, Bitmap favicon) {
		String whereClause = null;
		String[] whereArgs;
		// When url differs from originalUrl, rows under either are matched: with url b and
		// originalUrl a, rows stored under a or under b are updated.
		if (!url.equals(originalUrl)) {
			whereClause = "url = ? OR url = ?";
			whereArgs = new String[] { url, originalUrl };
		} else {
			whereClause = "url = ?";
			whereArgs = new String[] { url };
		}
		// A null favicon stores the unknown icon, so later reads decode that icon instead of
		// finding no data.
		if (favicon == null) {
			favicon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fav_icn_unknown);
		}
		final BitmapDrawable icon = new BitmapDrawable(favicon);
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the encoded bytes become the
		// favicon blob.
		icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, os);
		final ContentValues values = new ContentValues();
		values.put("favicon", os.toByteArray());
		// On Honeycomb and later the url column is also rewritten to url, so rows matched by
		// originalUrl move to the new url.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			values.put("url", url);
		}
		SQLiteDatabase dbFavicon = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		try {
			dbFavicon.update("qk_history", values, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.d("DatabaseHelper.updateFavicon() IllegalStateException" + e.toString());
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

	/**
	 * Delete expired browsing history record.
	 * 
	 * @param prefHistorySize
	 *            Old historical records clear duration in days.
	 */
	public void truncateHistory(String prefHistorySize) {
		SQLiteDatabase db = DatabaseHelper.getInstance(mContext).openDatabase(mContext);
		// Ninety days is kept when the preference is not a number.
		int sizePref = 90;
		try {
			sizePref = Integer.parseInt(prefHistorySize);
		} catch (NumberFormatException e) {
		}
		final Calendar toDeleteCalendar = Calendar.getInstance();
		toDeleteCalendar.setTime(new Date());
		// Cutting to midnight makes the boundary a whole day: with value 7 and a call at 15:00,
		// the cutoff is midnight seven days earlier and every row with an earlier time is deleted.
		toDeleteCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toDeleteCalendar.set(Calendar.MINUTE, 0);
		toDeleteCalendar.set(Calendar.SECOND, 0);
		toDeleteCalendar.set(Calendar.MILLISECOND, 0);
		toDeleteCalendar.add(Calendar.DAY_OF_YEAR, -sizePref);
		try {
			// Any failure is only printed to the stack trace, which leaves the rows in place.
			db.delete("qk_history", "time< ?",
					new String[] { String.valueOf(toDeleteCalendar.getTimeInMillis()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		DatabaseHelper.getInstance(mContext).closeDatabase();
	}

}
