/*
 * Starts downloads for a URL through one shared DownloadManager wrapper and reports each start as
 * a "download"/"begin" event. getInstance builds the single instance from the first context it
 * receives. add then asks whether the URL is already known. For a known URL it enqueues again only
 * when downloadIsSuccessful finds every visible download finished; otherwise it shows a toast. The
 * last file name that reached the enqueue step is kept for getmFileName.
 */
package com.dalretor.browser.download;

import static android.app.DownloadManager.STATUS_SUCCESSFUL;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.dalretor.browser.message.RequestEvent;
import com.qk.search.browser.R;

public class BrowserDownloader
{
	/**
	 * Context from the first getInstance call, used for every toast and event for the lifetime of
	 * the instance.
	 */
	private Context mContext;
	private DownloadManager mDownload;
	/**
	 * Set just before the enqueue attempt, so it changes even when building or enqueuing the
	 * request then throws.
	 */
	private String mFileName;
	private static BrowserDownloader mDownloaderManager;

	private BrowserDownloader(Context context)
	{
		mContext = context;

		mDownload = new DownloadManager(context.getContentResolver(), context.getPackageName());

		mDownload.setAccessAllDownloads(true);
	}

	/**
	 * Only the first call's context is used; later calls return the same instance and ignore their
	 * argument.
	 */
	public static BrowserDownloader getInstance(final Context context)
	{
		if (mDownloaderManager == null)
		{
			mDownloaderManager = new BrowserDownloader(context);
		}

		return mDownloaderManager;
	}

	public String getmFileName()
	{
		return mFileName;
	}

	/**
	 * Enqueues url into the public Downloads directory under fileName, also its title. A url that already
	 * exists is enqueued again only when every visible download has status 8; otherwise a toast is
	 * shown and nothing is enqueued.
	 */
	public void add(String url, String fileName)
	{
		// Logs the result of a separate isExist query; the check on the next line runs the query
		// again.
		Log.d("---------------","---------------1111222112isExist"+isExist(url));
		if (isExist(url))
		{
			Log.d("---------------","---------------1111222112downloadIsSuccessful"+downloadIsSuccessful());
			if (downloadIsSuccessful())
			{
				Uri srcUri = Uri.parse(url);
				mFileName = fileName;
				// An exception while building or enqueuing is told to the user, and no "begin"
				// event is sent.
				try
				{
					DownloadManager.Request request = new DownloadManager.Request(srcUri);
					request.setAllowedOverRoaming(true);
					request.setVisibleInDownloadsUi(true);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

					request.setTitle(fileName);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					mDownload.enqueue(request);
				}
				catch (Exception e)
				{
					Toast.makeText(mContext, R.string.download_notification_download_failed, Toast.LENGTH_SHORT).show();
					return;
				}

				// Reached only when enqueue returned normally, because the catch block returns
				// first.
				RequestEvent.event(mContext, "download", "begin", url);
			}
			else
			{
				Toast.makeText(mContext, R.string.down_file_alread_exist, Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			try
			{
				Uri srcUri = Uri.parse(url);
				mFileName = fileName;

				/**
				 * Request object to be enqueued for download via
				 * {@link DownloadManager#enqueue}.
				 */
				DownloadManager.Request request = new DownloadManager.Request(srcUri);
				request.setAllowedOverRoaming(true);
				request.setVisibleInDownloadsUi(true);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

				request.setTitle(fileName);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
				mDownload.enqueue(request);
			}
			catch (Exception e)
			{
				Toast.makeText(mContext, R.string.download_notification_download_failed, Toast.LENGTH_SHORT).show();
				return;
			}

			// Same rule as the known-URL branch: the event follows only a successful enqueue.
			RequestEvent.event(mContext, "download", "begin", url);
		}

	}

	public boolean isExist(String uri)
	{
		return mDownload.isExist(uri);
	}

	/**
	 * Returns true only if every visible download has status 8.
	 */
	private boolean downloadIsSuccessful()
	{
		// Stays false for an empty cursor, so with no visible downloads at all a known URL is
		// refused in add with the "already exists" toast.
		boolean isDownloadSuccessful = false;
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		Cursor cursor = mDownload.query(baseQuery);
		if (cursor.moveToFirst() && cursor.getCount() > 0)
		{
			while (!cursor.isAfterLast())
			{
				int statusFlagIndex = cursor.getColumnIndexOrThrow("status");
				int downloadStatus = cursor.getInt(statusFlagIndex);
				switch (downloadStatus)
				{
				//the download has successfully completed
				case STATUS_SUCCESSFUL:

					isDownloadSuccessful = true;
					// Only the success branch advances the cursor; any other status ends the loop
					// at once. Statuses 8, 8, 2 set the flag to true, true, then false, and false
					// is returned.
					cursor.moveToNext();
					break;

				default:
					isDownloadSuccessful = false;
					break;
				}

				if (!isDownloadSuccessful)
				{
					break;
				}
			}
		}
		cursor.close();

		return isDownloadSuccessful;
	}
}
