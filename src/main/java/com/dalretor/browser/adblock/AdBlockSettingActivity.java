/*
 * Shows the ad-blocking settings screen with two blocked-ad counters, a switch for the block
 * toast, a row that opens the ad-marking screen and a back button. onCreate inflates the layout
 * and runs initView, which must come before onStart because onStart writes into the counter views.
 * Each onStart refreshes both counters. The URL counter is read directly from Configure. The other
 * counter is the sum of hit_times over ad_block_rule, computed on a new thread and posted back to
 * the main thread through a Handler. Night mode is applied once, at creation, based on
 * BrowserSettings.
 */
package com.dalretor.browser.adblock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.widget.ButtonIcon;
import com.dalretor.browser.widget.SwitchButton;
import com.qk.search.browser.R;

public class AdBlockSettingActivity extends Activity {
    private TextView mUrlCountText;
    private TextView mDomCountText;
    private TextView mTitleText;
    private ButtonIcon mBack;
    private SwitchButton mSwitchSetToast;
    private RelativeLayout mRuleLayout;
    private RelativeLayout mRlTop;
    private RelativeLayout mRlRootView;
    private RelativeLayout mRlShowToast;
    private RelativeLayout mRlContentA;
    private RelativeLayout mRlContentB;
    private RelativeLayout mRlContentC;
    private TextView mTextA;
    private TextView mTextB;
    private TextView mTextC;
    private TextView mTextD;
    private LinearLayout mLLContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.block_ad_setting);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Creating the object is enough, because its constructor starts the thread that runs the
        // count query and posts the result, so the instance is not kept.
        new GetTotalAdCount();
        int ad_times = Configure.getHitAdTimesCount(this);
        // Values above 100000 are capped in the text: 123456 is shown as "100000+", while 100000
        // itself is shown as "100000".
        if (ad_times > 100000) {
            mUrlCountText.setText("100000" + "+");
        } else {
            // Concatenating with the empty string turns the int into its decimal text.
            mUrlCountText.setText("" + ad_times);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * init
     */
    private void initView() {
        // Each view is looked up once here and kept in fields that initStyleView, onStart and
        // GetTotalAdCount use later, so this lookup must happen before any of them run.
        mRuleLayout = (RelativeLayout) findViewById(R.id.ad_setting_layout4);
        mDomCountText = (TextView) findViewById(R.id.dom_count);
        mUrlCountText = (TextView) findViewById(R.id.url_count);
        mTitleText = (TextView) findViewById(R.id.about_back_tv);
        mBack = (ButtonIcon) findViewById(R.id.ad_setting_back);
        mSwitchSetToast = (SwitchButton) findViewById(R.id.set_show_toast);

        //夜间模式
        mRlTop = (RelativeLayout) findViewById(R.id.layout_top);
        mRlRootView = (RelativeLayout) findViewById(R.id.layout_about_version);
        mRlShowToast = (RelativeLayout) findViewById(R.id.rl_setting_ad_block);
        mRlContentA = (RelativeLayout) findViewById(R.id.ad_setting_layout2);
        mRlContentB = (RelativeLayout) findViewById(R.id.ad_setting_layout3);
        // This uses the same id as mRuleLayout, so both fields refer to one view.
        mRlContentC = (RelativeLayout) findViewById(R.id.ad_setting_layout4);
        mLLContent = (LinearLayout) findViewById(R.id.layout_center);
        mTextA = (TextView) findViewById(R.id.text_url_1);
        mTextB = (TextView) findViewById(R.id.text_url_2);
        mTextC = (TextView) findViewById(R.id.text_url_3);
        mTextD = (TextView) findViewById(R.id.setting_ad_block);


        // The switch starts from the saved setting. Its listener is attached only further down, so
        // this initial state is not written back through it.
        mSwitchSetToast.setChecked(BrowserSettings.getInstance().showBlockToast());
        mRuleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AdBlockSettingActivity.this, MarkingAdActivity.class);
                startActivity(intent);
                // The transition override comes right after startActivity so that it applies to
                // opening the marking screen.
                AdBlockSettingActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.action_out);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the exit animation, then leaves through the normal back handling.
                AdBlockSettingActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.action_out);
                onBackPressed();
            }
        });
        mSwitchSetToast.setOnCheckedChangeListener(mSwitchButtonListener);
        //夜间模式
        if (BrowserSettings.getInstance().nightMode()) {
            initStyleView();
        }else {
            mBack.setTheme("day");
        }
    }

    /**
     * Recolors the views found in initView, plus five divider lines looked up here, with
     * night-mode colors, and switches the back icon to its "moon" theme.
     */
    private void initStyleView(){
        //换色
        mRlTop.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mRlRootView.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mRlShowToast.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mRlContentA.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mRlContentB.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mRlContentC.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mLLContent.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color));
        mDomCountText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mUrlCountText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mTitleText.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mTextA.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mTextB.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mTextC.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));
        mTextD.setTextColor(getResources().getColor(R.color.theme_night_mode_color_font));

        // The dividers are needed only for recoloring, so they are looked up locally instead of
        // being kept in fields.
        View bottom1 = findViewById(R.id.bottom_line);
        View bottom2 = findViewById(R.id.bottom_line_2);
        View bottom3 = findViewById(R.id.bottom_line_3);
        View bottom4 = findViewById(R.id.bottom_line_4);
        View bottom5 = findViewById(R.id.bottom_line_5);
        bottom1.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
        bottom2.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
        bottom3.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
        bottom4.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));
        bottom5.setBackgroundColor(getResources().getColor(R.color.theme_night_mode_color_border));

        mBack.setTheme("moon");
    }

    /**
     * Stores the new switch state under "ad_show_toast" and then notifies BrowserSettings through
     * onSharedPreferenceChanged. showBlockToast is what the switch reads when the screen is
     * created.
     */
    private CompoundButton.OnCheckedChangeListener mSwitchButtonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            BrowserSettings settings = BrowserSettings.getInstance();
            settings.saveValue("ad_show_toast", isChecked);
            settings.onSharedPreferenceChanged();
        }
    };

    /**
     * Sums hit_times off the main thread and shows the result in mDomCountText. The constructor
     * starts the thread itself.
     */
    public class GetTotalAdCount implements Runnable {
        public GetTotalAdCount() {
            Thread th = new Thread(this);
            th.start();
        }

        /**
         * Field initializers run before the constructor body, so this Handler is created on the
         * thread that constructs the object, here the main thread in onStart. That is why
         * handleMessage can touch views.
         */
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj holds the Integer boxed in run. The same 100000+ cap as the URL counter
                // applies.
                int counts = (Integer) msg.obj;
                if (counts > 100000) {
                    mDomCountText.setText("100000" + "+");
                } else {
                    mDomCountText.setText("" + counts);
                }
            }
        };

        @Override
        public void run() {
            int total = 0;
            try {
                // The SUM query yields one row, so the loop ends holding that row's value. total
                // stays 0 if the cursor is null or has no rows.
                Cursor cursor = AdDbOperate.getInstance(getApplicationContext()).queryCount("select sum(hit_times)from " + "ad_block_rule");
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            total = cursor.getInt(0);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // A message is posted only when the query finishes without throwing. On an
                // exception nothing is sent, and the counter keeps its previous text.
                Message message = new Message();
                message.obj = total;
                handler.sendMessage(message);
            } catch (Exception e) {
            }
        }
    }
}
