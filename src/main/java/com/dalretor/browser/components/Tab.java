package com.dalretor.browser.components;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dalretor.browser.adblock.AdBlocker;
import com.dalretor.browser.adblock.AdJsObject;
import com.dalretor.browser.controller.Controller;
import com.dalretor.browser.manager.BrowserSettings;
import com.dalretor.browser.utilitys.HtmlUtility;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.widget.DialogWidget;
import com.qk.search.browser.R;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * A browser tab: an ordered list of WebViews (a page that opens a new window adds one after the
 * others), the current one shown on top of the others in the tab's webview_wrapper. Back and
 * forward walk the current WebView's history, then the neighbouring WebViews.
 */
public class Tab {

    private final Activity mActivity;
    private final Controller mController;
    private final boolean mPrivateBrowsing;
    private final List<WebView> mWebViews = new ArrayList<WebView>();
    private int mCurrentWebViewIndex = -1;
    // Per WebView index, how many steps back that WebView stands (kept by PopupWebListView).
    private final Map<Integer, Integer> mMap_web_index = new HashMap<Integer, Integer>();
    private int mCurrentWebListPos = -1;
    private final View mContainer;
    private final FrameLayout mWrapper;
    private boolean mInPageLoad;
    private int mProgress = 100;
    private String mTitle;
    private Bitmap mFavicon;
    // Reading mode: the text of the page's article, null while the page has none.
    private String mArticle;
    // A dialog window the page opened, shown over the page (UI.createSubWindow).
    private WebView mSubWebView;

    /** The page's article: the text of its <article>, else of its paragraphs. */
    private static final String ARTICLE_JS = "(function(){var a=document.querySelector('article');"
            + "var t=a?a.innerText:'';if(!t){var p=document.getElementsByTagName('p');"
            + "for(var i=0;i<p.length;i++){t+=p[i].innerText+'\\n\\n';}}return t.trim();})()";

    public Tab(Controller controller, boolean privateBrowsing) {
        mController = controller;
        mActivity = controller.getActivity();
        mPrivateBrowsing = privateBrowsing;
        mContainer = LayoutInflater.from(mActivity).inflate(R.layout.tab, null);
        mWrapper = (FrameLayout) mContainer.findViewById(R.id.webview_wrapper);
        addWebView(controller.createWebView(privateBrowsing));
    }

    private void addWebView(WebView webView) {
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setDownloadListener(mDownloadListener);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.addJavascriptInterface(new AdJsObject(mActivity), "AdBlock");
        webView.addJavascriptInterface(new HtmlViewer(), "HtmlViewer");
        webView.setOnTouchListener(mSlideTouch);
        mWebViews.add(webView);
        setCurrentWebView(mWebViews.size() - 1);
    }

