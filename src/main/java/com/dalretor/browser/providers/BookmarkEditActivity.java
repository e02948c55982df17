/*
 * Lets the user edit a title and URL taken from the launching Intent and save them as one of three
 * kinds of entry: a bookmark row through BookmarksDbOperate, a home-page grid item through
 * HomePageBuilder, or a launcher shortcut through AppUtility. onCreate reads the extras, fills and
 * themes the fields, and wires three selector rows that set mBookmarkType. OK checks that both
 * fields are filled, calls setAsBookmark (which branches on that type), sets RESULT_OK and
 * finishes, while Cancel only sets RESULT_CANCELED. For a home-page item, a ThreadManager task
 * sends a message to AddHomeGridHandler, which hands the item's label and URL to HomeLoadFavicon
 * on the main thread.
 */
package com.dalretor.browser.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.homepage.HomeGridItem;
import com.dalretor.browser.homepage.HomeLoadFavicon;
import com.dalretor.browser.homepage.HomePageBuilder;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.SystemBarManager;
import com.dalretor.browser.manager.ThreadManager;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.widget.ButtonIcon;
import com.qk.search.browser.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class BookmarkEditActivity extends Activity{
	private String mTitle;
	private String mUrl;
	/**
	 * Stays -1 when the Intent carries no id extra; onCreate uses that case to lock the URL field,
	 * and setAsBookmark passes the value to the bookmark store unchanged.
	 */
	private long mRowId = -1;
	private EditText mTitleEditText;
	private EditText mUrlEditText;
	
	private boolean mEditUrlFlag = false;
	
	private ButtonIcon mButtonOk;
	private ButtonIcon mButtonCancel;
	private RelativeLayout mRelativeLayout;
	private TextView mTextViewTitle;
	
	/**
	 * 1 means a normal bookmark, 2 a home-page item, and any other value (3 from the desktop row)
	 * a shortcut; the default of 1 matches the row drawn as selected at the end of onCreate.
	 */
	private int mBookmarkType = 1;
	private LinearLayout mLayoutBookmarkNormal;
	private LinearLayout mLayoutBookmarkHome;
	private LinearLayout mLayoutBookmarkDesktop;

	private ImageView mImageBookmarkNormal;
	private ImageView mImageBookmarkHome;
	private ImageView mImageBookmarkDesktop;
	
	private TextView mTextBookmarkNormal;
	private TextView mTextBookmarkHome;
	private TextView mTextBookmarkDesktop;
	
	/**
	 * Built in a field initializer, so the handler binds to the looper of the thread that creates
	 * the activity, which is the main thread; its messages are therefore handled there.
	 */
	private AddHomeGridHandler handler = new AddHomeGridHandler(this);
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
       setContentView(R.layout.bookmark_edit_activity);
       
        
       Intent intent = getIntent();
       // Each extra is null when absent; the null-or-empty checks further down treat that the same
       // as an empty string.
       mTitle = intent.getStringExtra("EXTRA_ID_BOOKMARK_TITLE");
       mUrl = intent.getStringExtra("EXTRA_ID_BOOKMARK_URL");
       mRowId = intent.getLongExtra("EXTRA_ID_BOOKMARK_ID", -1);

       mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_top);
       mTextViewTitle = (TextView) findViewById(R.id.dialog_title);
       mTitleEditText = (EditText) findViewById(R.id.txv_bookmark_title);
       mUrlEditText = (EditText) findViewById(R.id.txv_bookmark_url);

       mButtonOk = (ButtonIcon) findViewById(R.id.ok);
       mButtonCancel = (ButtonIcon) findViewById(R.id.cancel);       
       mButtonOk.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// The fields are read again on OK so the saved values include the user's edits;
				// the title is checked before the URL, and only one message is shown per press.
				mTitle = mTitleEditText.getText().toString();
				mUrl = mUrlEditText.getText().toString();
			
				if (TextUtils.isEmpty(mTitle)) {
		            Toast.makeText(BookmarkEditActivity.this,R.string.title_input_null, Toast.LENGTH_SHORT).show();
					mTitleEditText.requestFocus();
				} else if (TextUtils.isEmpty(mUrl)) {
		            Toast.makeText(BookmarkEditActivity.this,R.string.url_input_null, Toast.LENGTH_SHORT).show();
					mUrlEditText.requestFocus();
				} else {
					// The save runs before finish(), so its toasts and any background task are
					// started while the activity is still alive.
					setAsBookmark();
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
       
       mButtonCancel.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
       
       // Focus and the soft keyboard are set up only for a non-empty title; an empty title leaves
       // the field unfocused here.
       if (mTitle != null && mTitle.length()>0) {
    	   mTitleEditText.setText(mTitle);
    	   mTitleEditText.setSelection(mTitle.length());
    	   mTitleEditText.requestFocus();
    	   mTitleEditText.setFocusable(true);
    	   mTitleEditText.setFocusableInTouchMode(true);
    	   mTitleEditText.requestFocus();
    	   // The keyboard is requested 500 ms later, from a Timer thread, so the window has time
    	   // to attach and give the field focus before the input method is asked for; the thread
    	   // then ends.
    	   final Timer timer = new Timer();
    	   timer.schedule(new TimerTask() {
    		   public void run() {   		 
    			   InputMethodManager inputManager = (InputMethodManager)mTitleEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);   		 
    			   inputManager.showSoftInput(mTitleEditText, 0);
    			   timer.cancel();
    		   }
    		}, 500);
       }
       
       if (mUrl != null && mUrl.length()>0) {
    	   mUrlEditText.setText(mUrl);
    	   mUrlEditText.setSelection(mUrl.length());
       } else {
    	   mUrlEditText.setHint("http://");
       }
       
       // With no row id, the URL field is disabled, so the saved URL can only be the one passed in
       // the Intent; if that was empty, OK keeps showing url_input_null.
       if (mRowId == -1) {
    	   mUrlEditText.setEnabled(false);
    	   mEditUrlFlag = false;
       } else {
    	   mUrlEditText.setEnabled(true);
    	   mEditUrlFlag = true;
       }
       
       // The cast requires the top bar's parent to be a LinearLayout; a different parent in the
       // layout would throw ClassCastException here.
       LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mRelativeLayout.getLayoutParams();
       SystemBarManager.setStatusBarBackground(this, mRelativeLayout, params);
       
       // Night mode recolors the backgrounds and text by hand and gives both buttons the "moon"
       // theme; otherwise only the button theme is set, to "day", and the layout colors are kept.
       if (BrowserSettings.getInstance().nightMode()) {
		    LinearLayout bookmark_edit_layout = (LinearLayout) findViewById(R.id.bookmark_edit_layout);
		    LinearLayout center_layout = (LinearLayout) findViewById(R.id.center_layout);
	    	center_layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
	    	bookmark_edit_layout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
	    	mRelativeLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
	    	mTextViewTitle.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
	    	mTitleEditText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
			mTitleEditText.setHintTextColor(getResources().getColor(R.color.tab_text_color));	    	
	    	mUrlEditText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
			mUrlEditText.setHintTextColor(getResources().getColor(R.color.tab_text_color));

			mButtonCancel.setTheme("moon");
			mButtonOk.setTheme("moon");				
		 } else {
			mButtonCancel.setTheme("day");
			mButtonOk.setTheme("day");				
		 }

       
       // These listeners use the image and text fields before they are assigned below; this works
       // because a click can only run after onCreate has returned, when all six views have been
       // found.
       mLayoutBookmarkNormal = (LinearLayout) findViewById(R.id.layout_bookmark_normal);
       mLayoutBookmarkNormal.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Each selector row repaints all three icons and labels, black for the chosen row
				// and tab_text_color for the other two, and then records its type number.
				mImageBookmarkNormal.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_normal), getResources().getColor(R.color.black)));
				mTextBookmarkNormal.setTextColor(getResources().getColor(R.color.black));

				mImageBookmarkHome.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_home), getResources().getColor(R.color.tab_text_color)));
				mTextBookmarkHome.setTextColor(getResources().getColor(R.color.tab_text_color));

				mImageBookmarkDesktop.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_desktop),  getResources().getColor(R.color.tab_text_color)));
				mTextBookmarkDesktop.setTextColor(getResources().getColor(R.color.tab_text_color));
				mBookmarkType = 1;
			
			}
		});    
       
       
       mImageBookmarkNormal = (ImageView) findViewById(R.id.image_bookmark_normal);
       mTextBookmarkNormal = (TextView) findViewById(R.id.text_bookmark_normal);
       mLayoutBookmarkHome = (LinearLayout) findViewById(R.id.layout_bookmark_home);
       mLayoutBookmarkHome.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mImageBookmarkNormal.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_normal), getResources().getColor(R.color.tab_text_color)));
				mTextBookmarkNormal.setTextColor(getResources().getColor(R.color.tab_text_color));

				mImageBookmarkHome.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_home), getResources().getColor(R.color.black)));
				mTextBookmarkHome.setTextColor(getResources().getColor(R.color.black));

				mImageBookmarkDesktop.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_desktop),  getResources().getColor(R.color.tab_text_color)));
				mTextBookmarkDesktop.setTextColor(getResources().getColor(R.color.tab_text_color));
				mBookmarkType = 2;
			
			}
		});
            
       mImageBookmarkHome = (ImageView) findViewById(R.id.image_bookmark_home);
       mTextBookmarkHome = (TextView) findViewById(R.id.text_bookmark_home);
       mLayoutBookmarkDesktop = (LinearLayout) findViewById(R.id.layout_bookmark_desktop);
       mLayoutBookmarkDesktop.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mImageBookmarkNormal.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_normal), getResources().getColor(R.color.tab_text_color)));
				mTextBookmarkNormal.setTextColor(getResources().getColor(R.color.tab_text_color));

				mImageBookmarkHome.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_home), getResources().getColor(R.color.tab_text_color)));
				mTextBookmarkHome.setTextColor(getResources().getColor(R.color.tab_text_color));

				mImageBookmarkDesktop.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_desktop),  getResources().getColor(R.color.black)));
				mTextBookmarkDesktop.setTextColor(getResources().getColor(R.color.black));
				mBookmarkType = 3;
			
			}
		});
       
       mImageBookmarkDesktop = (ImageView) findViewById(R.id.image_bookmark_desktop);
       mTextBookmarkDesktop = (TextView) findViewById(R.id.text_bookmark_desktop);
       
       // Initial state: the normal row is highlighted to match the default mBookmarkType of 1.
       mImageBookmarkNormal.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_normal), getResources().getColor(R.color.black)));
       mTextBookmarkNormal.setTextColor(getResources().getColor(R.color.black));
       
       mImageBookmarkHome.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_home), getResources().getColor(R.color.tab_text_color)));
       mTextBookmarkHome.setTextColor(getResources().getColor(R.color.tab_text_color));
       
       mImageBookmarkDesktop.setImageDrawable(BitmapUtil.setFilter(BookmarkEditActivity.this, getResources().getDrawable(R.mipmap.bookmark_type_desktop), getResources().getColor(R.color.tab_text_color)));
       mTextBookmarkDesktop.setTextColor(getResources().getColor(R.color.tab_text_color));
       
    }
	
    private void setAsBookmark() {	
    	// Only the normal-bookmark branch shows a success toast here; addHomePage reports its own
    	// outcomes, and the shortcut branch shows nothing from this class.
    	if (mBookmarkType == 1) {
    		BookmarksDbOperate.getInstance(BookmarkEditActivity.this).setAsBookmark(mRowId, mTitle, mUrl, true);
            Toast.makeText(BookmarkEditActivity.this,R.string.add_bookmark_ok, Toast.LENGTH_SHORT).show();
    	} else if (mBookmarkType == 2) {
    		addHomePage();
    	} else {
    		AppUtility.addShortcut(BookmarkEditActivity.this, mTitle, mUrl);
    	}
	}
    
    private void addHomePage () {
    			
        HomePageBuilder pageBuilder = new HomePageBuilder(this);
        // The result code picks the outcome: -1 means the URL is already on the home page, -2
        // means the home page is full, and 0 means the item may be added; any other value does
        // nothing and shows no message.
        final int ret = pageBuilder.canAddItem(mUrl, mTitle.trim()); 
        
		if(ret == -1){
			Toast.makeText(BookmarkEditActivity.this, getString(R.string.url_alread_exist),Toast.LENGTH_SHORT).show();
		} else if (ret == -2) {
			Toast.makeText(BookmarkEditActivity.this, getString(R.string.homepage_url_to_max), Toast.LENGTH_SHORT).show();
		} else if (ret == 0) {
			// The item is stored first with the icon name "app_default.png"; the favicon step
			// started below runs afterwards.
			pageBuilder.addNewItem(mTitleEditText.getText().toString().trim(), mUrl, "app_default.png");
			// Copied into a final local so the task uses the URL as it was at this moment, even if
			// the field changes later.
			final String url = mUrl;
			Runnable getIconRunnable = new Runnable() {
				@Override
				public void run() {
					try {
						// what = 0 is the only code AddHomeGridHandler acts on; the item goes in
						// the Bundle under the key "homeGridItem", which the handler reads back.
						Message msg = Message.obtain();
						msg.what = 0;
						Bundle bundle = new Bundle();
						HomeGridItem gridItem = new HomeGridItem();
						gridItem.setClick(url);
						gridItem.setLabel(mTitleEditText.getText().toString()
								.trim());
						bundle.putSerializable("homeGridItem", gridItem);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			ThreadManager.getInstance().addTask(getIconRunnable);
		}
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and callback, so a queued what = 0 message is
        // not delivered after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

	/**
	 * Static, and holding the activity only through a WeakReference, so queued messages do not
	 * keep a destroyed activity in memory.
	 */
	private static class AddHomeGridHandler extends Handler {
		private WeakReference<Context> reference;
		
		public AddHomeGridHandler(Context context) {
			reference = new WeakReference<>(context);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The cast relies on the constructor having been given an Activity, as the field
			// initializer does; get() returns null once the activity has been collected.
			Activity activity = (Activity) reference.get();
			// Only what = 0 is handled, while the activity is still there; it passes the item's
			// label and URL to HomeLoadFavicon together with the application context.
			if (msg.what == 0 && activity != null) {
				Bundle bundle = msg.getData();
				HomeGridItem homeGridItem = (HomeGridItem) bundle.getSerializable("homeGridItem");
				HomeLoadFavicon.getInstance().initView(activity.getApplicationContext(), homeGridItem.getLabel(), homeGridItem.getClick());
			} 
		}
	}

}
