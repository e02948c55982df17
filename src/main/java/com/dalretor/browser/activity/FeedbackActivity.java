/*
 * Collects a user's advice and optional contact text and sends them to the feedback endpoint as a
 * GET query. doCommit builds the URL into urlRet, shows a spinner and starts SendFeedback, whose
 * background step reads urlRet and whose result reaches mFeedbackHandler as a what-0 message. The
 * handler dismisses the spinner, then treats a reply containing "feedback" as success and closes
 * the activity; anything else, including a null reply, shows a failure toast. Night mode only
 * changes colours.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UrlHttpUtil;
import com.qk.search.browser.R;

import java.net.URLEncoder;

public class FeedbackActivity extends Activity {

	private Button mButtonCommit;
	private TextView mTextAdvice;
	private TextView mTextContact;

	private Button mButtonBack;

	/**
	 * Query string built by doCommit, kept only to assemble urlRet.
	 */
	private String url_para = null;
	/**
	 * Full request URL; SendFeedback reads this field in the background, so doCommit sets it
	 * before starting the task.
	 */
	private String urlRet = null;
	/**
	 * A new dialog is made for each commit, and mFeedbackHandler dismisses it when the reply
	 * arrives.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);
		mButtonCommit = (Button) findViewById(R.id.commit);
		mButtonBack = (Button)findViewById(R.id.btn_back);
		// Both buttons share one touch listener, which returns false so their click listeners
		// still fire.
		mButtonCommit.setOnTouchListener(btnOnTouchListener);
		mButtonBack.setOnTouchListener(btnOnTouchListener);
		mTextAdvice = (TextView) findViewById(R.id.text_advice);
		mTextContact = (TextView) findViewById(R.id.text_contact);
		if (BrowserSettings.getInstance().nightMode()) {
    		initViewStyle();
    	}
		mButtonCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCommit();
				
			}
		});
		mButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.action_out);
			}
		});
	}
	private void initViewStyle() {
		RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.layout_feedback);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		TextView feedback_text = (TextView) findViewById(R.id.feedback_exit_tv);
		EditText feedback_edit = (EditText) findViewById(R.id.text_advice);
		EditText feedback_edit2 = (EditText) findViewById(R.id.text_contact);
		Button feedback_back_btn = (Button) findViewById(R.id.btn_back);
		bgLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		topLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_title));
		mButtonCommit.setBackgroundColor(getResources().getColor(R.color.thumbColor));
		mButtonCommit.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mTextAdvice.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_font));
		feedback_edit2.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		feedback_edit.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		feedback_edit2.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		// feedback_edit is the same view as mTextAdvice, so this background replaces the one set
		// on mTextAdvice above.
		feedback_edit.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		feedback_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		feedback_back_btn.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		feedback_back_btn.setBackgroundColor(getResources().getColor(R.color.thumbColor));
	}

	private OnTouchListener btnOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(getResources().getColor(R.color.gray_list_bg));
				if (BrowserSettings.getInstance().nightMode()) {
					v.setBackgroundColor(getResources().getColor(R.color.gray_dark));
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundColor(getResources().getColor(R.color.gray_light));
				if (BrowserSettings.getInstance().nightMode()) {
					v.setBackgroundColor(getResources().getColor(R.color.thumbColor));
				}
			}
			return false;
		}
	};
	/**
	 * Hides the keyboard for whichever of the two fields holds input, before the spinner appears.
	 */
	private void hideSoftKeyboard(){  
		  InputMethodManager imm = (InputMethodManager)getSystemService(FeedbackActivity.this.INPUT_METHOD_SERVICE);
		  if (imm.isActive(mTextAdvice)) {  
		     imm.hideSoftInputFromWindow(mTextAdvice.getWindowToken(),0);
		  }
		  if (imm.isActive(mTextContact)) {  
			     imm.hideSoftInputFromWindow(mTextContact.getWindowToken(),0);
		  }
	}
	private void doCommit() {
		String str_url = Constants.getBaseUrl(1) + Constants.INF_FEEDBACK;
		String str_advise = mTextAdvice.getText().toString();
		// TextUtils.isEmpty already covers null and length 0, so blank advice gets the input_null
		// toast and nothing is sent; an empty contact is allowed.
		if (!TextUtils.isEmpty(str_advise)&&str_advise!=null&&str_advise.length()!=0) {
			hideSoftKeyboard();
			mLoadingDialog = new ProgressDialog(FeedbackActivity.this);
			mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoadingDialog.setMessage("Waiting");
			mLoadingDialog.show();
			// URLEncoder turns spaces into plus signs, so advice "slow page" becomes
			// "advise=slow+page&"; each pair ends with "&".
			url_para = "advise=" + URLEncoder.encode(str_advise) + "&";
			url_para = url_para + "contact=" + URLEncoder.encode(mTextContact.getText().toString()) + "&";
			// The numeric version code is appended unencoded, e.g. "version=12&", leaving a
			// trailing "&" on the query.
			url_para = url_para + "version=" + AppUtility.getAppVersionCode(this) + "&";
			// The query is appended straight after Constants.getBaseUrl(1) plus INF_FEEDBACK, with
			// no separator added here.
			urlRet = str_url + url_para;
			LogUtil.d("FeedbackActivity doCommit() urlRet" + urlRet);
			new SendFeedback().execute();
		} else {
			Toast.makeText(this, R.string.input_null, Toast.LENGTH_SHORT).show();
		}

	}

	private Handler mFeedbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Only what 0, as posted by SendFeedback, is handled; the spinner is dismissed
				// before the reply is judged.
				if (msg.what == 0) {
					String strRet = (String) msg.obj;
					mLoadingDialog.dismiss();
					// Success is decided by a substring test: any reply text containing "feedback"
					// counts, and the activity then finishes.
					if (strRet != null && strRet.contains("feedback")) {
						Toast.makeText(FeedbackActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
						FeedbackActivity.this.finish();
					}else{
						Toast.makeText(FeedbackActivity.this, R.string.fail, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// An exception here is only printed, so the user sees neither toast.
				e.printStackTrace();
			}
		}
	};

	private class SendFeedback extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... paras) {
			// Uses the urlRet field instead of the unused paras argument.
			return UrlHttpUtil.get(urlRet);
		}

		@Override
		protected void onPostExecute(String strRet) {
			// onPostExecute already runs on the UI thread; the message hands the reply to
			// mFeedbackHandler on a later loop pass.
			Message message = new Message();
			message.what = 0;
			message.obj = strRet;
			mFeedbackHandler.sendMessage(message);
		}

	}
}
