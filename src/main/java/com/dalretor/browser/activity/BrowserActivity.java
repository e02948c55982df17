package com.dalretor.browser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dalretor.browser.adblock.AdBlockManager;
import com.dalretor.browser.adblock.AdBlocker;
import com.dalretor.browser.controller.Controller;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.UrlStrUtil;
import com.dalretor.browser.view.PhoneUi;

/**
 * The launcher activity and the target of http/https VIEW intents: it builds the Controller and
 * the PhoneUi and hands them its life cycle, keys, menu and results.
 */
public class BrowserActivity extends Activity {

    public static BrowserActivity INSTANCE;

    private Controller mController;
    private PhoneUi mUi;

    public static BrowserActivity getInstance() {
        return INSTANCE;
    }

    public Controller getController() {
        return mController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        INSTANCE = this;
        AdBlockManager.getInstance().init(getApplicationContext());
        AdBlocker.init(getApplicationContext());
        mController = new Controller(this);
        mUi = new PhoneUi(this, mController);
        mController.setUi(mUi);
        mUi.screenOrientationChange();
        mController.handleNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mController.handleNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
    }

    @Override
    protected void onPause() {
        mController.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mController.onDestroy();
        super.onDestroy();
    }

    /** The more menu's landscape entry takes effect when the menu closes and focus returns. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            mUi.screenOrientationChange();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUi.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        if (!mUi.onBackKey()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return mUi.onMenuKey();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return mUi.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** The link context menu of a long press on a page (Controller). */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mController.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return mController.onContextItemSelected(item) || super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        mController.onContextMenuClosed(menu);
    }

    /**
     * 5: a page picked in the bookmarks, history or offline lists (TabActivity); a history search
     * row hands back its words, which are searched as the title bar does; 6: a tile may have been
     * added (the add-tile screen's result code 6, or the bookmark form's save); 0x11: a settings
     * row that opens a URL (key and value are the URL).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra(TabActivity.EXTRA_OPEN_URL);
            if (url != null && UrlStrUtil.isSearch(url)) {
                url = BrowserSettings.getInstance().getSearchUrl(url);
            }
            if (url == null) {
                url = data.getStringExtra(TabActivity.EXTRA_OPENOUTLINE_URL);
            }
            if (url != null) {
                mController.loadUrl(url);
            }
        } else if (requestCode == 6 && resultCode != RESULT_CANCELED) {
            mUi.getHomePage().onUpdateGridPage();
        } else if (requestCode == SettingDetailActivity.ACTIVITY_CLICK && resultCode == RESULT_OK
                && data != null && data.getExtras() != null) {
            for (String key : data.getExtras().keySet()) {
                if (key.equals(data.getStringExtra(key))) {
                    mController.loadUrl(key);
                }
            }
        }
    }
}
