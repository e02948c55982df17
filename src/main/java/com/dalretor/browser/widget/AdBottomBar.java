/*
 * Builds a bar with a confirm and a cancel button for targets marked on the current page. Either
 * button runs a JavaScript function in the current tab, resets a stored commit flag to false, and
 * hands control back to the phone UI's bottom bar.
 */
package com.dalretor.browser.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.controller.UiController;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.view.PhoneUi;
import com.qk.search.browser.R;

public class AdBottomBar extends LinearLayout
implements View.OnTouchListener {
	protected LinearLayout mAdBottomBar;
	protected Button mCommit;
	protected Button mCancel;
	private PhoneUi mPhoneUi;
	private Context mContext;
	private TabControl mTabControl;	
	
	public AdBottomBar(Context context, UiController ctl, PhoneUi ui,
			TabControl tabControl, 
			FrameLayout page) {
		super(context, null);
		mContext = context;
		mPhoneUi = ui;
		mTabControl = tabControl;		
		initLayout(context);
	}

	private void initLayout(Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		// Inflating into this bar makes the layout's views its children, so the findViewById
		// lookups below can find them.
		factory.inflate(R.layout.ad_bottom_bar, this);
		mAdBottomBar = (LinearLayout) findViewById(R.id.ad_bottombar);
		mCommit = (Button) findViewById(R.id.commit_ad);
		mCancel = (Button) findViewById(R.id.cancel_ad);
		mCommit.setOnClickListener(viewOnClickListener);
		mCancel.setOnClickListener(viewOnClickListener);		
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initLayout attaches it.
	 */
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mCommit) {
				mTabControl.getCurrentTab().executeJS("commit_marked_targets()");
				// Commit and cancel both reset the flag to false.
				Configure.setCommitTrue(mContext, false);
				
			} else if (v == mCancel) {
				mTabControl.getCurrentTab().executeJS("cancel_marked_targets()");
				Configure.setCommitTrue(mContext, false);
			}
			// Runs after either button, so the bottom bar is restored whichever choice was made.
			mPhoneUi.showBottomBar();
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so normal touch handling still gets it.
		return false;
	}
}
