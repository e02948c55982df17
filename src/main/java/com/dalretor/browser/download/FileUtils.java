package com.dalretor.browser.download;

import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.widget.DialogWidget;

/**
 * File-name and size helpers of the download list; both are kept elsewhere and used from here.
 */
public class FileUtils
{
	public static String getDownLoadFileName(String uri)
	{
		return DialogWidget.getDownLoadFileName(uri);
	}

	public static String sizeBKM(long size)
	{
		return FileUtil.sizeBKM(size);
	}
}
