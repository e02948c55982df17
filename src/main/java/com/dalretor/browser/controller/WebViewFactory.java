/*
 * Creates WebViews for pages, sub windows and reading view.
 */
package com.dalretor.browser.controller;

import android.webkit.WebView;

public interface WebViewFactory {
    public WebView createWebView(boolean privateBrowsing);
    public WebView createSubWebView(boolean privateBrowsing);
    public WebView createReadingWebView();
}
