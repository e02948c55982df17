package com.dalretor.browser;

import android.app.Application;

import com.dalretor.browser.manager.BrowserSettings;

/**
 * Readies the settings store before any screen, whichever screen starts first.
 */
public class BrowserApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        BrowserSettings.initialize(this);
    }
}
