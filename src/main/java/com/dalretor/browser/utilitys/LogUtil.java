/*
 * Static wrappers over android.util.Log that drop a call when DEBUG is false or msg is null, and
 * otherwise log msg with a "---" prefix under LOGTAG.
 */
package com.dalretor.browser.utilitys;

import android.util.Log;

public class LogUtil {

	public static final String LOGTAG = "qk.brow";
	public static final String LOGTAG2 = "qk.brow";
	public static boolean DEBUG = true;

	public static void flag(boolean flag) {
		// DEBUG is a shared static, so this switch affects every later call from anywhere in the
		// app.
		DEBUG = flag;
	}

	public static void v(String msg) {
		if (DEBUG)
			if (msg != null)
				Log.v(LOGTAG, "---" + msg);
	}

	public static void d(String msg) {
		if (DEBUG)
			if (msg != null)
				Log.d(LOGTAG, "---" + msg);
	}

	public static void e(String msg) {
		// Despite the name, this logs at debug level, not error level.
		if (DEBUG)
			if (msg != null)
				Log.d(LOGTAG, "---" + msg);
	}

}
