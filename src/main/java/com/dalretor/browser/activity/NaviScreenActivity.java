/*
 * Shows the browser's navigation screen in its own activity. onCreate takes the Controller from
 * the running BrowserActivity and builds a NavScreen from its tab control, UI and controller, then
 * adds that view to the container. onPause and onResume forward to MobclickAgent for analytics,
 * and any exception they throw is swallowed.
 */
package com.dalretor.browser.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.dalretor.browser.controller.Controller;
import com.dalretor.browser.navscreen.NavScreen;
import com.qk.search.browser.R;
import com.umeng.analytics.MobclickAgent;

public class NaviScreenActivity extends Activity {
    private Controller mController;
    private LinearLayout naviScreen;
    private Activity mActivity;
    private NavScreen mNavScreen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.navi_screen_activity);
        mActivity = this;
        // Needs BrowserActivity.getInstance() to return the running instance, so the main browser
        // activity must exist before this one is created.
        mController = BrowserActivity.getInstance().getController();
        naviScreen = (LinearLayout) findViewById(R.id.navi_screen);
        mNavScreen = new NavScreen(mActivity, mController.getTabControl(), mController.getUi(),
                mController);
        naviScreen.addView(mNavScreen.getNaviScreen());

    }
    @Override
    protected void onPause() {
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
        super.onDestroy();
    }
}
