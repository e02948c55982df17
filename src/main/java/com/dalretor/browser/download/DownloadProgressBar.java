/*
 * Adds no behaviour to ProgressBar; each constructor passes its arguments straight through, and
 * the two-argument one lets layouts inflate it.
 */
package com.dalretor.browser.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The progress bar of a download row (style download_progress).
 */
public class DownloadProgressBar extends ProgressBar
{
	public DownloadProgressBar(Context context)
	{
		super(context);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
