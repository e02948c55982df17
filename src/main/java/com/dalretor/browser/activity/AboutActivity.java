/*
 * Shows the app version and lets the user check for, download and install an update. A click on
 * the check button either offers to install a file that is already downloaded or starts
 * UpdateNewVersion, which fetches the update URL off the main thread and hands the reply to
 * mHandler as an UPDATE_SELF_END message. mHandler parses the JSON, stores the download file name
 * through Configure and queues the download with RequestFile, which reports back through onSuccess
 * or onFailure. Both install paths read the file location back through getDowLoadPath and install
 * only when AppUtility.isApkValid accepts it. mProgressDialog is shown when a check starts and
 * dismissed by checkSelf, the handler and the download callbacks.
 */
package com.dalretor.browser.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.manager.UpdateManager;
import com.dalretor.browser.message.RequestFile;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.DeviceInfo;
import com.dalretor.browser.utilitys.FileUtil;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UrlHttpUtil;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogWidget;
import com.dalretor.browser.widget.ProgressDialog;
import com.dalretor.browser.widget.SnackBar;
import com.qk.search.browser.R;

import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AboutActivity extends Activity implements RequestFile.Listener {
	/**
	 * The what code that UpdateNewVersion sets on its Message; handleMessage ignores messages with
	 * any other code.
	 */
	private static final int UPDATE_SELF_END = 1;
	private Button mCheckBtn;
	private TextView mVersionText;
	/**
	 * Set only when the update dialog is shown, and clickUpdateConfirm dismisses it, so that
	 * listener relies on this dialog having been created first.
	 */
	private Dialog mConfirmDialog = null;
	private ProgressDialog mProgressDialog;
	/**
	 * URL from the last reply whose flag is 1; getDowLoadPath does not read it and uses the name
	 * stored through Configure instead.
	 */
	private String dowLoadUrl = null;
	private ButtonIcon mBtnBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_activity);
		mCheckBtn = (Button)findViewById(R.id.check);
		mBtnBack = (ButtonIcon)findViewById(R.id.previous);
		// The touch listener returns false, so the click listener set below still gets the click.
		mCheckBtn.setOnTouchListener(btnOnTouchListener);
		mVersionText = (TextView)findViewById(R.id.version_text);
		mVersionText.setText(getString(R.string.version_information)+": "+AppUtility.getAppVersionName(this));
		// Night mode recolours the whole screen, while day mode only switches the back icon's
		// theme.
		if (BrowserSettings.getInstance().nightMode()) {
    		initViewStyle();
    	}else{
    		mBtnBack.setTheme("day");
    	}
		mCheckBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no downloaded update file the server is asked, and the dialog is shown
				// first so checkSelf or the handler can close it; with a file present the user is
				// offered an install of it.
				if(!UpdateManager.getInstance(getApplicationContext()).checkFileExist()){
					mProgressDialog.show();		
					checkSelf();
				} else{
					if(UpdateManager.getInstance(getApplicationContext()).checkFileExist()){
						mConfirmDialog = DialogWidget.showUpdateDialog(AboutActivity.this, getResources().getString(R.string.update_alert), clickUpdateConfirm, false);
					}else{
						Toast.makeText(AboutActivity.this, R.string.version_new, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mBtnBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutActivity.this.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.action_out);
			}
		});
		// Created after the click listener is attached; that listener only reads it on a click,
		// which cannot arrive before onCreate returns.
		mProgressDialog = new ProgressDialog(this, "Loading...");
	}
	
	private void initViewStyle() {
		RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.layout_about_version);
		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		TextView back_text = (TextView) findViewById(R.id.about_back_tv);
		TextView appName_text = (TextView) findViewById(R.id.app_name);
		TextView version_text = (TextView) findViewById(R.id.version_text);
		bgLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		topLayout.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
		mCheckBtn.setBackgroundColor(getResources().getColor(R.color.thumbColor));
		mCheckBtn.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		back_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		appName_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		version_text.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
		mBtnBack.setTheme("moon");
	}
	
    /**
     * 检查
     */
    public void checkSelf() {
        // Without a network no task is started, so the dialog that the click opened is closed
        // here.
        if (DeviceInfo.isNetOn(this)) {
            new UpdateNewVersion().execute();
        } else {
        	mProgressDialog.dismiss();
        	new SnackBar(this,getResources().getString(R.string.net_invalidate)).show();
        	
        }
    }
	@SuppressWarnings("deprecation")
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			try {
				if (msg.what == UPDATE_SELF_END) {
					// A reply that does not parse to a JSON object ends the check with the failure
					// toast.
					JSONObject jsonObject = UrlStrUtil.buildJsonObject((String) msg.obj);
					if (jsonObject == null) {
							showFailMessage();
							LogUtil.d("AboutActivity handleMessage======> stop");
					} else {
						// optInt yields 0 when flag is missing or not a number, so such a reply,
						// like any value other than 1, is treated as no newer version.
						int flag = jsonObject.optInt("flag");
						if (flag == 1) {
							dowLoadUrl = jsonObject.optString("url");
							// The derived file name is saved so that getDowLoadPath can locate the
							// download when onSuccess or clickUpdateConfirm install it.
							String saveFile = FileUtil.getDownFileName(dowLoadUrl);
							Configure.setUpdateNewVersion(getApplicationContext(), saveFile);
							// The dialog closes before the download; RequestFile reports its end to onSuccess or onFailure.
							mProgressDialog.dismiss();
							RequestFile.getInstance().add(dowLoadUrl, AboutActivity.this);
						} else {
							// No newer version on the server.
							mProgressDialog.dismiss();
							Toast.makeText(AboutActivity.this, R.string.version_new, Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
				// Any exception while parsing or updating the UI is only printed, and the message
				// is dropped.
				e.printStackTrace();
			}
        }
    };
    
    /**
     * Runs from the update dialog: it closes the dialog, then installs the saved file only if it
     * passes the APK check, else shows the failure toast.
     */
    private OnClickListener clickUpdateConfirm = new OnClickListener(){
    	@Override
		public void onClick(View v) {
    		mConfirmDialog.dismiss();
    		if (AppUtility.isApkValid(getApplicationContext(), getDowLoadPath())) {
    			AppUtility.installApk(getApplicationContext(), getDowLoadPath());
    		} else {
    			Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
    		}
    	}
	};
    
    /**
     * Fetches the update reply on a background thread and passes it, unparsed, to mHandler.
     */
    private class UpdateNewVersion extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
          
        }

        @Override
        protected String doInBackground(String... paras) {
            // getEventualUpdateUrl is called again for the log line, so the logged URL is a second
            // lookup rather than the one used here.
            String result = UrlHttpUtil.get(UpdateManager.getInstance(AboutActivity.this).getEventualUpdateUrl());
            LogUtil.d("AboutActivity result: " + UpdateManager.getInstance(AboutActivity.this).getEventualUpdateUrl()+ " ----: "+ result);
            return result;
        }
        @Override
        protected void onPostExecute(String result) {
            // onPostExecute already runs on the UI thread; queuing a message means handleMessage
            // runs on a later pass of the main loop.
            Message mesage = Message.obtain(mHandler, UPDATE_SELF_END);
                mesage.obj = result;
                mHandler.sendMessage(mesage);
        }
    }
    
    /**
     * Both install paths use this; it reads the name stored by the handler and passes it through
     * getDownFileName once more before use.
     */
    private String getDowLoadPath(){
    	String dowLoadPath = Configure.getUpdateNewVersion(getApplicationContext());
    	dowLoadPath = FileUtil.getDownFileName(dowLoadPath);
    	LogUtil.d("AboutActivity getDowLoadPath():" + dowLoadPath);
    	return dowLoadPath;
    }
    
    private void showFailMessage(){
    	mProgressDialog.dismiss();
    	Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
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
			// Returning false leaves the event unconsumed, so the button's click handling still
			// runs after the colour change.
			return false;
		}
	};
    
	@Override
	public void onSuccess(Object o) {
		// Called by RequestFile when the download queued by the handler ends; it applies the same
		// validity check as clickUpdateConfirm before installing.
		mProgressDialog.dismiss();
		LogUtil.d("AboutActivity onSuccess");
		if (AppUtility.isApkValid(getApplicationContext(), getDowLoadPath())) {
			AppUtility.installApk(getApplicationContext(), getDowLoadPath());
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.fail), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onProgress(Object o) {
		
	}

	@Override
	public void onFailure(Object o) {
		showFailMessage();
	}
}
