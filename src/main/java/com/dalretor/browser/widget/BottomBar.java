/*
 * Inflates its layout into itself and routes the five buttons' clicks to PhoneUi or to the current
 * tab of TabControl. The tab is looked up again on each event, so the bar always acts on whichever
 * tab is current. changeTheme sets only the background colour of the inner bar.
 */
package com.dalretor.browser.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.view.PhoneUi;
import com.dalretor.browser.view.PopupWebListView;
import com.qk.search.browser.R;

/**
 * The bar under the page (layout bottom_bar): back, forward, home, the tab overview and the more
 * menu. A long press on back lists the tab's history.
 */
public class BottomBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    private final PhoneUi mPhoneUi;
    private final TabControl mTabControl;
    private final LinearLayout mBottomBar;
    private final RelativeLayout mBack;
    private final RelativeLayout mForward;
    private final RelativeLayout mHome;
    private final RelativeLayout mOverview;
    private final RelativeLayout mMore;

    public BottomBar(Context context, PhoneUi phoneUi, TabControl tabControl) {
        super(context, null);
        mPhoneUi = phoneUi;
        mTabControl = tabControl;
        // Inflating with this as the root makes the layout's views children of this bar, which is
        // why findViewById below finds them.
        LayoutInflater.from(context).inflate(R.layout.bottom_bar, this);
        mBottomBar = (LinearLayout) findViewById(R.id.bottombar);
        mBack = (RelativeLayout) findViewById(R.id.rl_back);
        mForward = (RelativeLayout) findViewById(R.id.rl_forward);
        mHome = (RelativeLayout) findViewById(R.id.rl_home);
        mOverview = (RelativeLayout) findViewById(R.id.rl_overview);
        mMore = (RelativeLayout) findViewById(R.id.rl_more);
        mBack.setOnClickListener(this);
        mBack.setOnLongClickListener(this);
        mForward.setOnClickListener(this);
        mHome.setOnClickListener(this);
        mOverview.setOnClickListener(this);
        mMore.setOnClickListener(this);
        // The starting theme comes from the night-mode setting; later changes arrive through
        // changeTheme.
        changeTheme(BrowserSettings.getInstance().nightMode() ? "moon" : "day");
    }

    @Override
    public void onClick(View v) {
        Tab tab = mTabControl.getCurrentTab();
        if (v == mBack) {
            // Back goes through PhoneUi's own back handling, not straight to the tab.
            mPhoneUi.onBackKey();
        } else if (v == mForward) {
            // From the home page, forward returns to the tab's page.
            if (mPhoneUi.isHomePage() && tab.getUrl() != null) {
                mPhoneUi.showWeb(true);
            } else if (tab.canGoForward()) {
                // Otherwise forward moves through the tab's history, and does nothing when there
                // is none.
                tab.goForward();
            }
        } else if (v == mHome) {
            mPhoneUi.showHomepage(true);
        } else if (v == mOverview) {
            mPhoneUi.showNaviScreen(null);
        } else if (v == mMore) {
            mPhoneUi.showMoreMenu();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the back button has a long-click listener, so v here is always that button, and the
        // popup is anchored to it.
        Tab tab = mTabControl.getCurrentTab();
        new PopupWebListView(getContext(), mTabControl, tab.getWebViewList(), tab).showPopView(v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void changeTheme(String theme) {
        // Any theme other than "moon" gets the primary colour.
        mBottomBar.setBackgroundColor(getResources().getColor("moon".equals(theme)
                ? R.color.theme_night_mode_color_title : R.color.color_primary));
    }
}
