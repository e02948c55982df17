/*
 * Android settings screen for the browser: it loads saved preferences from the BrowserSettings
 * singleton into text rows, switches and three popup pickers, and writes each change back through
 * saveValue followed by onSharedPreferenceChanged. onCreate calls initView first, because the
 * popups, the night-mode styling and the button themes all use fields that initView assigns. The
 * isDefaultBrowser field is shared by initView, onResume and the default-browser switch listener,
 * and the values read back into those listeners decide whether they act. Some rows finish the
 * screen with RESULT_OK and an Intent holding a link string, leaving the caller to open it. The
 * reset row rewrites many preferences at once and then closes the screen.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretor.browser.adblock.AdBlockSettingActivity;
import com.dalretor.browser.adblock.MarkingAdActivity;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.message.RequestEvent;
import com.dalretor.browser.nightmode.ThemeController;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.view.BounceScrollView;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.DialogRecruit;
import com.dalretor.browser.widget.DialogWidget;
import com.dalretor.browser.widget.PopSettingEngine;
import com.dalretor.browser.widget.PopSettingFont;
import com.dalretor.browser.widget.PopSettingUseragent;
import com.dalretor.browser.widget.SnackBar;
import com.dalretor.browser.widget.SwitchButton;
import com.qk.search.browser.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The screen stays open while the user changes settings, and each change is saved at once, so
 * leaving through back or finish needs no extra save step.
 */
public class SettingDetailActivity extends Activity {
    private RelativeLayout mMainContainer;
    private BounceScrollView mCenterScrollView;
    private RelativeLayout mRLSettingUserAgent, mRLSettingPrivacy;
    private RelativeLayout mRLSettingClearHistory, mRLSettingFontSize;
    private RelativeLayout mRLSettingSearchEngine, mRLSettingFeedback,mFeedbackRL;
    private RelativeLayout mRLSettingAbout, mRLSettingDefaultBrowser,mRLSettingFacebook;
    private RelativeLayout mRLAutoSearch;
    private RelativeLayout mRLAutoScreenRotate;
    private RelativeLayout mRLSettingEnableData, mRLSettingSavaPassword, mRLSettingAllowCookie,mRLAdBlock;
    private RelativeLayout mRLSettingPingfen,mRLSettingRecruit,mRLSettingKKBrowser;
    private RelativeLayout mRLSettingHotWord,mRLSettingHomeHistory;
    private SwitchButton mSwitchEnableFormData, mSwitchEnablePassword;
    private SwitchButton mSwitchEnableCookies, mSwitchSetAsDefaultBrowser;
    private SwitchButton mSwitchSetAutoSearch;
    private SwitchButton mSwitchSetAutoRotate;
    private SwitchButton mSwitchSetAdBlock,mSwitchSetHotWord,mSwitchSetHistory;
    private PopSettingUseragent mPopupSettingUserAgent = null;
    private PopSettingFont mPopupSettingFontSize = null;
    private PopSettingEngine mPopupSettingEngine = null;
    private TextView mTextViewAgentValue, mTextViewFontSize, mTextViewSearchEngine;
    /**
     * When true, turning ad blocking on shows a tip with a shortcut to ad marking. initView sets
     * it to the opposite of the saved ad-block value, and the listener sets it to true whenever no
     * tip is shown.
     */
    private boolean mTipsShow = false;
    /**
     * Works like mTipsShow, but for the auto-rotate switch and its plain information snack bar.
     */
    private boolean mRotateShow = false;
    private RelativeLayout mBottomBar;
    private ButtonIcon mLLBack;
    private Dialog mConfirmDialog;
    /**
     * Mirrors whether this app is the system default browser. The default-browser listener
     * compares the switch against it to choose between clearing defaults and opening the
     * set-default screen.
     */
    private boolean isDefaultBrowser = false;
    /**
     * Read from settings in initView. The reset handler sets it to false and saves it under
     * "notification_bar_tools".
     */
    private boolean isNotificationBarTools = true;
    /**
     * On platforms below API 11 (Honeycomb), both initView and the reset handler force this to
     * false.
     */
    private boolean isQuickBarTools = true;
    /**
     * Each link constant below is put into the result Intent as both the extra key and its value,
     * so a caller finds it by looking up the same constant.
     */
    public static final String KK_BROWSER_URL="https://play.google.com/store/apps/details?id=com.example.browser";
    public static final String GOOGLE_PF_URL="https://play.google.com/store/apps/details?id=com.example.cleanup";
    public static final String FACEBOOK_URL="https://www.facebook.com/SamplePage-000000000000000/";
    public static final String PRIVACY_URL="http://docs.example:888/protocol/index.htm";
    public static final int ACTIVITY_CLICK=17;
    private ImageView mImageViewUpdateAlert;
    private boolean isChineseLocale=true;
    private ButtonIcon mSettingFactoryDataBtn;
    private Dialog mDialogRecruit;
    /**
     * Uses startActivity, not startActivityForResult. A caller that needs the link results from
     * the rows that call setResult must start this screen for a result itself.
     */
    public static void launch(Context c) {
        Intent intent = new Intent(c, SettingDetailActivity.class);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView. Calling it later
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_detail_layout);
        
