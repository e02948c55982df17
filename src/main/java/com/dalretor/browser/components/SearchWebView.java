package com.dalretor.browser.components;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalretor.browser.utilitys.LogUtil;

import java.util.Locale;

import org.json.JSONObject;

public class SearchWebView extends WebView{
	/**
	 * Arguments are placed between single quotes without escaping, so event and data must not
	 * contain a quote or backslash.
	 */
	private static final String QK_SEARCH_SETING_FORMAT = "QuickSetting.Set('%s','%s')";
	private static final String QK_SEARCH_EVENT_FORMAT = "QuickResult.Update('%s','%s')";
	private static final String HIGH_LIGHT_KEY = "QuickSearchHighLight.Light('%s','%s')";
	private static final String HOME_URL = "file:///android_asset/search/index.html";
	private static final String TAG = SearchWebView.class.getSimpleName();

	protected WebViewController mListener;
	private Context mContext;
	private boolean mSearchWithLocation = false;

	public SearchWebView(Context context) {
		super(context);
		// Skips init(), so this instance has no locale receiver and none of setup()'s settings or
		// clients.
		this.mContext = context;
	}

	public SearchWebView(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.webViewStyle);

		init(context);
	}

	public SearchWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, android.R.attr.webViewStyle);

		init(context);
	}

	protected void init(Context context) {
		this.mContext = context;
		// The call is static, so on API 19 and above it turns on debugging for every WebView in
		// the process; only a debuggable build gets it.
		if (Build.VERSION.SDK_INT >= 19
				&& (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			SearchWebView.setWebContentsDebuggingEnabled(true);
		}
		final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		// destroy() is the only place this receiver is unregistered, so each instance built
		// through init() must be destroyed.
		context.registerReceiver(mLangaugeChangedReceiver, intentFilter);
		setup();
	}

	/**
	 * Field initializers run before the constructor body, so this receiver already exists when
	 * init() registers it; on a locale change it appends the new language code after the current
	 * user agent string.
	 */
	private BroadcastReceiver mLangaugeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			WebSettings webSettings = SearchWebView.this.getSettings();
			webSettings.setUserAgentString(webSettings.getUserAgentString() + " "
					+ Locale.getDefault().getLanguage());
			LogUtil.e("SearchWebView LangaugeChangedReceiver locale="
					+ Locale.getDefault().getLanguage());
		}
	};

	public void setWebViewController(WebViewController listener) {
		mListener = listener;
	}

	protected void setup() {
		final WebSettings settings = getSettings();
		setScrollbarFadingEnabled(true);
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		setDrawingCacheEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);

		settings.setAppCacheEnabled(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setDrawingCacheBackgroundColor(Color.WHITE);
		setWillNotCacheDrawing(true);
		setSaveEnabled(true);
		setNetworkAvailable(true);

		settings.setAppCacheEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		// getDir creates this private directory on first use, and the app cache is stored there.
		String appCachePath = mContext.getDir("cache", Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(appCachePath);
		settings.setAllowFileAccess(true);
		settings.setAppCacheEnabled(true);
		// Serves cached copies even when expired and goes to the network only on a cache miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		if (Build.VERSION.SDK_INT <= 22) {
			setAnimationCacheEnabled(false);
			setAlwaysDrawnWithCacheEnabled(false);
		}
		// Adds the language code at setup, e.g. " en"; the receiver appends the new one after
		// later locale changes.
		settings.setUserAgentString(settings.getUserAgentString() + " "
				+ Locale.getDefault().getLanguage());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Refused: no page gets the location without the user's leave, and nothing here asks.
				callback.invoke(origin, false, false);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				LogUtil.d("--->" + cm.message() + " -- From line " + cm.lineNumber() + " of "
						+ cm.sourceId());
				// Returning true consumes the message so the system does not log it too.
				return true;
			}

			// Older callback form; it logs and then passes the message on to the default handler.
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				LogUtil.d("--->invoked: onConsoleMessage() - " + sourceID + ":" + lineNumber
						+ " - " + message);
				super.onConsoleMessage(message, lineNumber, sourceID);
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

				// The controller is optional; with none set, finished loads go unreported.
				if (SearchWebView.this.mListener != null) {
					SearchWebView.this.mListener.onHomePageFinished(view, url);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String loadUrl) {
				// local pages load here, other links are handed to the listener
				boolean returnvalue = false;
				if(loadUrl.startsWith("file:///")){
					returnvalue = super.shouldOverrideUrlLoading(view, loadUrl);
				}
				else {
					if (mListener != null) {
						mListener.onLoadHomeUrl(loadUrl);
					}
					// Even with no controller the link is blocked, because true tells the WebView
					// not to load it.
					returnvalue = true;
				}

				return returnvalue;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Neither override intercepts anything: each returns the default result so the
				// request loads normally, and the version checks call super only on levels where
				// that overload exists.
				WebResourceResponse ret = null;
				if (Build.VERSION.SDK_INT >= 11) {
					ret = super.shouldInterceptRequest(view, url);
				}
				return ret;
			}

			@SuppressLint("NewApi")
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					WebResourceRequest request) {
				WebResourceResponse webResourceResponse = null;
				if (Build.VERSION.SDK_INT >= 21) {
					webResourceResponse = super.shouldInterceptRequest(view, request);
				}
				return webResourceResponse;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** Lets go of the locale receiver init() registered. */
	@Override
	public void destroy() {
		try {
			mContext.unregisterReceiver(mLangaugeChangedReceiver);
		} catch (IllegalArgumentException e) {
			// Built with the one-argument constructor, which registers none.
		}
		super.destroy();
	}

	@Override
	public void bringToFront() {
		super.bringToFront();
		// Below API 19 a layout pass is requested explicitly after the reorder; focus is then
		// taken so key input reaches this view.
		if (Build.VERSION.SDK_INT < 19) {
			requestLayout();
		}
		requestFocus();
	}

	public interface WebViewController {
		void onHomePageFinished(WebView webview, String url);
	    void onLoadHomeUrl(String loadUrl);
	}

	private void initPreferences() {
	}

	public void initExtensionPreferences() {
	}

	public void showHomepage() {
	}

	private void setDefaultSearchEngine() {
	}

	public String getDataHome() {
		String output = null;
		try {
			// Builds a fixed three-key object; on any exception the method returns null instead.
			final JSONObject json = new JSONObject();
			json.put("title", "java_title");
			json.put("content", "java_content");
			json.put("tips", "java_tips");
			output = json.toString();
		} catch (Exception exception) {
			// do nothing
		}
		return output;
	}

	public void testSearch() {
		// Pushes fixed strings through the page's update hook, running
		// QuickResult.Update('search','homeJson').
		notifyUpdate("search", "homeJson");
	}

	public void testHome() {
		notifyUpdate("homepage", "searchJson");
	}

	protected final void executeJS(final String js) {
		LogUtil.d("executeJS=" + js);
		// Null or empty scripts are dropped; post() queues the run on the view's UI thread, so
		// callers on other threads can use it.
		if (js != null && !js.isEmpty()) {
			post(new Runnable() {
				@Override
				public void run() {
					// From API 19 evaluateJavascript runs the script with no result callback;
					// older levels run it by loading a javascript: URL.
					if (Build.VERSION.SDK_INT >= 19) {
						SearchWebView.this.evaluateJavascript(js, null);
					} else {
						SearchWebView.this.loadUrl("javascript:" + js);
					}
				}
			});
		}
	}

	public void notifyUpdate(String event, String data) {
		// Example: notifyUpdate("search", "x") runs QuickResult.Update('search','x').
		final String js = String.format(QK_SEARCH_EVENT_FORMAT, event, data);
		executeJS(js);
	}

	public void notifyHighLight(String data) {
	}

	public void notifySetting(String event, String data) {
		// Example: notifySetting("engine", "1") runs QuickSetting.Set('engine','1').
		final String js = String.format(QK_SEARCH_SETING_FORMAT, event, data);
		executeJS(js);
	}
	/**
	 * Runs the given javascript in the page.
	 */
	public void notifyNONetWorkData(String js) {
		// Passed on without formatting, unlike notifyUpdate and notifySetting.
		executeJS(js);
	}
}
