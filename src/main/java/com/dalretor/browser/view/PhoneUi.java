/*
 * Builds the browser screen from its layout, inserts the title bar, the tab page holder
 * (SlideView), the home page and the two bottom bars, and then answers the Controller's UI
 * callbacks. The int mUiState chooses what back does and which of home page and page is visible:
 * showHomepage sets 1, showWeb sets 2 and TitleBarOnEdit sets 3, and showWeb coming from 3 also
 * returns the home page to its news state. A tab is shown only once its view container is moved
 * into SlideView, while full-screen video, the reading view and sub windows are added over the
 * content in their own containers. Many of the UI callbacks are empty or return fixed values.
 */
package com.dalretor.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalretor.browser.activity.NaviScreenActivity;
import com.dalretor.browser.components.Tab;
import com.dalretor.browser.controller.Controller;
import com.dalretor.browser.controller.TabControl;
import com.dalretor.browser.controller.UI;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.Configure;
import com.dalretor.browser.nightmode.ThemeController;
import com.dalretor.browser.nightmode.ThemeListener;
import com.dalretor.browser.widget.AdBottomBar;
import com.dalretor.browser.widget.BottomBar;
import com.dalretor.browser.widget.HomePage;
import com.dalretor.browser.widget.TitleBar;
import com.qk.search.browser.R;

import java.util.List;

/**
 * The main screen (layout browser_screen): the title bar, the home page or the current tab's
 * page, and the bottom bar. Its state is 1 on the home page, 2 on a web page, 3 while the page's
 * URL is edited in the title bar.
 */
public class PhoneUi implements UI, ThemeListener {

    private final Activity mActivity;
    private final Controller mUiController;
    private final TabControl mTabControl;
    private final FrameLayout mContentView;
    private final FrameLayout mFullscreenContainer;
    private final TitleBar mTitleBar;
    private final SlideView mSlideView;
    private final HomePage mHomePage;
    private final BottomBar mBottomBar;
    private final AdBottomBar mAdBottomBar;
    /**
     * Starts at 1, the home page state; only showHomepage, showWeb and TitleBarOnEdit change it.
     */
    private int mUiState = 1;
    private View mCustomView;
    /**
     * Kept while a full-screen video is up so onHideCustomView can tell the WebView the view is
     * gone and restore the orientation saved in mOriginalOrientation.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;
    private View mVideoProgressView;
    /**
     * Non-null only while the reading view is on screen; back removes it and clears this field.
     */
    private ReadingView mReadingView;