    /**
     * Shows the WebView at index on top; the others stay in the wrapper, hidden (the edge swipe
     * takes a neighbour out of the wrapper for its snapshot, so it is put back here).
     */
    private void setCurrentWebView(int index) {
        mCurrentWebViewIndex = index;
        for (int i = 0; i < mWebViews.size(); i++) {
            WebView w = mWebViews.get(i);
            if (w.getParent() == null) {
                mWrapper.addView(w, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            w.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
        mTitle = getWebView().getTitle();
    }

    public WebView getWebView() {
        return mWebViews.get(mCurrentWebViewIndex);
    }

    public List<WebView> getWebViewList() {
        return mWebViews;
    }

    public int getCurrentWebViewIndex() {
        return mCurrentWebViewIndex;
    }

    public View getViewContainer() {
        return mContainer;
    }

    public void loadUrl(String url) {
        mTitle = null;
        getWebView().loadUrl(url);
    }

    public String getUrl() {
        return getWebView().getUrl();
    }

    /** The page's title as reported by the page; null until it reports one. */
    public String getTitle() {
        return mTitle;
    }

    /** The icon the page reported since it started loading; null until it reports one. */
    public Bitmap getFavicon() {
        return mFavicon;
    }

    public boolean inPageLoad() {
        return mInPageLoad;
    }

    public int getLoadProgress() {
        return mProgress;
    }

    public boolean canGoBack() {
        return getWebView().canGoBack() || mCurrentWebViewIndex > 0;
    }

    public void goBack() {
        // The edge swipe leaves the page moved with the finger.
        mWrapper.setTranslationX(0);
        if (getWebView().canGoBack()) {
            getWebView().goBack();
        } else if (mCurrentWebViewIndex > 0) {
            setCurrentWebView(mCurrentWebViewIndex - 1);
            mController.onTabDataChanged(this);
        }
    }

    public boolean canGoForward() {
        return getWebView().canGoForward() || mCurrentWebViewIndex < mWebViews.size() - 1;
    }

    public void goForward() {
        mWrapper.setTranslationX(0);
        if (getWebView().canGoForward()) {
            getWebView().goForward();
        } else if (mCurrentWebViewIndex < mWebViews.size() - 1) {
            setCurrentWebView(mCurrentWebViewIndex + 1);
            mController.onTabDataChanged(this);
        }
    }

    /**
     * Makes the WebView at webViewIndex current and moves it steps through its history (< 0 back,
     * > 0 forward, 0 only switches).
     */
    public void goAnyWhere(int webViewIndex, int listPosition, int steps) {
        setCurrentWebView(webViewIndex);
        mCurrentWebListPos = listPosition;
        if (steps != 0) {
            getWebView().goBackOrForward(steps);
        }
        mController.onTabDataChanged(this);
    }

    public Map<Integer, Integer> getMap_web_index() {
        return mMap_web_index;
    }

    public int getmCurrentWebListPos() {
        return mCurrentWebListPos;
    }

    public void setmCurrentWebListPos(int pos) {
        mCurrentWebListPos = pos;
    }

    public String getArticle() {
        return mArticle;
    }

    /** Asks the page for its article; one found shows the title bar's reading button. */
    private void readArticle(WebView view) {
        view.evaluateJavascript(ARTICLE_JS, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                mArticle = null;
                try {
                    Object text = new JSONTokener(value).nextValue();
                    if (text instanceof String && ((String) text).length() > 0) {
                        mArticle = (String) text;
                    }
                } catch (JSONException e) {
                    LogUtil.d("Tab article " + e);
                }
                if (Tab.this == mController.getCurrentTab()) {
                    mController.getUi().showReadingButton(mArticle != null);
                }
            }
        });
    }

    /**
     * A WebView takes every touch it gets, so the SlideView the tab is shown in sees each gesture
     * first and keeps those it starts: an edge swipe, or any tap while ads are marked.
     */
    private final View.OnTouchListener mSlideTouch = new View.OnTouchListener() {
        private boolean mSliding;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View slide = (View) mContainer.getParent();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mSliding = slide != null && slide.onTouchEvent(event);
            } else if (mSliding) {
                slide.onTouchEvent(event);
            }
            return mSliding;
        }
    };

    /**
     * Runs a script in the current page. Both "javascript:f()" and a bare "f()" work: evaluated
     * as script, "javascript:" is only a statement label.
     */
    public void executeJS(String js) {
        ((SearchWebView) getWebView()).executeJS(js);
    }

    /** Runs a page script shipped in res/raw. */
    public void injectJS(int rawId) {
        Scanner scanner = new Scanner(mActivity.getResources().openRawResource(rawId), "UTF-8");
        executeJS(scanner.useDelimiter("\\A").next());
        scanner.close();
    }

    public void destroy() {
        for (WebView w : mWebViews) {
            mWrapper.removeView(w);
            w.destroy();
        }
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mInPageLoad = true;
            mProgress = 0;
            mTitle = null;
            mFavicon = null;
            mArticle = null;
            mController.onPageStarted(Tab.this, view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mInPageLoad = false;
            mProgress = 100;
            if (BrowserSettings.getInstance().adBlock()) {
                injectJS(R.raw.inject_block_ad);
                injectJS(R.raw.inject_ad_sniffer);
                injectJS(R.raw.inject_ad_windows);
            }
            mController.onPageFinished(Tab.this, view, url);
            readArticle(view);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A request to a host on the ad list gets an empty answer while ad block is on.
            if (BrowserSettings.getInstance().adBlock() && AdBlocker.isAd(request.getUrl().getHost())) {
                LogUtil.d("Tab blocked " + request.getUrl());
                return AdBlocker.createEmptyResource();
            }
            return super.shouldInterceptRequest(view, request);
        }
    };

    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mProgress = newProgress;
            mController.getUi().onProgressChanged(Tab.this);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            mTitle = title;
            mController.onReceivedTitle(Tab.this, view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            mFavicon = icon;
            mController.onFavicon(Tab.this, view, icon);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // The new window becomes the tab's next WebView; a dialog window shows over the page.
            WebView webView = mController.createSubWebView(mPrivateBrowsing);
            if (isDialog) {
                mSubWebView = webView;
                webView.setWebViewClient(new WebViewClient());
                webView.setWebChromeClient(this);
                mController.getUi().createSubWindow(Tab.this, webView);
            } else {
                addWebView(webView);
            }
            ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
            resultMsg.sendToTarget();
            mController.onTabDataChanged(Tab.this);
            return true;
        }

        /** The page closed a window it opened: the dialog goes, or the WebView before it shows. */
        @Override
        public void onCloseWindow(WebView window) {
            int index = mWebViews.indexOf(window);
            if (window == mSubWebView) {
                mController.getUi().removeSubWindow((View) window.getParent());
                mSubWebView = null;
            } else if (index > 0) {
                mWebViews.remove(index);
                mWrapper.removeView(window);
                setCurrentWebView(mCurrentWebViewIndex >= index ? mCurrentWebViewIndex - 1 : mCurrentWebViewIndex);
                mController.onTabDataChanged(Tab.this);
            } else {
                return;
            }
            window.destroy();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            mController.getUi().showCustomView(view, mActivity.getRequestedOrientation(), callback);
        }

        @Override
        public void onHideCustomView() {
            mController.hideCustomView();
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return mController.getUi().getDefaultVideoPoster();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return mController.getUi().getVideoLoadingProgressView();
        }
    };

    private final DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            DialogWidget.onDownloadStartDo(mActivity, url, userAgent, contentDisposition, mimetype,
                    contentLength);
        }
    };

    /** The page bridge the offline save calls with the page's html (window.HtmlViewer). */
    public class HtmlViewer {
        @JavascriptInterface
        public void showHTML(final String title, final String html, final String charset) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HtmlUtility.saveFile(mActivity, title, html, getUrl(), charset);
                }
            });
        }
    }
}
