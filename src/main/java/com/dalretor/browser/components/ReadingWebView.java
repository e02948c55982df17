/*
 * Shows a stored article's HTML in a WebView: the attribute-set constructors run init(), which
 * applies scroll, storage and zoom settings and installs both clients, and display() then loads
 * the article. The one-argument constructor only keeps the context and skips that setup.
 */
package com.dalretor.browser.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretor.browser.reading.Article;
import com.dalretor.browser.utilitys.LogUtil;

public class ReadingWebView extends WebView {
	private static final String TAG = ReadingWebView.class.getSimpleName();

	private Context context;

	public ReadingWebView(Context context) {
		super(context);
		this.context = context;
	}

	public ReadingWebView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.webViewStyle);

		init(context);
	}

	public ReadingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, android.R.attr.webViewStyle);

		init(context);
	}

	protected WebViewController mListener;

	protected void init(Context c) {
		setup();
	}

	public void setWebViewController(WebViewController listener) {
		mListener = listener;
	}

	protected void setup() {
		final WebSettings settings = getSettings();
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);


		setFocusable(true);
		setFocusableInTouchMode(true);

		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants each origin's location request for now; the false last argument keeps the
				// grant from being remembered.
				callback.invoke(origin, true, false);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				LogUtil.d(TAG + cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				// Returning true marks the message handled, so only this log line records it.
				return true;
			}
		});

		super.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

			}


		});
	}

	public void display(Article article) {
		// Stops any load in progress first so it cannot take over the view after the article is
		// loaded.
		stopLoading();

		String url = article.mUrl.toString();
		// With a null base URL, relative links in the HTML do not resolve against the article; its
		// URL goes in only as the history entry, and article.mUrl must be non-null.
		this.loadDataWithBaseURL(null, article.mPageHtml, "text/html", "utf-8", url);

		LogUtil.d("Article.display() -  url:" + article.mUrl.toString());
	}

	public interface WebViewController {
		void onLoadHomeUrl(String loadUrl);
	}
}
