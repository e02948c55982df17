/*
 * Reports whether at least one whole day separates the current time from the remind time stored
 * through Configure.
 */
package com.dalretor.browser.utilitys;

import android.content.Context;

import com.dalretor.browser.manager.Configure;

/**
 * 日期、时间处理.
 */
public class DataUtil {

	public static boolean getIntervalDays(Context con) {

		final long time = Configure.getRemindTime(con);
		final long oneDay = 1000 * 60 * 60 * 24;

		long timeDelta = System.currentTimeMillis() - time;
		long days = timeDelta / oneDay;
		LogUtil.d("date:" + days + "----time:" + time + "---timeDelta:"
				+ timeDelta);
		// With 30 hours elapsed, days is 1 and the result is true; with 5 hours, days is 0 and it
		// is false; a zero delta also gives true.
		if (days != 0 || timeDelta == 0)
			return true;
		else
			return false;
	}

}
