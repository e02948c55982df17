/*
 * Hosts a three-screen swipe workspace for offline pages, bookmarks and history, with a tab
 * indicator and an underline indicator both bound to it. Screen indices follow the order views are
 * added in onCreate: 0 offline, 1 bookmark, 2 history, and the tab labels use the same indices.
 * Intent extras pick the opening screen. The history screen is rebuilt rather than refreshed in
 * place, from three triggers: its own refresh callback, a REFRESH_HISTORY activity result and a
 * HISTORY_UPDATE_UI broadcast. Each trigger removes screen 2 and appends a fresh layout, which
 * lands back at index 2 only because history is the last screen.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.SystemBarManager;
import com.dalretor.browser.providers.BookmarkLayout;
import com.dalretor.browser.providers.HistoryRecordLayout;
import com.dalretor.browser.providers.OfflineLayout;
import com.dalretor.browser.view.TabPageIndicator;
import com.dalretor.browser.view.UnderlinePageIndicator;
import com.dalretor.browser.view.WorkSpace;
import com.qk.search.browser.R;
import com.umeng.analytics.MobclickAgent;

public class TabActivity extends Activity implements WorkSpace.OnScreenSwitchListener {
	public static final String EXTRA_OPENOUTLINE_URL = "extra_openoutline_url";
	public static final String EXTRA_INITIAL_VIEW = "initial_view";
	public static final String EXTRA_TAB_INDEX = "open_one_tab";
	public static final String EXTRA_OPEN_NEW_TAB = "open_new_tab";
	public static final String EXTRA_OPEN_URL = "open_url";
	public static final String EXTRA_OPEN_OUTLINE = "extra_open_outline";
	public static final String EXTRA_OPEN_BOOKMARK = "extra_open_bookmark";
	public static final String EXTRA_OPEN_HISTORY = "extra_open_history";
	private Activity mActivity;
	private LinearLayout mLinearLayout;
	private WorkSpace mWorkspace;
	private TabPageIndicator mTabPageIndicator;
	private UnderlinePageIndicator mUnderlinePageIndicator;
	private BookmarkLayout mBookmarkLayout;
	private HistoryRecordLayout mHistoryRecordLayout;
	private OfflineLayout mOfflineLayout;
	public static final int ACTIVITY_EDIT_BOOKMARK = 1;
	public static final int REFRESH_HISTORY = 4;
	/**
	 * Callback handed to each history layout so it can ask to be rebuilt. It uses mWorkspace and
	 * mActivity, so it only works after onCreate has set them, and it passes itself to the new
	 * layout so later refreshes keep working.
	 */
	private HistoryRecordLayout.RefreshHistoryLayout refresh = new HistoryRecordLayout.RefreshHistoryLayout() {
		
		@Override
		public void refresh() {
			mWorkspace.removeScreen(2);
			mHistoryRecordLayout = new HistoryRecordLayout(mActivity, refresh);
			mWorkspace.addView(mHistoryRecordLayout.getNaviScreen());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_activity);
		mActivity = this;
		mLinearLayout=(LinearLayout)findViewById(R.id.tab_layout);
		mWorkspace = (WorkSpace) this.findViewById(R.id.workspace);
		mWorkspace.addOnScreenSwitchListener(this);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mUnderlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator2);
		// The order of these three addView calls fixes the screen indices used by the tabs, the
		// intent extras and removeScreen(2).
		mOfflineLayout = new OfflineLayout(mActivity);
		mWorkspace.addView(mOfflineLayout.getNaviScreen());
		mBookmarkLayout = new BookmarkLayout(mActivity);
		mWorkspace.addView(mBookmarkLayout.getNaviScreen());
		mHistoryRecordLayout  = new HistoryRecordLayout(mActivity,refresh);
		mWorkspace.addView(mHistoryRecordLayout.getNaviScreen());
		mTabPageIndicator.setWorkSpace(mWorkspace);
		mUnderlinePageIndicator.setWorkSpace(mWorkspace);
		mTabPageIndicator.addTab(0, getString(R.string.offline));
		mTabPageIndicator.addTab(1, getString(R.string.bookmark));
		mTabPageIndicator.addTab(2, getString(R.string.history));
		
		SystemBarManager.setStatusBarBackground(this, mLinearLayout);
		
		registerBroadcast();
		/* Night mode color setting */
		if(BrowserSettings.getInstance().nightMode()){
			mLinearLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_title));
		}
		// The three flags are applied in turn, so if several are set the last match wins: outline
		// overrides history, which overrides bookmark. With none set, no screen is chosen here.
		final boolean bookmarkFlag = getIntent().getBooleanExtra(EXTRA_OPEN_BOOKMARK, false);
		final boolean historyFlag = getIntent().getBooleanExtra(EXTRA_OPEN_HISTORY, false);
		final boolean outlineFlag = getIntent().getBooleanExtra(EXTRA_OPEN_OUTLINE, false);
		if(bookmarkFlag){
			mWorkspace.setCurrentScreen(1, false);
			mTabPageIndicator.setCurrentItem(1);
			mUnderlinePageIndicator.setCurrentItem(1);
		}
		if(historyFlag){
			mWorkspace.setCurrentScreen(2, false);
			mTabPageIndicator.setCurrentItem(2);
			mUnderlinePageIndicator.setCurrentItem(2);
		}
		if(outlineFlag){
			mWorkspace.setCurrentScreen(0, false);
			mTabPageIndicator.setCurrentItem(0);
			mUnderlinePageIndicator.setCurrentItem(0);
		}
	}

	@Override
	protected void onPause() {
		// Exceptions from the lifecycle call or the analytics agent are swallowed, so a failure
		// there does not end the activity.
		try {
			super.onPause();
			MobclickAgent.onPause(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			MobclickAgent.onResume(this);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
        // Releases what onCreate set up: the registrations of the two layouts and the history
        // receiver registered in registerBroadcast.
        mBookmarkLayout.unregister();
        mOfflineLayout.unregister();
        unregisterReceiver(mStateChangeReceiver);
        super.onDestroy();
    }

	/**
	 * Required by the listener registered in onCreate; it takes no action on a switch.
	 */
	@Override
	public void onScreenSwitched(int screen) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// Same rebuild as the refresh callback: drop screen 2 and append a new history layout,
		// which becomes screen 2 again.
		case REFRESH_HISTORY:
			mWorkspace.removeScreen(2);
			mHistoryRecordLayout = new HistoryRecordLayout(mActivity,refresh);
			mWorkspace.addView(mHistoryRecordLayout.getNaviScreen());
			break;
		case ACTIVITY_EDIT_BOOKMARK:
			// Reload the bookmarks only after a successful edit
			if (resultCode == Activity.RESULT_OK) {
				mBookmarkLayout.resetComponent();
				mBookmarkLayout.fillDataBookmarks();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The receiver of a broadcast event that refreshes the history record
	 */
	class HistoryUiStateChangeReceiver extends BroadcastReceiver {
		
		 @Override
        public void onReceive(Context context, Intent intent) {
	           // Rebuilds the history screen whenever a HISTORY_UPDATE_UI broadcast arrives while
	           // the activity is registered.
	           mWorkspace.removeScreen(2);
			   mHistoryRecordLayout = new HistoryRecordLayout(mActivity,refresh);
			   mWorkspace.addView(mHistoryRecordLayout.getNaviScreen());
        }
	};
	
	private HistoryUiStateChangeReceiver mStateChangeReceiver;
	/**
	 * Called once from onCreate; onDestroy unregisters the receiver stored in
	 * mStateChangeReceiver.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter .addAction(HistoryRecordLayout.HISTORY_UPDATE_UI);
		mStateChangeReceiver = new HistoryUiStateChangeReceiver();
		this.registerReceiver(mStateChangeReceiver, filter);
	}
	
	@Override 
	public void onBackPressed() { 
		super.onBackPressed();
		// Applies the fade and scale exit animation to the finish started by the default back
		// handling.
		mActivity.overridePendingTransition(R.anim.fade_in, R.anim.scale_out_center);
	}
}
