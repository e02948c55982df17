/*
 * Declares what screen-side code may ask of the browser controller: the activity, UI, tab control,
 * title bar, current tab and web views, plus opening, switching and closing tabs, loading URLs,
 * sharing, URL editing and preference changes.
 */
package com.dalretor.browser.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.reading.Article;
import com.dalretor.browser.widget.TitleBar;

import java.util.List;

public interface UiController {
    UI getUi();
    Activity getActivity();
    TabControl getTabControl();
    TitleBar getTitleBar();
    Tab getCurrentTab();
    WebView getCurrentWebView();
    WebView getCurrentTopWebView();
    
    void removeSubWindow(Tab subTab);
    void attachSubWindow(Tab subTab);
    public void closeTab(Tab tab);
    void closeCurrentTab();
    void closeOtherTabs();
    public void setActiveTab(Tab tab);
    public boolean switchToTab(Tab tab);
    public void onPreferencesChange();
    void hideCustomView();
    boolean isInCustomActionMode();
    void handleNewIntent(Intent intent);
    List<Tab> getTabs();
    void openTabToHomePage();
    Tab openIncognitoTab();
    /**
     * Returns the opened Tab; the flags choose private browsing, whether it becomes active, and
     * whether the current tab is reused.
     */
    Tab openTab(String url, boolean privateBrowsing, boolean setActive, boolean useCurrent);
    void shareCurrentPage();
    void showPageInfo();
    void stopLoading();
    void editUrl();
	BrowserSettings getSettings();
	void loadUrl(Tab tab, String loadurl);
	boolean shouldShowErrorConsole();
	void shareLink(String shareLink);
	void loadUrl(String loadurl);
	boolean onOptionsItemSelected(MenuItem item);
	
	void loadHomeUrl(String url);
	Article getActicle();
    
}
