/*
 * Runs a privacy settings screen where the user picks which browsing data to clear: history, form
 * data, cookies, cache, or all of them. Each of the five checkboxes is mirrored by a Boolean flag
 * that its listener keeps in step. Checking "all" checks the four items, and unchecking any item
 * unchecks "all". The clear button opens a yes/no dialog when any flag is set. Confirming starts a
 * clearer for each selected item, which works on a new thread and posts back to a UI-thread
 * Handler, then resets the boxes and shows a toast.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.view.BounceScrollView;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import java.io.File;

public class SettingPrivacyActivity extends Activity {
	/**
	 * Row labels are larger tap targets; each toggles the checkbox of the same row.
	 */
	private TextView mTextViewClearHistory;
	private TextView mTextViewClearFormData;
	private TextView mTextViewClearCookie;
	private TextView mTextViewClearCache;
	private TextView mTextViewClearAll;
	private Button   mClearDataBtn;
	private CheckBox  mHistoryChBox;
	private CheckBox  mFormDataChBox;
	private CheckBox  mCookieChBox;
	private CheckBox  mCacheChBox;
	private CheckBox  mAllDataChBox;

	/**
	 * These flags are boxed and start null. onResume sets each from its checkbox before the screen
	 * takes input, and the listeners unbox them, so that step must stay.
	 */
	private Boolean isHistoryChange;
	private Boolean isFormDataChange;
	private Boolean isCookieChange;
	private Boolean isCacheChange;
	private Boolean isAllDataChange;

	/**
	 * Back button; it shares the label click listener, which finishes the activity.
	 */
	private Button mButton;
	/**
	 * Set only when the clear button shows its dialog; the confirm listeners dismiss it, and they
	 * are reachable only from that dialog.
	 */
	private Dialog mConfirmDialog = null;
	private SharedPreferences.OnSharedPreferenceChangeListener mPreferenceChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_privacy_layout);
		// findViewById needs the layout set on the line above.
		initView();
		mPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			}

		};
		// The callback body is empty, so preference changes reach this screen but change nothing.
		PreferenceManager.getDefaultSharedPreferences(this)
				.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);
	}

	public void initView() {
		mTextViewClearHistory = (TextView) findViewById(R.id.clear_history);
		mTextViewClearFormData = (TextView) findViewById(R.id.clear_form_data);
		mTextViewClearCookie = (TextView) findViewById(R.id.clear_cookies);
		mTextViewClearCache = (TextView) findViewById(R.id.clear_cache);
		mTextViewClearAll = (TextView) findViewById(R.id.clear_all);
		mButton=(Button) findViewById(R.id.btn_back);
		mTextViewClearHistory.setOnClickListener(textViewPopBtnClickListener);
		mTextViewClearFormData.setOnClickListener(textViewPopBtnClickListener);
		mTextViewClearCookie.setOnClickListener(textViewPopBtnClickListener);
		mTextViewClearCache.setOnClickListener(textViewPopBtnClickListener);
		mTextViewClearAll.setOnClickListener(textViewPopBtnClickListener);
		mButton.setOnClickListener(textViewPopBtnClickListener);
		mButton.setOnTouchListener(btnOnTouchListener);

		mClearDataBtn = (Button) findViewById(R.id.clear_data_btn);
		mClearDataBtn.setOnClickListener(clearDataBtnClickListener);
		mClearDataBtn.setOnTouchListener(btnOnTouchListener);

		mHistoryChBox=(CheckBox)findViewById(R.id.clear_history_chb);
		mFormDataChBox=(CheckBox)findViewById(R.id.clear_form_data_chb);
		mCookieChBox=(CheckBox)findViewById(R.id.clear_cookies_chb);
		mCacheChBox=(CheckBox)findViewById(R.id.clear_cache_chb);
		mAllDataChBox=(CheckBox)findViewById(R.id.clear_all_chb);
		mHistoryChBox.setOnCheckedChangeListener(mClearHistoryItemChangeListener);
		mFormDataChBox.setOnCheckedChangeListener(mClearFormDataItemChangeListener);
		mCookieChBox.setOnCheckedChangeListener(mClearCookieItemChangeListener);
		mCacheChBox.setOnCheckedChangeListener(mClearCacheItemChangeListener);
		mAllDataChBox.setOnCheckedChangeListener(mClearAllItemChangeListener);
		// Runs last because initViewStyle recolors the buttons and labels assigned above.
		if(BrowserSettings.getInstance().nightMode()){
			initViewStyle();
		}
	}
	/**
	 * 初始化夜间模式的显示配色
	 */
	private void initViewStyle(){
		BounceScrollView sv = (BounceScrollView)findViewById(R.id.layout_center);
		RelativeLayout bgLayout = (RelativeLayout)findViewById(R.id.layout_privacy);
		RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.layout_top);
		TextView tv = (TextView)findViewById(R.id.privacy_title_tv);
		View li1 = (View)findViewById(R.id.privacy_line1);
		View li2 = (View)findViewById(R.id.privacy_line2);
		View li3 = (View)findViewById(R.id.privacy_line3);
		View li4 = (View)findViewById(R.id.privacy_line4);
		// The scroll area, page and row labels take the night background, the four divider lines
		// take the border color and the two buttons take thumbColor, the same color the touch
		// listener restores on release in night mode.
		sv.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		bgLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		li1.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
		li2.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
		li3.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
		li4.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
		topLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_title));
		tv.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mClearDataBtn.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mClearDataBtn.setBackgroundColor(getResources().getColor(R.color.thumbColor));
		mButton.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mButton.setBackgroundColor(getResources().getColor(R.color.thumbColor));
		mTextViewClearHistory.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mTextViewClearFormData.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mTextViewClearCookie.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mTextViewClearCache.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mTextViewClearAll.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mTextViewClearHistory.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mTextViewClearFormData.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mTextViewClearCookie.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mTextViewClearCache.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mTextViewClearAll.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
	}

	/**
	 * 按钮点击时的颜色动态变化
	 */
	private View.OnTouchListener btnOnTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(getResources().getColor(R.color.gray_list_bg));
				// The day color is set first and replaced when night mode is on, so one branch
				// covers both themes.
				if(BrowserSettings.getInstance().nightMode()){
					v.setBackgroundColor(getResources().getColor(R.color.gray_dark));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(getResources().getColor(R.color.gray_light));
				if(BrowserSettings.getInstance().nightMode()){
					v.setBackgroundColor(getResources().getColor(R.color.thumbColor));
				}
			}
			// Returning false leaves the event unconsumed, so the view's click listener still
			// fires.
			return false;
		}
	};

	private OnCheckedChangeListener mClearHistoryItemChangeListener =
			new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isHistoryChange=true;
			}else {
				isHistoryChange=false;
				// Unchecking any item also unchecks "all". If "all" was checked, its listener
				// runs, sets its flag false and calls clearAllCheck, which takes the else branch
				// because this item is now false; the other items stay checked.
				mAllDataChBox.setChecked(false);
			}
		}
	};

	private OnCheckedChangeListener mClearFormDataItemChangeListener =
			new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isFormDataChange=true;
			}else {
				isFormDataChange=false;
				// Same rule as the history listener: unchecking this item clears "all".
				mAllDataChBox.setChecked(false);
			}
		}
	};

	private OnCheckedChangeListener mClearCookieItemChangeListener =
			new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isCookieChange=true;
			}else {
				isCookieChange=false;
				// Same rule as the history listener: unchecking this item clears "all".
				mAllDataChBox.setChecked(false);
			}
		}
	};

	private OnCheckedChangeListener mClearCacheItemChangeListener =
			new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isCacheChange=true;
			}else {
				isCacheChange=false;
				// Same rule as the history listener: unchecking this item clears "all".
				mAllDataChBox.setChecked(false);
			}
		}
	};

	private OnCheckedChangeListener mClearAllItemChangeListener =
			new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				isAllDataChange=true;
			}else {
				isAllDataChange=false;
			}
			// The flag is passed in and also read as a field inside clearAllCheck, so both carry
			// the same value there.
			clearAllCheck(isAllDataChange);
		}
	};

	private OnClickListener textViewPopBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.clear_history) {
				if (!isHistoryChange) {
					// setChecked fires the checkbox listener when the state changes, and that
					// already sets the flag; the next line sets the same value again.
					mHistoryChBox.setChecked(true);
					isHistoryChange=true;
				}else {
					mHistoryChBox.setChecked(false);
					isHistoryChange=false;
				}
			}else if (v.getId() == R.id.clear_form_data) {
				if (!isFormDataChange) {
					mFormDataChBox.setChecked(true);
					isFormDataChange=true;
				}else {
					mFormDataChBox.setChecked(false);
					isFormDataChange=false;
				}
			}else if (v.getId() == R.id.clear_cookies) {
				if (!isCookieChange) {
					mCookieChBox.setChecked(true);
					isCookieChange=true;
				}else {
					mCookieChBox.setChecked(false);
					isCookieChange=false;
				}
			}else if (v.getId() == R.id.clear_cache) {
				if (!isCacheChange) {
					mCacheChBox.setChecked(true);
					isCacheChange=true;
				}else {
					mCacheChBox.setChecked(false);
					isCacheChange=false;
				}
			}else if (v.getId() == R.id.clear_all) {
				if (!isAllDataChange) {
					// Checking "all" this way runs its listener, which checks all four item boxes
					// through clearAllCheck.
					mAllDataChBox.setChecked(true);
					isAllDataChange=true;
				}else {
					mAllDataChBox.setChecked(false);
					isAllDataChange=false;
				}
			}else if (v.getId() == R.id.btn_back) {
				SettingPrivacyActivity.this.finish();
				// Called right after finish so the exit uses these slide animations instead of the
				// default.
				overridePendingTransition(R.anim.push_right_in,R.anim.action_out);
			}
		}
	};

	/**
	 * 全选
	 */
	private void clearAllCheck(boolean flag) {
		// Checking "all" checks the four items; their listeners set the flags too, and the lines
		// below set them again to the same value.
		if (isAllDataChange) {
			mHistoryChBox.setChecked(flag);
			mFormDataChBox.setChecked(flag);
			mCookieChBox.setChecked(flag);
			mCacheChBox.setChecked(flag);
			isCacheChange=flag;
			isHistoryChange=flag;
			isFormDataChange=flag;
			isCookieChange=flag;
		}else if(isCacheChange && isCookieChange && isFormDataChange && isHistoryChange) {
			mHistoryChBox.setChecked(flag);
			mFormDataChBox.setChecked(flag);
			mCookieChBox.setChecked(flag);
			mCacheChBox.setChecked(flag);
			isCacheChange=flag;
			isHistoryChange=flag;
			isFormDataChange=flag;
			isCookieChange=flag;
		} else {
			// Reached when "all" was cleared by an item listener; the box is already unchecked, so
			// setChecked changes nothing and fires no listener.
			mAllDataChBox.setChecked(false);
		}

	}

	/*
	 * 选中任何一项时弹出确认对话框。
	 */
	private OnClickListener clearDataBtnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// With nothing selected, the button does nothing and no dialog is made.
			if (isHistoryChange||isFormDataChange||isCookieChange||isCacheChange||isAllDataChange) {
				mConfirmDialog = DialogWidget.showYesNoDialog(SettingPrivacyActivity.this,
						""+ getResources().getString(R.string.clear_history),
						getResources().getString(R.string.confirm) + " ?", clickConfirmButton, false);
			}
		}
	};

	private OnClickListener clickConfirmButton = new OnClickListener() {
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			if (isHistoryChange) {
				doClearHistory();
				isHistoryChange=false;
				// If "all" was checked, unchecking history runs its listener, which unchecks
				// "all"; that sets isAllDataChange false before the check at the end of this
				// method.
				mHistoryChBox.setChecked(isHistoryChange);
			}
			if (isFormDataChange) {
				doClearFormData();
				isFormDataChange=false;
				mFormDataChBox.setChecked(isFormDataChange);
			}
			if (isCookieChange) {
				doClearCookies();
				isCookieChange=false;
				mCookieChBox.setChecked(isCookieChange);
			}
			if (isCacheChange) {
				doClearCache();
				isCacheChange=false;
				mCacheChBox.setChecked(isCacheChange);
			}
			// After the cascade traced above, this flag is false whenever "all" was selected, so
			// the four item steps do the clearing and doClearAll is not reached from this
			// listener.
			if (isAllDataChange) {
				doClearAll();
				isAllDataChange=false;
				clearAllCheck(isAllDataChange);
			}
			// Shown as soon as the clearers are started; their threads may still be running.
			Toast.makeText(SettingPrivacyActivity.this,getString(R.string.success), Toast.LENGTH_SHORT).show();
		}
	};

	private OnClickListener clickConfirmClearHistory = new OnClickListener() {
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			doClearHistory();
		}
	};

	private OnClickListener clickConfirmClearFormData = new OnClickListener() {
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			doClearFormData();
		}
	};
	private OnClickListener clickConfirmClearCache = new OnClickListener() {
		public void onClick(View v) {
			mConfirmDialog.dismiss();
			doClearCache();
		}
	};

	private void doClearAll() {
		// Constructing a clearer starts its thread, so no reference is kept.
		new AllClearer();
	}
	/** 清除历史记录 */
	private void doClearHistory() {
		new HistoryClearer();
	}
	/**
	  * 清除表单数据
	  */
	 private void doClearFormData() {
		 new FormDataClearer();
	 }

	private void doClearCache() {
		new CacheClearer();
	}
	
	/**
	  * 清除全部数据cookie
	  */
	 private void doClearCookies() {
		 new CookiesClearer();
	 }

	private class AllClearer implements Runnable {
		/**
		 * Handler() binds to the looper of the thread that builds the clearer; the doClear methods
		 * are called from UI listeners, so messages come back on the UI thread.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Back on the UI thread, where the item clearers must be made: all four run.
				doClearHistory();
				doClearFormData();
				doClearCookies();
				doClearCache();
			}
		};

		public AllClearer() {
			Thread eThread = new Thread(this);
			// The thread runs this object's run method; the constructor returns without waiting
			// for it.
			eThread.start();
		}

		@Override
		public void run() {
			// The background thread only hops back so the item clearers are built on the UI
			// thread.
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * 清除历史记录
	 */
	private class HistoryClearer implements Runnable {
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
			}
		};

		public HistoryClearer() {
			Thread eThread = new Thread(this);
			eThread.start();
		}

		@Override
		public void run() {
			// The database delete runs off the UI thread.
			HistoryRecordDbOperate.getInstance(getApplicationContext()).deleteAllHistoryRecords(); 
			// The Handler body is empty; the message only marks the end of the work.
			handler.sendEmptyMessage(0);
		}
	}

	 private class CacheClearer implements Runnable {
		 private Handler handler = new Handler() {
		  public void handleMessage(Message msg) {
		   // A WebView is made on the UI thread only; the cache it clears is shared by all of them.
		   new WebView(SettingPrivacyActivity.this).clearCache(true);
		  }
		 };
		 public CacheClearer() {
		  Thread eThread = new Thread(this);
		  eThread.start();
		 }
		 @Override
		 public void run() { 
		  // The WebView's files in the app's cache folder.
		  deleteFiles(new File(getCacheDir(), "WebView"));
		  // Posts to the Handler so the WebView cache clear runs after the folder delete.
		  handler.sendEmptyMessage(0);
			}
	}

	private static void deleteFiles(File file) {
		// listFiles returns null for a plain file or a missing path, so those go straight to
		// delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		// Children are deleted first because File.delete fails on a non-empty folder; the result
		// is ignored, so a missing or locked file is skipped silently.
		file.delete();
	}
	 
	/**
	 * 清除表单数据
	 */
	private class FormDataClearer implements Runnable {
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
			}
		};

		public FormDataClearer() {
			Thread eThread = new Thread(this);
			eThread.start();
		}

		@Override
		public void run() {
			// Runs off the UI thread; the Handler below has no work to do after it.
			BrowserSettings.getInstance().clearDatabases();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	  * 清除全部cookie
	  */
	private class CookiesClearer implements Runnable {
		 private Handler handler = new Handler() {
		  public void handleMessage(Message msg) {
		  }
		 };
		 public CookiesClearer() {
		  Thread eThread = new Thread(this);
		  eThread.start();
		 }
		 @Override
		 public void run() { 
		  // Called on the worker thread; the message that follows goes to an empty Handler.
		  CookieManager.getInstance().removeAllCookie();
		  handler.sendEmptyMessage(0);
			}
		}

	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen; each selection follows its checkbox, which keeps
		// its state.
		isHistoryChange=mHistoryChBox.isChecked();
		isFormDataChange=mFormDataChBox.isChecked();
		isCookieChange=mCookieChBox.isChecked();
		isCacheChange=mCacheChBox.isChecked();
		isAllDataChange=mAllDataChBox.isChecked();
	}
}
