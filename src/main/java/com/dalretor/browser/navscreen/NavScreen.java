/*
 * Shows every tab in a list and keeps it in step with TabControl: the adapter reads the tab count
 * and tabs by position, so row i is always tab i. Each action on the screen goes through
 * Controller, and tapping a tab or opening a new one also finishes the hosting activity.
 */
package com.dalretor.browser.navscreen;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.Controller;
import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.controller.UI;
import com.dalretor.browser.manager.BrowserSettings;
import com.qk.search.browser.R;

/**
 * The tab overview NaviScreenActivity shows (layout nav_screen): one row per tab; a tap switches
 * to it, its close button closes it, and the new-tab button opens one on the home page.
 */
public class NavScreen {

    private final Activity mActivity;
    private final TabControl mTabControl;
    private final Controller mController;
    private final View mNaviScreen;
    /**
     * A single adapter for the screen's life; it keeps no tab list of its own, so it stays current
     * only when notified after a change.
     */
    private final TabAdapter mAdapter = new TabAdapter();

    public NavScreen(Activity activity, TabControl tabControl, UI ui, Controller controller) {
        mActivity = activity;
        mTabControl = tabControl;
        mController = controller;
        // Inflated with no parent because the caller takes the view from getNaviScreen and
        // attaches it.
        mNaviScreen = LayoutInflater.from(activity).inflate(R.layout.nav_screen, null);
        // Night mode is read once here, so a mode change while the screen is open does not
        // recolour it.
        if (BrowserSettings.getInstance().nightMode()) {
            mNaviScreen.findViewById(R.id.nav_screen_layout).setBackgroundColor(
                    activity.getResources().getColor(R.color.theme_night_mode_color));
        }
        ListView tabList = (ListView) mNaviScreen.findViewById(R.id.tab_list);
        tabList.setAdapter(mAdapter);
        tabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions map straight to tab indexes, because getCount and getItem both
                // ask TabControl.
                mController.switchToTab(mTabControl.getTab(position));
                // Finishing hands the screen back to the browser, which now shows the chosen tab.
                mActivity.finish();
            }
        });
        mNaviScreen.findViewById(R.id.btn_newtab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openTab warns when the tab limit is reached.
                if (mController.openTab(null, false, true, false) != null) {
                    // A null result means no tab was opened, so the screen stays open and the list
                    // is unchanged.
                    mActivity.finish();
                }
            }
        });
    }

    public View getNaviScreen() {
        return mNaviScreen;
    }

    private class TabAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mTabControl.getTabCount();
        }

        @Override
        public Object getItem(int position) {
            return mTabControl.getTab(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an id changes when an earlier tab closes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so everything set below must be set again for each position.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.nav_tab_view, parent, false);
            }
            final Tab tab = mTabControl.getTab(position);
            TextView title = (TextView) convertView.findViewById(R.id.tab_view);
            // A tab without a page shows the home page.
            String text = TextUtils.isEmpty(tab.getTitle()) ? tab.getUrl() : tab.getTitle();
            // The label falls back from title to url, then to the new-tab string. For example, a
            // title of "" and a url of "" shows new_tab.
            title.setText(TextUtils.isEmpty(text) ? mActivity.getString(R.string.new_tab) : text);
            // The selected state marks the current tab; it must be reset here because a recycled
            // row may carry the flag from another tab.
            title.setSelected(tab == mTabControl.getCurrentTab());
            ImageView close = (ImageView) convertView.findViewById(R.id.closetab);
            // A fresh listener each time binds the close button to this row's tab, not to the tab
            // the recycled view last showed.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.closeTab(tab);
                    // Closing removes a tab from TabControl, and notifying makes the list read the
                    // new count and positions again.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }
}
