/*
 * Links the title bar's search field to search requests, search history and home page states.
 * setPhoneUi registers this object as the field's focus, text and delete listener. setmHomePage
 * keeps the home page and makes a tag click copy that tag's text into the field. When automatic
 * search is on and the home page is not editing a URL, each text change goes to searchForDuration,
 * which either answers from the controller's search map or queues delayed messages that the
 * handler turns into a search request and a history entry. The callbacks use mHomePage, mTitleBar
 * and mUi without null checks, so both setters must run before the field gets focus or text.
 */
package com.dalretor.browser.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.message.RequestManager;
import com.dalretor.browser.message.RequestResult;
import com.dalretor.browser.providers.HistoryRecordItem;
import com.dalretor.browser.utilitys.DeviceInfo;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.view.FlowTagLayout;
import com.dalretor.browser.widget.AutocompleteEditText;
import com.dalretor.browser.widget.AutocompleteService;
import com.dalretor.browser.widget.HomePage;
import com.dalretor.browser.widget.SnackBar;
import com.dalretor.browser.widget.TitleBar;
import com.qk.search.browser.R;

class TextEditControl implements View.OnFocusChangeListener, TextWatcher, RequestResult.Listener,
		AutocompleteEditText.DeleteListener {
	private Controller mController;
	private Activity mActivity;
	private AutocompleteEditText mSearchEditText;
	private FlowTagLayout flowTagLayout;
	private TitleBar mTitleBar;
	private UI mUi;
	private HomePage mHomePage;

	private String mLastQuery = "";
	private String mAfterText;
	private String mBeforeText = "";
	/**
	 * Text reported by onDelete; setPhoneUi and onTextChanged reset it to null, which the
	 * handler's TextUtils.isEmpty check treats as no override.
	 */
	private String mEditDelete = "";
	/**
	 * Key last sent for searching or answered from the search map, returned by getSearchKey.
	 */
	private String mSearchKey = "";

	private Boolean mDeleteFlag = false;

	private static final int MSG_SEARCH_WORD = 1;
	private static final int MSG_ADD_WORD = 2;

	/**
	 * The no-argument Handler constructor binds messages to the looper of the thread that creates
	 * this object, and both message kinds share this handler so one call can cancel them all.
	 */
	private Handler mTextEditHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_SEARCH_WORD) {
				// With no network the request is skipped, a snackbar is shown and the home page
				// goes to its search state, but a history message queued by the same call still
				// runs later.
				if (!DeviceInfo.isNetOn(mActivity)) {
					new SnackBar(mActivity,mActivity.getResources().getString(R.string.net_invalidate)).show();
					mHomePage.setHomeState(HomePage.STATE_SEARCH);
					return;
				} else {
					mSearchKey = (String) msg.obj;
					// A key reported by the delete listener takes precedence over the queued one
					if (!TextUtils.isEmpty(mEditDelete)
							&& !mSearchKey.equals(mEditDelete)) {
						mSearchKey = mEditDelete;
					}
					if (!TextUtils.isEmpty(mSearchKey)) {
						RequestManager.getInstance(mActivity).getSearchData(
								mSearchKey, mController);
						mTitleBar.startLoading(true);
						LogUtil.d("=================================TextEditControl->mTextEditHandler"
								+ " mSearchKey=" + mSearchKey + " mEditDelete="
								+ mEditDelete);
					}
				}
			}   

			if (msg.what == MSG_ADD_WORD) {
				String word = (String) msg.obj;
				// The incognito setting is read when the message runs, 2000 ms after the key was
				// queued, not when it was typed.
				if (!BrowserSettings.getInstance().getIncognito()) {
					DataController.getInstance(mActivity).addSearchHistory(word);
				}
			}
		}
	};
	

	public TextEditControl(Controller ctr, Activity activity) {
		mController = ctr;
		mActivity = activity;
	}

	public String getSearchKey() {
		return mSearchKey;
	}

	/**
	 * Each call cancels the pending messages, so a cleared or overtaken key is neither searched nor
	 * stored. Null or empty keys are then ignored. A key already in the search map is answered at
	 * once, with no history entry. Otherwise only the last key is searched, 400 ms after the final
	 * call, and is stored in history 2000 ms after it. For example, typing "abc" with 100 ms gaps
	 * gives one search for "abc" and one history entry. The home state ends at 4 unless the key
	 * is empty.
	 */
	public void searchForDuration(String key) {
		mTextEditHandler.removeCallbacksAndMessages(null);
		if (TextUtils.isEmpty(key))
			return;
		Message msg = Message.obtain(mTextEditHandler, MSG_SEARCH_WORD);
		Message send_msg = Message.obtain(mTextEditHandler, MSG_ADD_WORD);
		msg.obj = key;
		send_msg.obj = key;
		// The map is looked up by the exact string, so "Abc" and "abc" are separate entries; on a
		// hit mSearchKey is set here because no handler message will set it.
		if (mController.getSearch_map().containsKey(key)) {
			mSearchKey = key;
			mController.onSearchResponse(mController.getSearch_map().get(key));
		} else {
			// Debounce: search after a short pause, record history after a longer one
			mTextEditHandler.removeMessages(MSG_SEARCH_WORD);
			mTextEditHandler.sendMessageDelayed(msg, 400);
			mTextEditHandler.removeMessages(MSG_ADD_WORD);
			mTextEditHandler.sendMessageDelayed(send_msg, 2 * 1000);
		}
		if (mHomePage.getHomeState() != HomePage.STATE_SEARCHING)
			mHomePage.setHomeState(HomePage.STATE_SEARCHING);
	}

	public void setmHomePage(HomePage hp) {
		mHomePage = hp;
		flowTagLayout = hp.getFlow_tag_layout();
		flowTagLayout.setTagClickListener(new FlowTagLayout.TagClickListener() {

			@Override
			public void onTagClickListener(View childView, int position) {
				// setText fires onTextChanged, so with automatic search on and the home page
				// outside edit-URL state the tag is searched like typed text.
				String search_key = ((HistoryRecordItem)(flowTagLayout.getAdapter().getItem(position))).getUrl();
				mSearchEditText.setText(search_key);
			}
			
		});
	}

	public void setPhoneUi(UI ui) {
		mUi = ui;
		mTitleBar = mUi.getTitleBar();
		mSearchEditText = mTitleBar.getSearchEditText();
		mSearchEditText.setOnFocusChangeListener(this);
		// The watcher is added to the field's list, so calling setPhoneUi twice with the same
		// field makes each change reach this object twice.
		mSearchEditText.addTextChangedListener(this);
		mSearchEditText.setDeleteListener(this);
		mDeleteFlag = false;
		mEditDelete = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LogUtil.d("TextEditControl->onFocusChange hasFocus=" + hasFocus
				+ " mHomePage.getHomeState()=" + mHomePage.getHomeState());
		// With focus the edit button shows in every state except edit-URL and the news grid is
		// hidden; losing focus hides the button and shows the news grid again.
		if (hasFocus) {
			if (mHomePage.getHomeState() == HomePage.STATE_NEWS) {
				mTitleBar.showEditButton(true, mUi.getUiState());
				mHomePage.setGridVisible(false);
			} else if (mHomePage.getHomeState() != HomePage.STATE_EDIT_URL) {
				mTitleBar.showEditButton(true, mUi.getUiState());
			}
		} else {
			mTitleBar.showEditButton(false, mUi.getUiState());
			if (mHomePage.getHomeState() == HomePage.STATE_NEWS) {
				mHomePage.setGridVisible(true);
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		mBeforeText = s.toString();
		LogUtil.d("TextEditControl->beforeTextChanged mBeforeText="
				+ mBeforeText);
	}

	@Override
	public void afterTextChanged(Editable s) {
		mAfterText = s.toString();
		// Typing the first character into an empty field, or clearing it, never leaves edit-URL
		// state: "" to "a" returns here, while "ab" to "abc" goes on.
		if (TextUtils.isEmpty(mBeforeText) || TextUtils.isEmpty(mAfterText)) {
			return;
		}
		if (mHomePage.getHomeState() == HomePage.STATE_EDIT_URL) {
			// Setting the same text again keeps edit-URL state; any real change switches to news,
			// hides the homepage and focuses the search bar.
			if (!mAfterText.equals(mBeforeText)) {
				mHomePage.setHomeState(HomePage.STATE_NEWS);
				mUi.showHomepage(false);
				mTitleBar.focusSearchBar();
			}
		}
		LogUtil.d("TextEditControl->beforeTextChanged mAfterText="
				+ mAfterText);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		LogUtil.d("TextEditControl->onTextChanged mHomePage.getHomeState()="
				+ mHomePage.getHomeState());

		if (mHomePage.getHomeState() != HomePage.STATE_EDIT_URL) {
			final String q = s.toString();
			LogUtil.d("TextEditControl->  q=" + q);
			final boolean shouldSend = BrowserSettings.getInstance()
					.autoSearch();
			LogUtil.d("TextEditControl->  start=" + start + " count=" + count
					+ " before=" + before);

			String complete = AutocompleteService.getInstance().prefixGet(q);
			LogUtil.d("TextEditControl->  complete=" + complete
					+ " getIsDelete=" + mDeleteFlag + " q=" + q);

			if (shouldSend) {
				mLastQuery = q;
				searchForDuration(mLastQuery);
			}

			// The delete state is cleared after every change handled here, including one caused by
			// a deletion.
			mDeleteFlag = false;
			mEditDelete = null;
		}
	}

	@Override
	public void onResponse(Object response) {
		LogUtil.d("TextEditControl->onResponse response=" + response);
	}

	public void delay() {
		// Blocks the calling thread for 20 ms and ignores any exception from the sleep, including
		// an interrupt.
		try {
			Thread.sleep(20);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDelete(Object rsp) {
		mDeleteFlag = true;
		// The cast throws ClassCastException if the field reports a value that is not a String.
		mEditDelete = (String) rsp;
		LogUtil.d("onDelete->  rsp=" + rsp + " mDeleteFlag=" + mDeleteFlag);
	}
}
