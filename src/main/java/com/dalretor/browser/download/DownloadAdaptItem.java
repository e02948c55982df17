/*
 * Holds one download row's values and sorts its file name into a type by extension. The
 * constructor takes every value except the check flag, which starts false and changes only through
 * setChecked. getFileType lower-cases the text after the last dot and tests it against the five
 * extension lists below, in order.
 */
package com.dalretor.browser.download;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One row of the downloads cursor, as the download list shows it.
 */
public class DownloadAdaptItem
{
	/**
	 * Every entry is lower case, so it matches the lower-cased extension; an extension in none of
	 * the lists yields "other".
	 */
	private static final List<String> APK = Arrays.asList("apk");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "webm");
	private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "ogg", "aac", "amr", "flac", "m4a", "wma");
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> DOCU = Arrays.asList("txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "htm", "html");

	private long mId;
	private String mUri;
	private int mStatus;
	private long mTotalBytes;
	private long mCurrentBytes;
	private String mTitle;
	private String mLocalUrl;
	/**
	 * Edit-mode selection flag; it is not part of the cursor row.
	 */
	private boolean mChecked;

	public DownloadAdaptItem(long id, String uri, int status, long totalBytes, long currentBytes, String title,
			String localUrl)
	{
		mId = id;
		mUri = uri;
		mStatus = status;
		mTotalBytes = totalBytes;
		mCurrentBytes = currentBytes;
		mTitle = title;
		mLocalUrl = localUrl;
	}

	public long getId()
	{
		return mId;
	}

	public int getStatus()
	{
		return mStatus;
	}

	public long getTotalBytes()
	{
		return mTotalBytes;
	}

	public long getCurrentBytes()
	{
		return mCurrentBytes;
	}

	public String getFileName()
	{
		return mTitle;
	}

	public String getLocalUrl()
	{
		return mLocalUrl;
	}

	public boolean isChecked()
	{
		return mChecked;
	}

	public void setChecked(boolean checked)
	{
		mChecked = checked;
	}

	/**
	 * "apk", "video", "audio", "image", "docu" or "other", by the extension of the file name.
	 */
	public String getFileType()
	{
		// A null name is read as empty, so the extension is "" and the result is "other".
		String name = mTitle == null ? "" : mTitle;
		// With no dot, lastIndexOf gives -1, so the whole name is the extension: "readme" falls to
		// "other". "Clip.MP4" gives "mp4", so "video"; a name ending in a dot gives "".
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (APK.contains(ext))
		{
			return "apk";
		}
		else if (VIDEO.contains(ext))
		{
			return "video";
		}
		else if (AUDIO.contains(ext))
		{
			return "audio";
		}
		else if (IMAGE.contains(ext))
		{
			return "image";
		}
		else if (DOCU.contains(ext))
		{
			return "docu";
		}
		return "other";
	}
}