    public PhoneUi(Activity activity, Controller controller) {
        mActivity = activity;
        mUiController = controller;
        mTabControl = controller.getTabControl();
        // setContentView must run before the findViewById calls below, which would otherwise find
        // nothing.
        activity.setContentView(R.layout.browser_screen);
        mContentView = (FrameLayout) activity.findViewById(R.id.main_content);
        mFullscreenContainer = (FrameLayout) activity.findViewById(R.id.browser_fullscreen_content);
        LinearLayout main = (LinearLayout) activity.findViewById(R.id.main);
        FrameLayout pageContent = (FrameLayout) activity.findViewById(R.id.home_page_content);

        mTitleBar = new TitleBar(activity, controller, this, mContentView);
        mTitleBar.setStyle(BrowserSettings.getInstance().getIncognito());
        // Index 0 puts the title bar above the page content in main; the bottom bars are appended
        // after it.
        main.addView(mTitleBar, 0);
        mSlideView = new SlideView(activity, this, mTabControl);
        pageContent.addView(mSlideView);
        mHomePage = createHomepage();
        // Added after SlideView, so in this FrameLayout the home page draws on top of the page
        // holder.
        pageContent.addView(mHomePage);
        mBottomBar = new BottomBar(activity, this, mTabControl);
        main.addView(mBottomBar);
        mAdBottomBar = new AdBottomBar(activity, controller, this, mTabControl, mContentView);
        // Starts hidden; openAdSelect and showBottomBar swap it with the normal bottom bar.
        mAdBottomBar.setVisibility(View.GONE);
        main.addView(mAdBottomBar);
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public HomePage createHomepage() {
        return new HomePage(mActivity);
    }

    @Override
    public int getUiState() {
        return mUiState;
    }

    @Override
    public boolean isHomePage() {
        return mUiState == 1;
    }

    @Override
    public boolean isWebShowing() {
        return mUiState == 2;
    }

    /**
     * Shows the home page over the tab. With show true it also returns to its news view with an
     * empty search field; false keeps the field's text (an edit that leaves the page goes on).
     */
    @Override
    public void showHomepage(boolean show) {
        mUiState = 1;
        // SlideView is hidden rather than the tab detached, so the page keeps its state and
        // showWeb can show it again.
        mSlideView.setVisibility(View.GONE);
        mHomePage.setVisibility(View.VISIBLE);
        mTitleBar.onHome(null);
        if (show) {
            mTitleBar.clearEditText();
            mHomePage.toHomeNews();
        }
    }

    /** Shows the current tab's page (show true) or hides it. */
    @Override
    public void showWeb(boolean show) {
        // show false only hides the page holder; the state and the home page are left as they
        // were.
        if (!show) {
            mSlideView.setVisibility(View.GONE);
            return;
        }
        // Leaving URL edit undoes the STATE_EDIT_URL that TitleBarOnEdit set on the home page.
        if (mUiState == 3) {
            mHomePage.setHomeState(HomePage.STATE_NEWS);
        }
        mUiState = 2;
        mHomePage.setVisibility(View.GONE);
        mSlideView.setVisibility(View.VISIBLE);
        mTitleBar.onWeb();
        // The title bar is refreshed from the current tab so it shows that page's data again after
        // the home page or an edit.
        mTitleBar.onTabDataChanged(mTabControl.getCurrentTab());
    }

    /** The title of a web page was tapped: its URL goes into the field for editing. */
    public void TitleBarOnEdit() {
        mUiState = 3;
        mHomePage.setHomeState(HomePage.STATE_EDIT_URL);
        // Precondition: a current tab exists, since its URL is read without a check.
        mTitleBar.onEdit(mTabControl.getCurrentTab().getUrl());
    }

    @Override
    public void editUrl(boolean forceIME, boolean scrollTop) {
        // Both flags are ignored; editing always goes through TitleBarOnEdit.
        TitleBarOnEdit();
    }

    @Override
    public void showNaviScreen(Bundle data) {
        Intent intent = new Intent(mActivity, NaviScreenActivity.class);
        if (data != null) {
            intent.putExtras(data);
        }
        mActivity.startActivity(intent);
    }

    @Override
    public void showActiveTabsPage() {
        showNaviScreen(null);
    }

    @Override
    public void removeActiveTabsPage() {
    }

    @Override
    public void showMoreMenu() {
        // A new popup is built on each call, anchored to the title bar and told whether the home
        // page is showing.
        new PopMenuView(mActivity, mTabControl, isHomePage()).showPopView(mTitleBar);
    }

    @Override
    public boolean onMenuKey() {
        showMoreMenu();
        return true;
    }

    @Override
    public void showReadingView() {
        mReadingView = new ReadingView(mActivity);
        mReadingView.display(mUiController.getActicle());
        mContentView.addView(mReadingView);
    }

    @Override
    public void showReadingButton(Boolean show) {
        mTitleBar.setReadViewVisible(show);
    }

    /** Back leaves a full-screen video, the reading view, the URL edit, then the page's history. */
    @Override
    public boolean onBackKey() {
        // Each earlier layer takes the key and returns true, so one press closes only the topmost
        // thing.
        if (isCustomViewShowing()) {
            onHideCustomView();
            return true;
        }
        if (mReadingView != null) {
            mContentView.removeView(mReadingView);
            mReadingView = null;
            return true;
        }
        Tab tab = mTabControl.getCurrentTab();
        if (mUiState == 3) {
            showWeb(true);
            return true;
        }
        if (mUiState == 2) {
            // With no history left, back goes to the home page with showHomepage(false), which
            // keeps the title field's text.
            if (tab.canGoBack()) {
                tab.goBack();
            } else {
                showHomepage(false);
            }
            return true;
        }
        // On the home page, back first returns from any other home state to news; only a home page
        // already on news returns false, leaving back to the caller.
        if (mHomePage.getHomeState() != HomePage.STATE_NEWS) {
            mHomePage.toHomeNews();
            return true;
        }
        return false;
    }

    @Override
    public boolean dispatchKey(int code, KeyEvent event) {
        return false;
    }

    // Tabs.

    @Override
    public void addTab(Tab tab) {
        updateTitleCount();
    }

    @Override
    public void removeTab(Tab tab) {
        updateTitleCount();
    }

    @Override
    public void setActiveTab(Tab tab) {
        // Clearing SlideView first leaves only the new tab's container in it.
        mSlideView.removeAllViews();
        attachTab(tab);
        updateTitleCount();
        // A tab with no URL has no page to show, so the home page comes up with an empty field;
        // otherwise its page is shown.
        if (tab.getUrl() == null) {
            mTitleBar.clearEditText();
            showHomepage(false);
        } else {
            showWeb(true);
        }
    }

    @Override
    public void attachTab(Tab tab) {
        View container = tab.getViewContainer();
        // A view can have only one parent and addView throws IllegalStateException otherwise, so
        // the container is taken from any old parent first.
        if (container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        mSlideView.addView(container);
    }

    @Override
    public void detachTab(Tab tab) {
        mSlideView.removeView(tab.getViewContainer());
    }

    @Override
    public void updateTitleCount() {
        mTitleBar.setTabCount(String.valueOf(mTabControl.getTabCount()));
    }

    @Override
    public void updateTabs(List<Tab> tabs) {
        updateTitleCount();
    }

    @Override
    public void tabCountAnim() {
        mTitleBar.tabCountAnim();
    }

    @Override
    public void ceateTabOnHome() {
        mUiController.openTabToHomePage();
    }

    @Override
    public void showMaxTabsWarning() {
        Toast.makeText(mActivity, R.string.max_tabs_warning, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean needsRestoreAllTabs() {
        return false;
    }

    @Override
    public boolean shouldCaptureThumbnails() {
        return false;
    }

    // Page events.

    @Override
    public void onProgressChanged(Tab tab) {
        // Progress from a tab that is not current is ignored, so the bar follows only the visible
        // page.
        if (tab == mTabControl.getCurrentTab()) {
            mTitleBar.setProgress(tab.getLoadProgress());
        }
    }

    @Override
    public void onPageStopped(Tab tab) {
        if (tab == mTabControl.getCurrentTab()) {
            // Sets the bar to 100 when loading stops, even if the last reported progress was
            // lower.
            mTitleBar.setProgress(100);
        }
        onTabDataChanged(tab);
    }

    @Override
    public void onTabDataChanged(Tab tab) {
        if (tab == mTabControl.getCurrentTab()) {
            mTitleBar.onTabDataChanged(tab);
        }
    }

    @Override
    public boolean isLoading() {
        Tab tab = mTabControl.getCurrentTab();
        // With no current tab nothing counts as loading.
        return tab != null && tab.inPageLoad();
    }

    @Override
    public void onSetWebView(Tab tab, WebView view) {
    }

    @Override
    public void bookmarkedStatusHasChanged(Tab tab) {
    }

    @Override
    public void setShouldShowErrorConsole(Tab tab, boolean flag) {
    }

    // Full-screen video.

    @Override
    public void showCustomView(View view, int requestedOrientation,
                               WebChromeClient.CustomViewCallback callback) {
        // Only one full-screen view at a time: a second request is refused by telling its own
        // callback the view is hidden, and the first stays in place.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        // The current orientation is saved before the video's orientation is applied so
        // onHideCustomView can put it back.
        mOriginalOrientation = mActivity.getRequestedOrientation();
        mFullscreenContainer.addView(view);
        mFullscreenContainer.setVisibility(View.VISIBLE);
        setFullscreen(true);
        mActivity.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onHideCustomView() {
        // Returns early when no video is showing, so a second call does nothing.
        if (mCustomView == null) {
            return;
        }
        mFullscreenContainer.removeView(mCustomView);
        mFullscreenContainer.setVisibility(View.GONE);
        mCustomView = null;
        setFullscreen(false);
        // The WebView is told only after the view is removed and full screen is cleared.
        mCustomViewCallback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    @Override
    public boolean isCustomViewShowing() {
        return mCustomView != null;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.default_video_poster);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated on the first request and reused for every later video.
        if (mVideoProgressView == null) {
            mVideoProgressView = LayoutInflater.from(mActivity).inflate(R.layout.video_loading_progress, null);
        }
        return mVideoProgressView;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void fullScreen() {
        setFullscreen(true);
    }

    // Sub windows.

    @Override
    public void createSubWindow(Tab subTab, WebView view) {
        // The sub window's WebView is wrapped in a new FrameLayout and laid over the main content.
        FrameLayout subWindow = new FrameLayout(mActivity);
        subWindow.addView(view);
        attachSubWindow(subWindow);
    }

    @Override
    public void attachSubWindow(View sub) {
        mContentView.addView(sub);
    }

    @Override
    public void removeSubWindow(View view) {
        mContentView.removeView(view);
    }

    // Bars.

    @Override
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    public BottomBar getBottomBar() {
        return mBottomBar;
    }

    @Override
    public AdBottomBar getAdBottomBar() {
        return mAdBottomBar;
    }

    @Override
    public HomePage getHomePage() {
        return mHomePage;
    }

    /** Ad marking: taps on the page select elements (SlideView) until commit or cancel. */
    @Override
    public void openAdSelect() {
        // Sets the commit flag and injects the marking script into the current tab before the bars
        // are swapped; showBottomBar swaps them back.
        Configure.setCommitTrue(mActivity, true);
        mTabControl.getCurrentTab().injectJS(R.raw.exec_mark_ad);
        mBottomBar.setVisibility(View.GONE);
        mAdBottomBar.setVisibility(View.VISIBLE);
    }

    public void showBottomBar() {
        mAdBottomBar.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.VISIBLE);
    }

    // Theme and orientation.

    @Override
    public void onThemeChange(String mode) {
        changeTheme(mode);
    }

    @Override
    public void changeTheme(String theme) {
        // The theme goes to the title bar, the home page and the bottom bar.
        mTitleBar.changeTheme(theme);
        mHomePage.changeTheme(theme);
        mBottomBar.changeTheme(theme);
    }

    /** Forced landscape (more menu) wins; else the auto-rotate setting lets the sensor turn it. */
    @Override
    public void screenOrientationChange() {
        // While a full-screen video is up its orientation is kept; onHideCustomView restores the
        // saved one.
        if (isCustomViewShowing()) {
            return;
        }
        if (Configure.getForcedHorizontal(mActivity, false)) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (BrowserSettings.getInstance().allowScreenRotate()) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration update) {
    }

    @Override
    public boolean blockFocusAnimations() {
        return false;
    }

    @Override
    public void setHomeContent(String google, String google2) {
    }

    // Life cycle.

    @Override
    public void onResume() {
        mTitleBar.onResume();
        // Orientation settings are applied again on each resume, so a change made in the more menu
        // or settings takes effect on return.
        screenOrientationChange();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Removes this screen from the theme listeners so theme changes no longer reach it after
        // destruction.
        ThemeController.getInstance().removeModeChangeListener(this);
    }

    // Menus.

    @Override
    public void onOptionsMenuOpened() {
    }

    @Override
    public void onExtendedMenuOpened() {
    }

    @Override
    public void onOptionsMenuClosed(boolean inLoad) {
    }

    @Override
    public void onExtendedMenuClosed(boolean inLoad) {
    }

    @Override
    public void onContextMenuCreated(Menu menu) {
    }

    @Override
    public void onContextMenuClosed(Menu menu, boolean inLoad) {
    }

    @Override
    public void updateMenuState(Tab tab, Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
    }

    @Override
    public void onActionModeFinished(boolean inLoad) {
    }
}
