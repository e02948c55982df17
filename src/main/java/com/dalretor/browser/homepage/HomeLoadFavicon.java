/*
 * Loads a URL in a WebView only to capture the site's favicon. The WebView sits in a layout that
 * is never handed back to callers. The icon is written under the download folder's homepage_icon
 * directory as the tile title plus .ico, the same path that HomeViewAdapter reads by label. One
 * shared instance is kept, and each initView call builds a new layout and WebView that replace the
 * earlier references.
 */
package com.dalretor.browser.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dalretor.browser.utilitys.BitmapUtil;
import com.dalretor.browser.utilitys.FileUtil;

import java.io.File;

public class HomeLoadFavicon {

    private static HomeLoadFavicon mInstance;
    private WebView mWebView;
    private ViewGroup.LayoutParams mWebViewLayout;
    private RelativeLayout mJumpView;

    private HomeLoadFavicon() {

    }

    /**
     * Created lazily on the first call; every later call returns that same object.
     */
    public static HomeLoadFavicon getInstance() {
        if (mInstance == null) {
            mInstance = new HomeLoadFavicon();
        }
        return mInstance;
    }

    public void initView(Context ctx, final String title, String url) {
        mJumpView = new RelativeLayout(ctx);
        mWebViewLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView = new WebView(ctx);
        mJumpView.setGravity(Gravity.CENTER_VERTICAL);
        mWebView.setLayoutParams(mWebViewLayout);
        mJumpView.addView(mWebView);
        mWebView.getSettings().setGeolocationEnabled(false);
        // Setting a plain WebViewClient keeps redirects loading inside this WebView, so they are
        // not passed to another app.
        mWebView.setWebViewClient(new WebViewClient(){

        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // The title is used unchanged as the file name, so two tiles with the same title
                // overwrite one icon file.
                BitmapUtil.saveBitmap(icon, FileUtil.getDownloadFolder() + File.separator +"homepage_icon" + File.separator , title + ".ico");
                super.onReceivedIcon(view, icon);
            }
        });
        mWebView.loadUrl(url);
    }
}
