package com.dalretor.browser.download;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.dalretor.browser.manager.BrowserSettings;

/**
 * The browser's side of the system download service (android.app.DownloadManager). Its cursors
 * have the service's columns _id, uri, status (1 pending, 2 running, 4 paused, 8 successful, 16
 * failed), total_size (-1 while unknown), bytes_so_far and title, plus local_filename, the path of
 * the service's local_uri (the service no longer gives local_filename itself). A cursor follows
 * the service's changes and reads the rows again on requery.
 */
public class DownloadManager
{
	/** Where the system download service reports changes to this app's downloads. */
	private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");
	private static final String[] COLUMNS = {"_id", "uri", "status", "total_size", "bytes_so_far", "title",
			"local_filename"};

	private ContentResolver mResolver;
	private android.app.DownloadManager mManager;

	/**
	 * The system service lists only the calling package's downloads, so packageName needs no use;
	 * the service comes from the application Context, as the constructor is handed none.
	 */
	public DownloadManager(ContentResolver resolver, String packageName)
	{
		mResolver = resolver;
		mManager = (android.app.DownloadManager) BrowserSettings.getInstance().getContext()
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * The system service gives an app only its own downloads, which are all the browser's; there is
	 * nothing wider to open.
	 */
	public void setAccessAllDownloads(boolean accessAllDownloads)
	{
	}

	public long enqueue(Request request)
	{
		return mManager.enqueue(request);
	}

	/**
	 * Removes the downloads from the service, which also deletes their files.
	 */
	public int remove(long... ids)
	{
		return mManager.remove(ids);
	}

	/**
	 * The content uri of a finished download, which a viewer may read when granted.
	 */
	public Uri getUriForDownloadedFile(long id)
	{
		return mManager.getUriForDownloadedFile(id);
	}

	public Cursor query(Query query)
	{
		return new DownloadCursor(query);
	}

	/**
	 * True when a download of this uri is in the service, whatever its status.
	 */
	public boolean isExist(String uri)
	{
		Cursor cursor = query(new Query());
		try
		{
			while (cursor.moveToNext())
			{
				if (uri.equals(cursor.getString(1)))
				{
					return true;
				}
			}
			return false;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * A download to queue, with the system service's setters.
	 */
	public static class Request extends android.app.DownloadManager.Request
	{
		public Request(Uri uri)
		{
			super(uri);
		}
	}

	/**
	 * Which downloads to list, with the system service's filters.
	 */
	public static class Query extends android.app.DownloadManager.Query
	{
		/**
		 * The browser queues every download visible in the downloads UI, and the service lists only
		 * the browser's: nothing is left to filter out.
		 */
		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value)
		{
			return this;
		}
	}

	/**
	 * The service's rows for one query, copied with the columns above; requery copies them again.
	 */
	private class DownloadCursor extends AbstractCursor
	{
		private Query mQuery;
		private MatrixCursor mRows;

		DownloadCursor(Query query)
		{
			mQuery = query;
			readRows();
			setNotificationUri(mResolver, DOWNLOADS_URI);
		}

		private void readRows()
		{
			if (mRows != null)
			{
				mRows.close();
			}
			mRows = new MatrixCursor(COLUMNS);
			Cursor c = mManager.query(mQuery);
			try
			{
				while (c.moveToNext())
				{
					String localUri = c.getString(c.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_LOCAL_URI));
					mRows.addRow(new Object[] {
							c.getLong(c.getColumnIndexOrThrow(COLUMNS[0])),
							c.getString(c.getColumnIndexOrThrow(COLUMNS[1])),
							c.getInt(c.getColumnIndexOrThrow(COLUMNS[2])),
							c.getLong(c.getColumnIndexOrThrow(COLUMNS[3])),
							c.getLong(c.getColumnIndexOrThrow(COLUMNS[4])),
							c.getString(c.getColumnIndexOrThrow(COLUMNS[5])),
							localUri == null ? null : Uri.parse(localUri).getPath() });
				}
			}
			finally
			{
				c.close();
			}
		}

		@Override
		public boolean requery()
		{
			readRows();
			mPos = -1;
			return super.requery();
		}

		@Override
		public void close()
		{
			super.close();
			mRows.close();
		}

		private Cursor row()
		{
			mRows.moveToPosition(mPos);
			return mRows;
		}

		@Override
		public int getCount()
		{
			return mRows.getCount();
		}

		@Override
		public String[] getColumnNames()
		{
			return COLUMNS;
		}

		@Override
		public String getString(int column)
		{
			return row().getString(column);
		}

		@Override
		public short getShort(int column)
		{
			return row().getShort(column);
		}

		@Override
		public int getInt(int column)
		{
			return row().getInt(column);
		}

		@Override
		public long getLong(int column)
		{
			return row().getLong(column);
		}

		@Override
		public float getFloat(int column)
		{
			return row().getFloat(column);
		}

		@Override
		public double getDouble(int column)
		{
			return row().getDouble(column);
		}

		@Override
		public boolean isNull(int column)
		{
			return row().isNull(column);
		}
	}
}
