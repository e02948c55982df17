package com.dalretor.browser.controller;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.manager.PreferenceKeys;
import com.qk.search.browser.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The open tabs, which of them is current, and the settings every tab's WebViews get.
 */
public class TabControl {
    /** More tabs than this are refused (max_tabs_warning). */
    public static final int MAX_TABS = 16;
    /** Text zoom per font size index (font_size_values: small, normal, large). */
    private static final int[] TEXT_ZOOM = {85, 100, 125};

    private final Controller mController;
    private final List<Tab> mTabs = new ArrayList<Tab>();
    private int mCurrentTab = -1;

    public TabControl(Controller controller) {
        mController = controller;
    }

    /** A new tab at the end of the list, or null when MAX_TABS are open. */
    public Tab createNewTab(boolean privateBrowsing) {
        if (mTabs.size() >= MAX_TABS) {
            return null;
        }
        Tab tab = new Tab(mController, privateBrowsing);
        mTabs.add(tab);
        return tab;
    }

    /** Removes and destroys the tab; the current tab stays current (none if it was this one). */
    public void removeTab(Tab tab) {
        Tab current = getCurrentTab();
        if (mTabs.remove(tab)) {
            tab.destroy();
        }
        mCurrentTab = mTabs.indexOf(current);
    }

    public boolean setCurrentTab(Tab tab) {
        int index = mTabs.indexOf(tab);
        if (index < 0) {
            return false;
        }
        mCurrentTab = index;
        return true;
    }

    public Tab getCurrentTab() {
        return getTab(mCurrentTab);
    }

    public Tab getTab(int index) {
        if (index < 0 || index >= mTabs.size()) {
            return null;
        }
        return mTabs.get(index);
    }

    public int getTabPosition(Tab tab) {
        return mTabs.indexOf(tab);
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public List<Tab> getTabs() {
        return mTabs;
    }

    public WebView getCurrentWebView() {
        Tab tab = getCurrentTab();
        return tab == null ? null : tab.getWebView();
    }

    /** The current tab's WebView before the current one, null if none. */
    public WebView getPreWebView() {
        return getNeighbour(-1);
    }

    /** The current tab's WebView after the current one, null if none. */
    public WebView getForWebView() {
        return getNeighbour(1);
    }

    private WebView getNeighbour(int offset) {
        Tab tab = getCurrentTab();
        if (tab == null) {
            return null;
        }
        int index = tab.getCurrentWebViewIndex() + offset;
        List<WebView> list = tab.getWebViewList();
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public boolean isAboutBlankUrl(Tab tab) {
        return Constants.BLANK_URL.equals(tab.getUrl());
    }

    /** Applies the settings to every WebView of every tab. */
    public void changePreferences() {
        for (Tab tab : mTabs) {
            for (WebView webView : tab.getWebViewList()) {
                changePreferences(webView);
            }
        }
    }

    /**
     * The user agent label (user_agent_values) becomes its user agent string, the font size index
     * a text zoom; then images, cookies, form data and passwords.
     */
    void changePreferences(WebView webView) {
        BrowserSettings settings = BrowserSettings.getInstance();
        WebSettings ws = webView.getSettings();
        String[] labels = webView.getResources().getStringArray(R.array.user_agent_values);
        int userAgent = Arrays.asList(labels).indexOf(settings.getUserAgent());
        if (userAgent == 1) {
            ws.setUserAgentString(PreferenceKeys.USER_AGENT_DESKTOP);
        } else if (userAgent == 2) {
            ws.setUserAgentString(PreferenceKeys.USER_AGENT_IPHONE);
        } else {
            // "" gives the WebView's own user agent.
            ws.setUserAgentString(PreferenceKeys.USER_AGENT_DEFAULT);
        }
        ws.setTextZoom(TEXT_ZOOM[Integer.valueOf(settings.getFontSize())]);
        boolean images = settings.loadImages(webView);
        ws.setLoadsImagesAutomatically(images);
        ws.setBlockNetworkImage(!images);
        CookieManager.getInstance().setAcceptCookie(settings.acceptCookies());
        ws.setSaveFormData(settings.saveFormdata());
        ws.setSavePassword(settings.rememberPasswords());
    }
}
