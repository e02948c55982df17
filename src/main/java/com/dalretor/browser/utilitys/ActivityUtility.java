/*
 * Static helpers that start other screens of the browser from a calling Activity by building
 * explicit intents. Most of them use startActivityForResult with a fixed request code, so the
 * outcome comes back to the caller's onActivityResult. The codes are 5 for the bookmark, history
 * and outline screens, 6 for the bookmark form, and the caller's own code for the add-more page.
 * The bookmark, history and outline helpers all open TabActivity and differ only in which boolean
 * extra they set to true.
 */
package com.dalretor.browser.utilitys;

import android.app.Activity;
import android.content.Intent;

import com.dalretor.browser.activity.HomePageAddMoreActivity;
import com.dalretor.browser.activity.TabActivity;
import com.dalretor.browser.download.DownloadList;
import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.providers.BookmarkEditActivity;

public final class ActivityUtility {

	/**
	 * open the add more page activity
	 * 
	 * @param activity
	 *            the activity start the add more page activity
	 * @param type
	 *            request code (returned when the started activity finishes)
	 */
	public static void openLauncherAddMoreActivity(final Activity activity,
			int type) {
		Intent intent = new Intent(activity, HomePageAddMoreActivity.class);
		// The request code is whatever the caller passes as type, so the caller must check for
		// that same value in onActivityResult.
		activity.startActivityForResult(intent, type);
		activity.overridePendingTransition(com.qk.search.browser.R.anim.activity_open_enter,
				com.qk.search.browser.R.anim.activity_open_exit);
		activity.overridePendingTransition(com.qk.search.browser.R.anim.push_left_in,
				com.qk.search.browser.R.anim.action_out);
	}

	public static void openDownloadActivity(final Activity activity) {
		Intent intent = new Intent(activity, DownloadList.class);
		activity.startActivity(intent);
	}

	public static void openAddBookmarkDialog(final Activity activity,
			final String title, final String url) {
		// When either title or url is null, nothing is launched and no result will arrive.
		if (title != null && url != null) {
			Intent intent = new Intent(activity, BookmarkEditActivity.class);
			intent.putExtra(Constants.EXTRA_ID_BOOKMARK_ID, -1L);
			intent.putExtra(Constants.EXTRA_ID_BOOKMARK_TITLE, title);
			intent.putExtra(Constants.EXTRA_ID_BOOKMARK_URL, url);
			// Request 6: BrowserActivity refreshes the home grid, where the form may add a tile.
			activity.startActivityForResult(intent, 6);
		}
	}

	public static void openBookmark(final Activity activity) {
		// A null activity is ignored here and in the two methods below, unlike
		// openDownloadActivity and openLauncherAddMoreActivity, which use it directly.
		if (activity != null) {
			Intent intent = new Intent(activity, TabActivity.class);
			intent.putExtra(TabActivity.EXTRA_OPEN_BOOKMARK, true);
			activity.startActivityForResult(intent, 5);
		}
	}

	public static void openHistory(final Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(activity, TabActivity.class);
			intent.putExtra(TabActivity.EXTRA_OPEN_HISTORY, true);
			activity.startActivityForResult(intent, 5);
		}
	}

	public static void openOutline(final Activity activity) {
		if (activity != null) {
			Intent intent = new Intent(activity, TabActivity.class);
			intent.putExtra(TabActivity.EXTRA_OPEN_OUTLINE, true);
			activity.startActivityForResult(intent, 5);
		}
	}
}
