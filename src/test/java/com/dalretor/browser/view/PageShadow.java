package com.dalretor.browser.view;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.dalretor.browser.activity.BrowserActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView answers its last loaded URL (a "javascript:" one too) as URL and title;
 * a page given here keeps its own, as a real WebView does.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    private String url;
    private String title;

    public static void show(WebView web, String url, String title) {
        PageShadow page = Shadow.extract(web);
        page.url = url;
        page.title = title;
    }

    /** Plays a page's load in the current tab; returns the tab's question for the page's article. */
    public static ValueCallback<String> load(BrowserActivity activity, String url, String title) {
        activity.getController().loadUrl(url);
        WebView web = activity.getController().getCurrentWebView();
        PageShadow page = Shadow.extract(web);
        page.getWebViewClient().onPageStarted(web, url, null);
        show(web, url, title);
        page.getWebChromeClient().onReceivedTitle(web, title);
        page.getWebViewClient().onPageFinished(web, url);
        return page.getLastEvaluatedJavascriptCallback();
    }

    @Implementation
    protected String getUrl() {
        return url != null ? url : super.getUrl();
    }

    @Implementation
    protected String getTitle() {
        return title != null ? title : super.getTitle();
    }
}
