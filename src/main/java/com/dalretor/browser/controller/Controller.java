/*
 * Sits between BrowserActivity, the tabs and PhoneUi. The activity's life cycle, intents, menus
 * and context menus come in here, each Tab reports its page events here, and most results go out
 * to PhoneUi. TabControl owns the tab list and the current tab; Controller changes it first and
 * then tells the UI, so both agree on which tab is current. setUi must run after the constructor
 * and before any other call, because mUi, mHomePage and mTextEditControl stay null until then;
 * setUi ends by opening the first tab. mSearch_map and mContextExtra are the only state kept here
 * besides those references.
 */
package com.dalretor.browser.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.dalretor.browser.components.ReadingWebView;
import com.dalretor.browser.components.SearchWebView;
import com.dalretor.browser.components.Tab;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.manager.PreferenceKeys;
import com.dalretor.browser.message.RequestManager;
import com.dalretor.browser.nightmode.ThemeController;
import com.dalretor.browser.providers.BookmarksDbOperate;
import com.dalretor.browser.providers.HistoryRecordDbOperate;
import com.dalretor.browser.reading.Article;
import com.dalretor.browser.utilitys.AppUtility;
import com.dalretor.browser.utilitys.ClipboardUtil;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.view.PhoneUi;
import com.dalretor.browser.widget.DialogWidget;
import com.dalretor.browser.widget.HomePage;
import com.dalretor.browser.widget.TitleBar;
import com.qk.search.browser.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the browser for BrowserActivity: opens, switches and closes tabs, loads what the title
 * bar and the home page ask for, keeps the history, and answers the home and search requests.
 */
