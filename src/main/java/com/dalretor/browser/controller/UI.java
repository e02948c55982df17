/*
 * Declares the screen-side contract that controller code calls to drive the browser window:
 * forwarding activity life cycle and configuration changes, exposing the title, bottom and ad
 * bars, adding, removing, attaching and activating tabs, reacting to menus and action modes,
 * showing custom views and sub windows, and switching between the home page and web content.
 * Implementations own the views, and callers reach them only through these methods;
 * TextEditControl, for instance, takes the search field from getTitleBar and reads getUiState when
 * toggling the edit button.
 */
package com.dalretor.browser.controller;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalretor.browser.components.Tab;
import com.dalretor.browser.widget.AdBottomBar;
import com.dalretor.browser.widget.BottomBar;
import com.dalretor.browser.widget.HomePage;
import com.dalretor.browser.widget.TitleBar;

import java.util.List;

public interface UI {

    /**
     * Activity life cycle callbacks
     */
    public void onResume();
    public void onPause();
    public void onDestroy();
    void tabCountAnim();
    
    
    HomePage createHomepage();

    
    public void fullScreen();
    // user pressed a key combination, return true if consumed
    public boolean dispatchKey(int code, KeyEvent event);

    public BottomBar getBottomBar();
    public TitleBar getTitleBar();
    public AdBottomBar getAdBottomBar();
    public void openAdSelect();
    
    public boolean needsRestoreAllTabs();
    public void addTab(Tab tab);
    public void removeTab(Tab tab);
    public boolean shouldCaptureThumbnails();
    
    void removeActiveTabsPage();

    /**
     * Menu callbacks
     */
    void onOptionsMenuOpened();
    void onExtendedMenuOpened();
    void onOptionsMenuClosed(boolean inLoad);
    void onExtendedMenuClosed(boolean inLoad);
    void onContextMenuCreated(Menu menu);
    void onContextMenuClosed(Menu menu, boolean inLoad);
    void updateMenuState(Tab tab, Menu menu);

	// called when a tab is activated
    public void setActiveTab(Tab tab);
    public void attachTab(Tab tab);
    public void detachTab(Tab tab);
    public Bitmap getDefaultVideoPoster();
    /**
     * The WebChromeClient callback is passed along with the view so the implementation can notify
     * WebView when the view is dismissed; onHideCustomView and isCustomViewShowing cover the rest
     * of that view's life.
     */
    public void showCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);
    public void onHideCustomView();
    public boolean isCustomViewShowing();
	void showMaxTabsWarning();
	boolean isLoading();
	public void onProgressChanged(Tab tab);
	public void onPageStopped(Tab tab);
	public void onTabDataChanged(Tab tab);
	
	void setShouldShowErrorConsole(Tab tab, boolean flag);

	/**
	 * TextEditControl passes this value to TitleBar.showEditButton together with the visibility
	 * flag.
	 */
	public int getUiState();
	public void showNaviScreen(Bundle data);
	public void changeTheme(String theme);
	public View getVideoLoadingProgressView();
	public void onConfigurationChanged(Configuration update);
	public void setHomeContent(String google, String google2);
	public void setFullscreen(boolean fullscreen);
	public void ceateTabOnHome();
	public boolean blockFocusAnimations();
	public void screenOrientationChange();
	public boolean onBackKey();
	boolean isHomePage();
	public HomePage getHomePage();
	/**
	 * TextEditControl calls this with false when the field's text changes in edit-URL state.
	 */
	public void showHomepage(boolean show);
	public void showWeb(boolean show);
	/**
	 * Sub windows are created from a tab and its WebView, but removeSubWindow and attachSubWindow
	 * work on plain views.
	 */
	public void createSubWindow(Tab subTab,WebView view);
	public void removeSubWindow(View view);
	
	
	void showActiveTabsPage();
	public void showMoreMenu();
	void editUrl(boolean forceIME, boolean scrollTop);
	public void attachSubWindow(View sub);
	public void bookmarkedStatusHasChanged(Tab tab);
	
	public void onActionModeStarted(ActionMode mode);
	public boolean onMenuKey();
	public boolean onOptionsItemSelected(MenuItem item);
	boolean onPrepareOptionsMenu(Menu menu);
	public void onSetWebView(Tab tab, WebView view);
	public boolean isWebShowing();
	public void onActionModeFinished(boolean inLoad);
	public void updateTitleCount();
	public void showReadingButton(Boolean show);
	public void updateTabs(List<Tab> tabs);
	public void showReadingView();
}