        isChineseLocale=AppUtility.getLanguageChines(this);
        if(isChineseLocale){
        }
        
        // Must run first: it assigns mLLBack, mSettingFactoryDataBtn and the row fields used by
        // initViewStyle and the theme calls below.
        initView();
        // 弹出框
        initPopupWindow();

        // In night mode, the rows are recoloured through initViewStyle, and the top, bottom,
        // centre, section and border views are repainted by id. Day mode only sets the two button
        // themes, keeping the layout's own colours.
        if (BrowserSettings.getInstance().nightMode()) {
            initViewStyle();
            findViewById(R.id.bottom_line).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            findViewById(R.id.bottom_bar).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_title));
            findViewById(R.id.layout_top).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_title));
                findViewById(R.id.layout_center).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
                findViewById(R.id.setting_basic_ll).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.setting_security_ll).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.setting_about_ll).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border1).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border2).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border3).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border4).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border5).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border6).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border7).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border8).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border9).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border10).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border11).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border12).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border13).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border14).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border15).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
                findViewById(R.id.border16).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
            
                mLLBack.setTheme("moon");
                mSettingFactoryDataBtn.setTheme("moon");
        } else {
            mLLBack.setTheme("day");
            mSettingFactoryDataBtn.setTheme("day");
        }
    }

    @Override
    protected void onPause() {
        // Any exception from the lifecycle call or the analytics call is caught and dropped, so
        // pausing goes on.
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
        // Read again on each resume so the switch shows the result after returning from the
        // set-default screen. The field is updated before setChecked, so if the listener runs,
        // both of its branch conditions fail. For example, false to true gives isDefaultBrowser
        // true and isChecked true, so nothing runs.
        isDefaultBrowser = SettingDefaultBrowserActivity.isDefaultBrowser(this);
        mSwitchSetAsDefaultBrowser.setChecked(isDefaultBrowser);
    }

    /**
     * Builds the three picker popups once. Each gets its own item listener and the shared
     * dismissListener, which restores the window alpha that the click handler lowers to 0.3 when
     * it shows a popup.
     */
    protected void initPopupWindow() {

        mPopupSettingUserAgent = new PopSettingUseragent(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupSettingUserAgent.setOnMenuItemClickListener(mUserAgentItemClickListeer);
        mPopupSettingUserAgent.setOnDismissListener(dismissListener);

        mPopupSettingFontSize = new PopSettingFont(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupSettingFontSize.setOnMenuItemClickListener(mFontSizeItemClickListeer);
        mPopupSettingFontSize.setOnDismissListener(dismissListener);

        mPopupSettingEngine = new PopSettingEngine(this, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupSettingEngine.setOnMenuItemClickListener(mSearchEngineItemClickListener);
        mPopupSettingEngine.setOnDismissListener(dismissListener);
    }

    /**
     * Looks up entry index of the string array with resource id value, shows it, and saves the
     * text itself under key. The other two pickers save the index instead. For example, index 1
     * stores the array's second string. An index outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void popWinSetValue(String key, int value, int index) {
        String agentValue = getResources().getStringArray(value)[index];
        mTextViewAgentValue.setText(agentValue);
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.saveValue(key, agentValue);
        settings.onSharedPreferenceChanged();

    }

    /**
     * Saves the index as a string, for example "2" for the third item. initView turns it back into
     * an index into the same font_size_values array, so the saved number and the array order must
     * stay matched.
     */
    public void popWinSetFontSizeValue(String key, int value, int index) {
        String fontsize = getResources().getStringArray(value)[index];
        mTextViewFontSize.setText(fontsize);
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.saveValue(key, String.valueOf(index));
        settings.onSharedPreferenceChanged();
    }

    /**
     * Stores the index as text, as the font picker does. initView reads it back with
     * Integer.valueOf to choose the label from search_engine_values.
     */
    public void popWinSetSearchEngineValue(String key, int value, int index) {
        String engineValue = getResources().getStringArray(value)[index];
        mTextViewSearchEngine.setText(engineValue);
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.saveValue(key, String.valueOf(index));
        settings.onSharedPreferenceChanged();
    }

    /**
     * Boolean form of the save-then-notify step used by all the switch listeners and by the reset
     * handler.
     */
    public void switchSetValue(String key, boolean value) {
        BrowserSettings settings = BrowserSettings.getInstance();
        settings.saveValue(key, value);
        settings.onSharedPreferenceChanged();
    }

    /**
     * The three items map to indices 0, 1 and 2 of user_agent_values. After saving, each one tells
     * the running browser's controller, reached through BrowserActivity.getInstance, to reapply
     * preferences, then records an analytics event naming the choice.
     */
    private PopSettingUseragent.onMenuItemClickListener mUserAgentItemClickListeer = new PopSettingUseragent.onMenuItemClickListener() {

        @Override
        public void onMenu1Click() {
            SettingDetailActivity.this.popWinSetValue("user_agent", R.array.user_agent_values, 0);
            // 刷新View
            BrowserActivity.getInstance().getController().onPreferencesChange();
            RequestEvent.event(SettingDetailActivity.this, "setting", "user_agent", "android");
        }

        @Override
        public void onMenu2Click() {

            SettingDetailActivity.this.popWinSetValue("user_agent", R.array.user_agent_values, 1);
            // 刷新View
            BrowserActivity.getInstance().getController().onPreferencesChange();
            RequestEvent.event(SettingDetailActivity.this, "setting", "user_agent", "pc");

        }

        @Override
        public void onMenu3Click() {
            SettingDetailActivity.this.popWinSetValue("user_agent", R.array.user_agent_values, 2);
            // 刷新View
            BrowserActivity.getInstance().getController().onPreferencesChange();
            RequestEvent.event(SettingDetailActivity.this, "setting", "user_agent", "iphone");
        }

    };

    /**
     * Indices 0 to 2 of font_size_values are saved as numbers. Unlike the user-agent picker, this
     * picker does not call the browser controller's onPreferencesChange after saving.
     */
    private PopSettingFont.onMenuItemClickListener mFontSizeItemClickListeer = new PopSettingFont.onMenuItemClickListener() {

        @Override
        public void onMenu1Click() {
            SettingDetailActivity.this.popWinSetFontSizeValue("font_size", R.array.font_size_values, 0);
            RequestEvent.event(SettingDetailActivity.this, "setting", "font_size", "small");

        }

        @Override
        public void onMenu2Click() {
            SettingDetailActivity.this.popWinSetFontSizeValue("font_size", R.array.font_size_values, 1);
            RequestEvent.event(SettingDetailActivity.this, "setting", "font_size", "normal");
        }

        @Override
        public void onMenu3Click() {
            SettingDetailActivity.this.popWinSetFontSizeValue("font_size", R.array.font_size_values, 2);
            RequestEvent.event(SettingDetailActivity.this, "setting", "font_size", "large");
        }

    };

    /**
     * Five items map to indices 0 to 4, so search_engine_values must hold at least five entries,
     * or the fifth item and initView's lookup throw.
     */
    private PopSettingEngine.onMenuItemClickListener mSearchEngineItemClickListener = new PopSettingEngine.onMenuItemClickListener() {

        @Override
        public void onMenu1Click() {
            SettingDetailActivity.this.popWinSetSearchEngineValue("search_engine", R.array.search_engine_values, 0);
            RequestEvent.event(SettingDetailActivity.this, "setting", "search_engine", "yahoo");
        }

        @Override
        public void onMenu2Click() {
            SettingDetailActivity.this.popWinSetSearchEngineValue("search_engine", R.array.search_engine_values, 1);
            RequestEvent.event(SettingDetailActivity.this, "setting", "search_engine", "google");
        }

        @Override
        public void onMenu3Click() {
            SettingDetailActivity.this.popWinSetSearchEngineValue("search_engine", R.array.search_engine_values, 2);
            RequestEvent.event(SettingDetailActivity.this, "setting", "search_engine", "bing");
        }

        @Override
        public void onMenu4Click() {
            SettingDetailActivity.this.popWinSetSearchEngineValue("search_engine", R.array.search_engine_values, 3);
            RequestEvent.event(SettingDetailActivity.this, "setting", "search_engine", "baidu");
        }

        @Override
        public void onMenu5Click() {
            SettingDetailActivity.this.popWinSetSearchEngineValue("search_engine", R.array.search_engine_values, 4);
            RequestEvent.event(SettingDetailActivity.this, "setting", "search_engine", "yandex");
        }

    };

    /**************************************************************************
     * 切换按钮开关设置
     **************************************************************************/

    private OnCheckedChangeListener mSwitchFormDataListener = new OnCheckedChangeListener() {

        // Saves the switch state under "save_formdata" and then logs it as the text "true" or
        // "false". The password and cookie listeners below follow the same pattern with their own
        // keys.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingDetailActivity.this.switchSetValue("save_formdata", isChecked);
            RequestEvent.event(SettingDetailActivity.this, "setting", "save_formdata", "" + isChecked);
        }
    };

    private OnCheckedChangeListener mSwitchPasswordListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingDetailActivity.this.switchSetValue("remember_passwords", isChecked);
            RequestEvent.event(SettingDetailActivity.this, "setting", "remember_passwords", "" + isChecked);
        }
    };

    private OnCheckedChangeListener mSwitchCookiesListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingDetailActivity.this.switchSetValue("accept_cookies", isChecked);

            RequestEvent.event(SettingDetailActivity.this, "setting", "accept_cookies", "" + isChecked);
        }
    };
    
    private OnCheckedChangeListener mSwitchAutoSearchListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Auto search, hot word and home history only save their value. They record no
            // analytics event.
            SettingDetailActivity.this.switchSetValue("auto_search", isChecked);
        }
    };
    
    private OnCheckedChangeListener mSwitchHotWordListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingDetailActivity.this.switchSetValue("hot_word", isChecked);
        }
    };
    
    private OnCheckedChangeListener mSwitchHomeHistoryListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingDetailActivity.this.switchSetValue("home_history", isChecked);
        }
    };


    /**
     * Turning the switch off while this app is the default clears the preferred activities of this
     * package. Turning it on opens the set-default screen instead of changing anything here.
     */
    private OnCheckedChangeListener mSwitchDefaultBrowserListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if ((isDefaultBrowser) && (!buttonView.isChecked())) {
                PackageManager pm = getPackageManager();
                // clearPackagePreferredActivities only removes preferences owned by this app's
                // package, so other apps' defaults are untouched.
                pm.clearPackagePreferredActivities(getPackageName());
                isDefaultBrowser = false;
            } else if ((!isDefaultBrowser) && (buttonView.isChecked())) {
                // The switch stays off until the default-browser screen has done its job
                SettingDefaultBrowserActivity.launch(SettingDetailActivity.this);
                overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                overridePendingTransition(R.anim.push_left_in, R.anim.action_out);
                // Calling this runs the listener again, but with isDefaultBrowser false and the
                // switch unchecked, neither branch matches, so the call does not loop.
                buttonView.setChecked(false);
                isDefaultBrowser = false;
            }
        }
    };

    private OnCheckedChangeListener mSwitchAdBlockListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The value is saved before the tip check, so the tip never blocks or delays the
            // setting change.
            SettingDetailActivity.this.switchSetValue("ad_block", isChecked);
            // Trace: with ad blocking saved as on, initView leaves mTipsShow false. The first user
            // toggle turns it off, takes the else branch and sets mTipsShow to true, so the next
            // toggle on shows the tip.
            if ((isChecked) && (mTipsShow)) {
                new SnackBar(SettingDetailActivity.this, getResources().getString(R.string.tips_ad_block), getResources()
                        .getString(R.string.set), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The snack bar action first asks the browser UI to enter ad selection and
                        // then opens the ad-marking screen on top of this one.
                        BrowserActivity.getInstance().getController().getUi().openAdSelect();
                        Intent intent = new Intent(SettingDetailActivity.this, MarkingAdActivity.class);
                        startActivity(intent);

                    }
                }).show();
            } else {
                mTipsShow = true;
            }
            RequestEvent.event(SettingDetailActivity.this, "setting", "ad_block", "" + isChecked);
        }
    };

    private OnCheckedChangeListener mSwitchAutoRotateListener = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Saved under "auto_rotate" but logged as "set_screen_rotate". The snack bar here has
            // no action button.
            SettingDetailActivity.this.switchSetValue("auto_rotate", isChecked);
            if ((isChecked) && (mRotateShow)) {
                new SnackBar(SettingDetailActivity.this, getResources().getString(R.string.set_auto_rotate_info)).show();
            } else {
                mRotateShow = true;
            }
            RequestEvent.event(SettingDetailActivity.this, "setting", "set_screen_rotate", "" + isChecked);
        }
    };

    /**
     * One handler for every clickable row and button, chosen by view id. The auto-rotate, hot-word
     * and home-history rows are registered but have no case, so only their switches change those
     * settings.
     */
    private View.OnClickListener settingItemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_icon_back:
                SettingDetailActivity.this.finish();
                break;
            case R.id.rl_setting_user_agent:
                // Each picker opens centred over the window, and the window is dimmed to 0.3
                // alpha. The popup's dismiss listener brings it back to 1.
                SettingDetailActivity.this.mPopupSettingUserAgent.showAtLocation(v, Gravity.CENTER, 0, 0);
                SettingDetailActivity.this.backgroundAlpha(0.3f);
                break;
            case R.id.rl_setting_kk_browser:
                // The link rows return RESULT_OK with the link under its own constant as key, then
                // close this screen. The privacy row below does the same.
                Intent intent_kk=new Intent();
                intent_kk.putExtra(KK_BROWSER_URL,KK_BROWSER_URL);
                SettingDetailActivity.this.setResult(Activity.RESULT_OK,intent_kk);
                SettingDetailActivity.this.finish();              
                break;
            case R.id.rl_setting_pingfen:             
                Intent intent_pf=new Intent();
                intent_pf.putExtra(GOOGLE_PF_URL,GOOGLE_PF_URL);
                SettingDetailActivity.this.setResult(Activity.RESULT_OK,intent_pf);
                SettingDetailActivity.this.finish(); 
                break;
            case R.id.rl_setting_facebook:
                Intent intent_fb=new Intent();
                intent_fb.putExtra(FACEBOOK_URL,FACEBOOK_URL);       
                SettingDetailActivity.this.setResult(Activity.RESULT_OK,intent_fb);
                SettingDetailActivity.this.finish(); 
                break;
            case R.id.rl_setting_recruit:
                // A new dialog is built on each click and kept in the field, replacing any earlier
                // one.
                mDialogRecruit=new DialogRecruit(SettingDetailActivity.this);
               mDialogRecruit.show();
                break;
            case R.id.rl_setting_feedface: 
                // ACTION_SENDTO with a mailto URI opens a mail app. If no app can handle it,
                // startActivity throws, and the catch shows a short error toast instead.
                try {  
                     Uri uri = Uri.parse("mailto:feedback@mail.example");  
                     Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
                     SettingDetailActivity.this.startActivity(intent);  
                } catch (Exception e) {  
                   Toast.makeText(SettingDetailActivity.this, "error", Toast.LENGTH_LONG).show();  
                }  
                break;
            case R.id.rl_setting_fontsize:

                SettingDetailActivity.this.mPopupSettingFontSize.showAtLocation(v, Gravity.CENTER, 0, 0);
                SettingDetailActivity.this.backgroundAlpha(0.3f);
                break;

            case R.id.rl_setting_engine:

                SettingDetailActivity.this.mPopupSettingEngine.showAtLocation(v, Gravity.CENTER, 0, 0);
                SettingDetailActivity.this.backgroundAlpha(0.3f);
                break;
            case R.id.rl_setting_about:
                SettingDetailActivity.this.openAboutActivity();
                break;
            case R.id.rl_setting_ad_block:
                Intent intent = new Intent(SettingDetailActivity.this, AdBlockSettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.action_out);
                break;
            case R.id.rl_setting_feedback:
                SettingDetailActivity.this.openFeedbackActivity();
                break;

            case R.id.rl_setting_privacy:
                Intent intent_py=new Intent();
                intent_py.putExtra(PRIVACY_URL,PRIVACY_URL);
                SettingDetailActivity.this.setResult(Activity.RESULT_OK,intent_py);
                SettingDetailActivity.this.finish();
                break;
            case R.id.rl_setting_clear_history:

                Intent intent2 = new Intent(SettingDetailActivity.this, SettingPrivacyActivity.class);
                // Starts the history-clearing screen as a new task, with the same slide animation
                // as the ad-block row.
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_left_in, R.anim.action_out);
                break;

            case R.id.reset_default:
                // The dialog is kept in mConfirmDialog so clickConfirm can dismiss it.
                // clickConfirm only runs when the user confirms.
                mConfirmDialog = DialogWidget.showYesNoDialog(SettingDetailActivity.this, R.string.settings,
                        R.string.reset_default, clickConfirm, false);

                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs the reset in order: close the dialog, reset the settings, tell the theme controller
     * about a mode change, and set four switches on. Their listeners may write those values before
     * resetDefaultPreferences runs. It then clears browser defaults, saves the tool-bar and image
     * flags, sets the search engine type through Configure, and closes the screen.
     */
    private OnClickListener clickConfirm = new OnClickListener() {
        public void onClick(View v) {
            mConfirmDialog.dismiss();
            BrowserSettings.getInstance().settingReset();
            ThemeController.getInstance().notifyModeChange();
            mSwitchEnableFormData.setChecked(true);
            mSwitchEnablePassword.setChecked(true);
            mSwitchEnableCookies.setChecked(true);
            mSwitchSetAdBlock.setChecked(true);
            BrowserSettings.getInstance().resetDefaultPreferences();
            clearDefault();
            if (isNotificationBarTools) {
            }
            isNotificationBarTools = false;
            isDefaultBrowser = false;
            switchSetValue("notification_bar_tools", isNotificationBarTools);
            // HONEYCOMB is API 11. Below it, the quick bar is always stored as off, matching the
            // rule in initView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                isQuickBarTools = false;
            } else {
                isQuickBarTools = true;
            }
            switchSetValue("load_images", false);
            switchSetValue("quick_bar_tools", isQuickBarTools);

            // This uses Configure's own named engine type, separate from the index stored under
            // "search_engine" by the picker.
            Configure.setSearchEngineType(SettingDetailActivity.this, "baidu");
            SettingDetailActivity.this.finish();
        }
    };

    /**
     * Shared by all three popups, so closing any of them returns the window to full opacity.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    };

    /**
     * Looks up the views, shows the saved values, and attaches the listeners. The order matters,
     * because some switches are set before their listener is attached and others after.
     */
    public void initView() {
        BrowserSettings settings = BrowserSettings.getInstance();
        mMainContainer=(RelativeLayout) findViewById(R.id.setting_detail_layout);
        mCenterScrollView=(BounceScrollView) findViewById(R.id.layout_center);
        mRLSettingUserAgent = (RelativeLayout) findViewById(R.id.rl_setting_user_agent);
        mRLSettingPrivacy = (RelativeLayout) findViewById(R.id.rl_setting_privacy);
        mRLSettingClearHistory = (RelativeLayout) findViewById(R.id.rl_setting_clear_history);
        mRLSettingFontSize = (RelativeLayout) findViewById(R.id.rl_setting_fontsize);
        mRLSettingSearchEngine = (RelativeLayout) findViewById(R.id.rl_setting_engine);

        mRLSettingFeedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);

        mRLSettingAbout = (RelativeLayout) findViewById(R.id.rl_setting_about);
        mRLSettingFacebook= (RelativeLayout) findViewById(R.id.rl_setting_facebook);
        mRLSettingDefaultBrowser = (RelativeLayout) findViewById(R.id.rl_setting_default_browser);
        mRLAdBlock = (RelativeLayout) findViewById(R.id.rl_setting_ad_block);
        mRLAutoSearch = (RelativeLayout) findViewById(R.id.rl_setting_auto_search);
        mRLSettingEnableData = (RelativeLayout) findViewById(R.id.rl_setting_enable_data);
        mRLSettingSavaPassword = (RelativeLayout) findViewById(R.id.rl_setting_save_password);
        mRLSettingAllowCookie = (RelativeLayout) findViewById(R.id.rl_setting_allow_cookie);
        mRLSettingPingfen=(RelativeLayout) findViewById(R.id.rl_setting_pingfen);
        mRLSettingRecruit=(RelativeLayout) findViewById(R.id.rl_setting_recruit);
        mRLAutoScreenRotate = (RelativeLayout) findViewById(R.id.rl_setting_auto_rotate);
        mRLSettingKKBrowser=(RelativeLayout) findViewById(R.id.rl_setting_kk_browser);
        
        mRLSettingHotWord=(RelativeLayout) findViewById(R.id.rl_setting_hot_word);
        mRLSettingHomeHistory=(RelativeLayout) findViewById(R.id.rl_setting_history);
        
        mFeedbackRL=(RelativeLayout) findViewById(R.id.rl_setting_feedface);
        mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        mLLBack = (ButtonIcon) findViewById(R.id.btn_icon_back);
        

        mRLSettingUserAgent.setOnClickListener(settingItemClickListener);
        mTextViewAgentValue = (TextView) mRLSettingUserAgent.findViewById(R.id.setting_user_agent_value);
        // The saved user-agent text is shown as it is, which works because popWinSetValue stores
        // the display string rather than an index.
        mTextViewAgentValue.setText(settings.getUserAgent());

        mTextViewFontSize = (TextView) mRLSettingFontSize.findViewById(R.id.setting_fontsize_value);
        String fontSizeValues[] = getResources().getStringArray(R.array.font_size_values);
        // The saved font size must be a number within the bounds of font_size_values. A
        // non-numeric value throws NumberFormatException, and an out-of-range index throws
        // ArrayIndexOutOfBoundsException.
        int index = Integer.valueOf(settings.getFontSize());
        mTextViewFontSize.setText(fontSizeValues[index]);

        mTextViewSearchEngine = (TextView) mRLSettingSearchEngine.findViewById(R.id.setting_engine_value);
        String engineValues[] = getResources().getStringArray(R.array.search_engine_values);
        index = Integer.valueOf(settings.getSearchEngine());
        mTextViewSearchEngine.setText(engineValues[index]);

        mRLSettingPrivacy.setOnClickListener(settingItemClickListener);
        mRLSettingClearHistory.setOnClickListener(settingItemClickListener);
        mRLSettingFontSize.setOnClickListener(settingItemClickListener);
        mRLSettingSearchEngine.setOnClickListener(settingItemClickListener);
        mRLAdBlock.setOnClickListener(settingItemClickListener);
        mRLSettingFeedback.setOnClickListener(settingItemClickListener);
        mRLSettingAbout.setOnClickListener(settingItemClickListener);
        mRLSettingFacebook.setOnClickListener(settingItemClickListener);
        mLLBack.setOnClickListener(settingItemClickListener);
        mRLSettingPingfen.setOnClickListener(settingItemClickListener);
        mRLSettingRecruit.setOnClickListener(settingItemClickListener);
        mRLAutoScreenRotate.setOnClickListener(settingItemClickListener);
        mRLSettingKKBrowser.setOnClickListener(settingItemClickListener);
        mRLSettingHotWord.setOnClickListener(settingItemClickListener);
        mRLSettingHomeHistory.setOnClickListener(settingItemClickListener);
        mFeedbackRL.setOnClickListener(settingItemClickListener);
        mSwitchEnableFormData = (SwitchButton) findViewById(R.id.enable_form_data);
        mSwitchEnablePassword = (SwitchButton) findViewById(R.id.enable_passwords);
        mSwitchEnableCookies = (SwitchButton) findViewById(R.id.enable_cookies);
        mSwitchSetAsDefaultBrowser = (SwitchButton) findViewById(R.id.set_as_default_browser);
        mSwitchSetAdBlock = (SwitchButton) findViewById(R.id.set_ad_block);
        mSwitchSetAutoRotate=(SwitchButton) findViewById(R.id.btn_auto_rotate);
        mSwitchSetAutoSearch = (SwitchButton) findViewById(R.id.btn_auto_search);
        mSwitchSetHotWord=(SwitchButton) findViewById(R.id.btn_hot_word);
        mSwitchSetHistory=(SwitchButton) findViewById(R.id.btn_history);

        // Set before its listener is attached, so showing the saved state writes nothing back.
        mSwitchSetAutoSearch.setChecked(settings.autoSearch());
        
        // Read only once, before the listener is attached, so showing the current state does not
        // launch the default-browser screen or clear defaults. onResume reads it again, so the
        // switch shows the state met on returning from that screen.
        isDefaultBrowser = SettingDefaultBrowserActivity.isDefaultBrowser(this);
        mSwitchSetAsDefaultBrowser.setChecked(isDefaultBrowser);

        // Listeners are attached before the saved values below are applied, so any listener those
        // setChecked calls trigger writes back the same value. Any change they make to mTipsShow
        // or mRotateShow is then replaced by the assignments further down.
        mSwitchEnableFormData.setOnCheckedChangeListener(mSwitchFormDataListener);
        mSwitchEnablePassword.setOnCheckedChangeListener(mSwitchPasswordListener);
        mSwitchEnableCookies.setOnCheckedChangeListener(mSwitchCookiesListener);
        mSwitchSetAsDefaultBrowser.setOnCheckedChangeListener(mSwitchDefaultBrowserListener);
        mSwitchSetAdBlock.setOnCheckedChangeListener(mSwitchAdBlockListener);
        mSwitchSetAutoSearch.setOnCheckedChangeListener(mSwitchAutoSearchListener);
        mSwitchSetAutoRotate.setOnCheckedChangeListener(mSwitchAutoRotateListener);
        mSwitchSetHotWord.setOnCheckedChangeListener(mSwitchHotWordListener);
        mSwitchSetHistory.setOnCheckedChangeListener(mSwitchHomeHistoryListener);
        
        mSwitchEnableFormData.setChecked(settings.saveFormdata());
        mSwitchEnablePassword.setChecked(settings.rememberPasswords());
        mSwitchEnableCookies.setChecked(settings.acceptCookies());
        mSwitchSetAdBlock.setChecked(settings.adBlock());
        mSwitchSetAutoRotate.setChecked(settings.allowScreenRotate());
        mSwitchSetHotWord.setChecked(settings.displayHotWord());
        mSwitchSetHistory.setChecked(settings.displayHomeHisroty());

        isNotificationBarTools = settings.notificationBarTools();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            isQuickBarTools = settings.getQuickBarValue();
        } else
            isQuickBarTools = false;

        // The tip flag is the reverse of the saved state. If ad blocking is off, the first
        // switch-on shows the tip. If it is on, a tip is shown only after a switch-off.
        if (settings.adBlock())
            mTipsShow = false;
        else {
            mTipsShow = true;
        }
        

        // Same rule for the rotate information: shown at once on switch-on if rotation was saved
        // as off.
        if (settings.allowScreenRotate())
            mRotateShow = false;
        else {
            mRotateShow = true;
        }
        
        // The reset button shares the row click handler, where the reset_default case opens the
        // confirmation dialog.
        mSettingFactoryDataBtn=(ButtonIcon) findViewById(R.id.reset_default);
        mSettingFactoryDataBtn.setOnClickListener(settingItemClickListener);

    }
    
    /**
     * Recolours the labels inside each row for night mode. It depends on initView having assigned
     * every row field, and it casts each looked-up child to TextView.
     */
    private void initViewStyle(){
        // 夜间模式
        mMainContainer.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mMainContainer.findViewById(R.id.layout_top).setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mCenterScrollView.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        
        ((TextView) mRLSettingSearchEngine.findViewById(R.id.setting_engine)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingSearchEngine.findViewById(R.id.setting_engine_value)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingUserAgent.findViewById(R.id.setting_user_agent)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingUserAgent.findViewById(R.id.setting_user_agent_value)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingFontSize.findViewById(R.id.setting_fontsize)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingFontSize.findViewById(R.id.setting_fontsize_value)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingPrivacy.findViewById(R.id.setting_privacy)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingFeedback.findViewById(R.id.setting_feedback)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingAbout.findViewById(R.id.setting_about)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingFacebook.findViewById(R.id.setting_facebook)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingDefaultBrowser.findViewById(R.id.setting_default_browser_tv)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLAdBlock.findViewById(R.id.setting_ad_block)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLAutoSearch.findViewById(R.id.tv_auto_search)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingEnableData.findViewById(R.id.save_history_data_tv)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingSavaPassword.findViewById(R.id.save_password_num_tv)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingAllowCookie.findViewById(R.id.allow_cookie_tv)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) findViewById(R.id.setting_title_tv)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingPingfen.findViewById(R.id.setting_pingfen)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        
        ((TextView) mRLSettingClearHistory.findViewById(R.id.setting_clear_history)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingRecruit.findViewById(R.id.setting_recruit)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLAutoScreenRotate.findViewById(R.id.tv_auto_rotate)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        ((TextView) mRLSettingKKBrowser.findViewById(R.id.setting_KK_browser)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        
        ((TextView) mRLSettingHotWord.findViewById(R.id.tv_hot_word)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        
        ((TextView) mRLSettingHomeHistory.findViewById(R.id.tv_home_history)).setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
    }

    /**
     * Removes any default-app choices held by this package, for example being the default for web
     * links. Used by the reset handler.
     */
    public void clearDefault() {
        PackageManager pm = getPackageManager();
        pm.clearPackagePreferredActivities(getPackageName());
    }

    /**
     * Opens the feedback screen with a transition animation.
     */
    private void openFeedbackActivity() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        overridePendingTransition(R.anim.push_left_in, R.anim.action_out);
    }

    /**
     * Opens the about screen in a new task.
     */
    private void openAboutActivity() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    /**
     * Changes the alpha of this activity's whole window: 0.3 while a picker is shown, and 1 when
     * it is dismissed. FLAG_DIM_BEHIND is added on every call, including the restore, and nothing
     * in this class clears it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

}