public class Controller implements UiController, WebViewFactory, RequestManager.RequestListener,
        SearchWebView.WebViewController, ReadingWebView.WebViewController, HomePage.ClickHomeGrid {

    private final Activity mActivity;
    /**
     * Owns the tabs and which one is current; every tab lookup below goes through it.
     */
    private final TabControl mTabControl;
    private PhoneUi mUi;
    private HomePage mHomePage;
    private TextEditControl mTextEditControl;
    // Search responses by the key searched, so a key typed again is answered at once.
    private final Map<String, String> mSearch_map = new HashMap<String, String>();
    // What the link context menu was opened on: the link, image, number, address or place.
    private String mContextExtra;

    /**
     * Builds only the tab store. Everything that needs the screen waits for setUi.
     */
    public Controller(Activity activity) {
        mActivity = activity;
        mTabControl = new TabControl(this);
    }

    /**
     * Joins the controller to the screen: the search field's control, the home page's callbacks
     * and the theme listener; then loads the home page's data and opens the first tab.
     */
    public void setUi(PhoneUi ui) {
        mUi = ui;
        mHomePage = ui.getHomePage();
        // Made here rather than in the constructor because it needs the PhoneUi and its HomePage.
        mTextEditControl = new TextEditControl(this, mActivity);
        mTextEditControl.setPhoneUi(ui);
        mTextEditControl.setmHomePage(mHomePage);
        mHomePage.setClickHomeGrid(this);
        mHomePage.getSearchWebView().setWebViewController(this);
        ui.getTitleBar().setHomePage(mHomePage);
        ThemeController.getInstance().addModeChangeListener(ui);

        // Trims the stored history to the size chosen in settings before anything is shown. The
        // setting is read as a string and is null if it was never saved.
        HistoryRecordDbOperate.getInstance(mActivity).truncateHistory(
                PreferenceManager.getDefaultSharedPreferences(mActivity)
                        .getString(PreferenceKeys.PREFERENCES_BROWSER_HISTORY_SIZE, null));
        mHomePage.reset();
        // This controller is the listener, so the answer arrives in onHomeMsgResponse and fills
        // the home page.
        RequestManager.getInstance(mActivity).getHomeData(this);
        // Opens a new, active tab with no URL loaded, so the home page is what shows first.
        openTabToHomePage();
    }

    /**
     * Returns the live map, not a copy, so callers see answers as they are added.
     */
    public Map<String, String> getSearch_map() {
        return mSearch_map;
    }

    @Override
    public void onHomeMsgResponse(Object response) {
        mHomePage.setHomeData((String) response);
    }

    @Override
    public void onSearchResponse(Object response) {
        // The key is read when the answer arrives, from whatever TextEditControl holds at that
        // moment, and a repeated key replaces the older answer.
        mSearch_map.put(mTextEditControl.getSearchKey(), (String) response);
        mHomePage.setSearchData((String) response);
        // Ends the title bar's loading state that the search started.
        mUi.getTitleBar().startLoading(false);
    }

    // Links in the home page, and a tile, news or hot word tapped: leave home and load.
    @Override
    public void onLoadHomeUrl(String loadUrl) {
        loadHomeUrl(loadUrl);
    }

    @Override
    public void loadHomeGridUrl(String url) {
        loadHomeUrl(url);
    }

    @Override
    public void onHomePageFinished(WebView webview, String url) {
        LogUtil.d("Controller->onHomePageFinished url=" + url);
        // The page's suggestion links search the engine chosen in settings.
        mHomePage.changeEngine(BrowserSettings.getInstance().getSearchEngineSite());
    }

    @Override
    public void loadHomeUrl(String url) {
        loadUrl(getCurrentTab(), url);
    }

    @Override
    public void loadUrl(String loadurl) {
        loadUrl(getCurrentTab(), loadurl);
    }

    @Override
    public void loadUrl(Tab tab, String loadurl) {
        // Only the current tab switches the screen from home to web. A background tab, such as one
        // opened with setActive false, loads without taking over the view.
        tab.loadUrl(loadurl);
        if (tab == getCurrentTab()) {
            mUi.showWeb(true);
        }
    }

    /** A VIEW intent's URL loads in the current tab. */
    @Override
    public void handleNewIntent(Intent intent) {
        // Other actions are ignored. The launcher intent passed in from onCreate is not a VIEW, so
        // it loads nothing.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            loadUrl(intent.getDataString());
        }
    }

    // Page events from the tabs.

    public void onPageStarted(Tab tab, WebView view, String url) {
        mUi.onProgressChanged(tab);
        mUi.onTabDataChanged(tab);
    }

    /**
     * A finished page is recorded in the history, except in incognito mode, with the icon it
     * reported while loading (onFavicon found no row for it then).
     */
    public void onPageFinished(Tab tab, WebView view, String url) {
        // A blank page, an empty URL and incognito mode all leave no history row. A page with no
        // title is stored under its URL.
        if (!BrowserSettings.getInstance().getIncognito() && !TextUtils.isEmpty(url)
                && !mTabControl.isAboutBlankUrl(tab)) {
            String title = tab.getTitle();
            HistoryRecordDbOperate history = HistoryRecordDbOperate.getInstance(mActivity);
            history.addHistoryRecord(TextUtils.isEmpty(title) ? url : title, url);
            if (tab.getFavicon() != null) {
                // The finished URL is passed both as the page URL and as its original URL.
                history.updateFavicon(url, url, tab.getFavicon());
            }
        }
        mUi.onPageStopped(tab);
    }

    public void onReceivedTitle(Tab tab, WebView view, String title) {
        mUi.onTabDataChanged(tab);
    }

    public void onFavicon(Tab tab, WebView view, Bitmap icon) {
        String url = view.getUrl();
        // A page with no original URL (a load that was not redirected) uses its current URL for
        // both.
        String originalUrl = view.getOriginalUrl() == null ? url : view.getOriginalUrl();
        // Without a URL there is no row to update, so nothing is written.
        if (url == null) {
            return;
        }
        // History is skipped in incognito mode, but a bookmark's icon is updated in either mode.
        if (!BrowserSettings.getInstance().getIncognito()) {
            HistoryRecordDbOperate.getInstance(mActivity).updateFavicon(url, originalUrl, icon);
        }
        BookmarksDbOperate.getInstance(mActivity).updateBookmarkFavicon(url, originalUrl, icon);
    }

    public void onTabDataChanged(Tab tab) {
        mUi.onTabDataChanged(tab);
    }

    // Tabs.

    @Override
    public Tab openTab(String url, boolean privateBrowsing, boolean setActive, boolean useCurrent) {
        // With useCurrent the URL goes into the current tab. If there is no current tab, or
        // useCurrent is false, a new tab is made.
        Tab tab = useCurrent ? getCurrentTab() : null;
        if (tab == null) {
            tab = mTabControl.createNewTab(privateBrowsing);
            // A null tab from TabControl means no more tabs can be opened. The caller then gets
            // null, so every caller of openTab must allow for it.
            if (tab == null) {
                mUi.showMaxTabsWarning();
                return null;
            }
            mUi.addTab(tab);
        }
        // Activating before loading matters: loadUrl then sees this tab as current and shows the
        // web view. For example, openTab(url, false, true, false) creates a tab, makes it current
        // and loads url on screen.
        if (setActive) {
            setActiveTab(tab);
        }
        if (url != null) {
            loadUrl(tab, url);
        }
        return tab;
    }

    @Override
    public void openTabToHomePage() {
        openTab(null, false, true, false);
    }

    @Override
    public Tab openIncognitoTab() {
        return openTab(null, true, true, false);
    }

    @Override
    public void setActiveTab(Tab tab) {
        // TabControl is updated before the UI, so the UI reads the new current tab.
        mTabControl.setCurrentTab(tab);
        mUi.setActiveTab(tab);
    }

    @Override
    public boolean switchToTab(Tab tab) {
        // Reselecting the current tab does nothing. The result is true in every case.
        if (tab != getCurrentTab()) {
            setActiveTab(tab);
        }
        return true;
    }

    /** Closing the current tab makes its neighbour current; closing the last opens a new one. */
    @Override
    public void closeTab(Tab tab) {
        if (tab == getCurrentTab()) {
            // The neighbour on the right is tried first, then the one on the left. With tabs A, B
            // and C, closing B shows C, and closing C shows B. Closing the only tab finds neither,
            // so no tab is activated here.
            int position = mTabControl.getTabPosition(tab);
            Tab next = mTabControl.getTab(position + 1);
            if (next == null) {
                next = mTabControl.getTab(position - 1);
            }
            if (next != null) {
                setActiveTab(next);
            }
        }
        // The tab's view leaves the screen before it leaves TabControl and the UI's tab list.
        mUi.detachTab(tab);
        mTabControl.removeTab(tab);
        mUi.removeTab(tab);
        // The browser never stays without a tab: closing the last one opens a fresh home tab.
        if (mTabControl.getTabCount() == 0) {
            openTabToHomePage();
        }
    }

    @Override
    public void closeCurrentTab() {
        closeTab(getCurrentTab());
    }

    @Override
    public void closeOtherTabs() {
        Tab current = getCurrentTab();
        // Iterates over a copy because closeTab removes tabs from the list TabControl returns.
        for (Tab tab : new ArrayList<Tab>(mTabControl.getTabs())) {
            if (tab != current) {
                closeTab(tab);
            }
        }
    }

    @Override
    public List<Tab> getTabs() {
        return mTabControl.getTabs();
    }

    @Override
    public void attachSubWindow(Tab subTab) {
        mUi.attachSubWindow(subTab.getViewContainer());
    }

    @Override
    public void removeSubWindow(Tab subTab) {
        mUi.removeSubWindow(subTab.getViewContainer());
    }

    // WebViewFactory: the tabs' WebViews get the set-up of the home page's SearchWebView.

    @Override
    public WebView createWebView(boolean privateBrowsing) {
        // Each new WebView gets the current preferences from TabControl. Registering it for the
        // context menu sends a long press on it to onCreateContextMenu.
        WebView webView = new SearchWebView(mActivity, null);
        mTabControl.changePreferences(webView);
        mActivity.registerForContextMenu(webView);
        return webView;
    }

    @Override
    public WebView createSubWebView(boolean privateBrowsing) {
        // Windows a page opens are built the same way as a tab's first WebView.
        return createWebView(privateBrowsing);
    }

    @Override
    public WebView createReadingWebView() {
        ReadingWebView webView = new ReadingWebView(mActivity, null);
        webView.setWebViewController(this);
        return webView;
    }

    /** Pushes the settings into every open WebView. */
    @Override
    public void onPreferencesChange() {
        // The open WebViews get the new settings, and the home page's suggestion links follow the
        // chosen engine.
        mTabControl.changePreferences();
        mHomePage.changeEngine(BrowserSettings.getInstance().getSearchEngineSite());
    }

    @Override
    public UI getUi() {
        return mUi;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public TabControl getTabControl() {
        return mTabControl;
    }

    @Override
    public TitleBar getTitleBar() {
        return mUi.getTitleBar();
    }

    @Override
    public Tab getCurrentTab() {
        return mTabControl.getCurrentTab();
    }

    @Override
    public WebView getCurrentWebView() {
        return mTabControl.getCurrentWebView();
    }

    @Override
    public WebView getCurrentTopWebView() {
        return getCurrentWebView();
    }

    @Override
    public void hideCustomView() {
        mUi.onHideCustomView();
    }

    @Override
    public boolean isInCustomActionMode() {
        return false;
    }

    @Override
    public void shareCurrentPage() {
        Tab tab = getCurrentTab();
        AppUtility.sharePage(mActivity, tab.getTitle(), tab.getUrl());
    }

    @Override
    public void shareLink(String shareLink) {
        AppUtility.sharePage(mActivity, shareLink, shareLink);
    }

    @Override
    public void showPageInfo() {
    }

    @Override
    public void stopLoading() {
        getCurrentWebView().stopLoading();
    }

    @Override
    public void editUrl() {
        mUi.editUrl(false, false);
    }

    @Override
    public BrowserSettings getSettings() {
        return BrowserSettings.getInstance();
    }

    @Override
    public boolean shouldShowErrorConsole() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mUi.onOptionsItemSelected(item);
    }

    /** The current page as an article for the reading view. */
    @Override
    public Article getActicle() {
        Tab tab = getCurrentTab();
        Article article = new Article();
        // mUrl keeps its default when the page has no URL yet.
        if (tab.getUrl() != null) {
            article.mUrl = tab.getUrl();
        }
        article.mTitle = tab.getTitle();
        // The text found by the tab's article script, not markup. It is null until a finished page
        // yields an article.
        article.mPageHtml = tab.getArticle();
        return article;
    }

    /**
     * The link context menu (a long press on a page): the browsercontext group of what was
     * pressed; nothing for plain text or a text field.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The cast holds because only WebViews made in createWebView are registered for this menu.
        WebView.HitTestResult result = ((WebView) v).getHitTestResult();
        int type = result.getType();
        // Returning leaves the menu empty, so no menu appears.
        if (type == WebView.HitTestResult.UNKNOWN_TYPE || type == WebView.HitTestResult.EDIT_TEXT_TYPE) {
            return;
        }
        // Kept for onContextItemSelected, which runs after this method returns and has no hit
        // result of its own.
        mContextExtra = result.getExtra();
        mActivity.getMenuInflater().inflate(R.menu.browsercontext, menu);
        menu.setHeaderTitle(mContextExtra);
        menu.setGroupVisible(R.id.ANCHOR_MENU, type == WebView.HitTestResult.SRC_ANCHOR_TYPE);
        menu.setGroupVisible(R.id.IMAGE_MENU, type == WebView.HitTestResult.IMAGE_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
        menu.setGroupVisible(R.id.PHONE_MENU, type == WebView.HitTestResult.PHONE_TYPE);
        menu.setGroupVisible(R.id.EMAIL_MENU, type == WebView.HitTestResult.EMAIL_TYPE);
        menu.setGroupVisible(R.id.GEO_MENU, type == WebView.HitTestResult.GEO_TYPE);
        // The WebView offers no call that starts a text selection from here.
        menu.setGroupVisible(R.id.SELECT_TEXT_MENU, false);
        mUi.onContextMenuCreated(menu);
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The item pressed when the menu was last built. It is the link, image URL, number,
        // address or place, depending on which group was shown.
        String extra = mContextExtra;
        switch (item.getItemId()) {
            case R.id.open_context_menu_id:
            case R.id.view_image_context_menu_id:
                // An anchor opens in the current tab, and an image is shown there by its URL.
                loadUrl(extra);
                return true;
            case R.id.open_newtab_context_menu_id:
                openTab(extra, false, true, false);
                return true;
            case R.id.copy_link_context_menu_id:
            case R.id.copy_phone_context_menu_id:
            case R.id.copy_mail_context_menu_id:
            case R.id.copy_geo_context_menu_id:
                ClipboardUtil.copyText(mActivity, extra);
                return true;
            case R.id.share_link_context_menu_id:
                shareLink(extra);
                return true;
            case R.id.save_link_context_menu_id:
                DialogWidget.onDownloadStartDo(mActivity, extra, null, null, "", 0);
                return true;
            case R.id.download_context_menu_id:
                DialogWidget.onDownloadStartDo(mActivity, extra, null, null, "image/*", 0);
                return true;
            case R.id.dial_context_menu_id:
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_TEL + extra)));
                return true;
            case R.id.add_contact_context_menu_id:
                Intent contact = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                // The number may arrive URI-encoded from the page, so it is decoded for the
                // contact form.
                contact.putExtra(ContactsContract.Intents.Insert.PHONE, Uri.decode(extra));
                mActivity.startActivity(contact);
                return true;
            case R.id.email_context_menu_id:
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebView.SCHEME_MAILTO + extra)));
                return true;
            case R.id.map_context_menu_id:
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(WebView.SCHEME_GEO + URLEncoder.encode(extra))));
                return true;
            default:
                // False lets BrowserActivity hand the item to the platform's default handling.
                return false;
        }
    }

    public void onContextMenuClosed(Menu menu) {
        // The UI is told whether the current page is still loading when the menu closes.
        mUi.onContextMenuClosed(menu, getCurrentTab().inPageLoad());
    }

    /**
     * Life-cycle calls go straight to the UI, which is the only part here with work to do on them.
     */
    public void onResume() {
        mUi.onResume();
    }

    public void onPause() {
        mUi.onPause();
    }

    public void onDestroy() {
        mUi.onDestroy();
    }
}
