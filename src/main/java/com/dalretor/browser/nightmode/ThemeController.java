/*
 * Keeps one shared list of ThemeListener objects and, when notifyModeChange runs, reads the
 * night-mode flag from BrowserSettings and sends "moon" or "day" to each listener in the order it
 * was added. Every public method is synchronized on the instance, so adding or removing a listener
 * cannot overlap a notification pass.
 */
package com.dalretor.browser.nightmode;

import com.dalretor.browser.manager.BrowserSettings;

import java.util.ArrayList;
import java.util.List;

public final class ThemeController {
    private List<ThemeListener> mModeChangeListeners ;

    /**
     * The holder defers creating the instance until getInstance first reads it, and JVM class
     * initialization makes that creation happen once.
     */
    private static class ThemeControllerHolder {
        private static final ThemeController INSTANCE = new ThemeController();
    }

    public static ThemeController getInstance() {
        return ThemeControllerHolder.INSTANCE;
    }

    private ThemeController() {
        mModeChangeListeners = new ArrayList<ThemeListener>();
    }

    public synchronized void addModeChangeListener(ThemeListener listener) {
        if(!mModeChangeListeners.contains(listener) ) {
            mModeChangeListeners.add(listener);
        }
    }

    public synchronized void removeModeChangeListener(ThemeListener listener) {
        mModeChangeListeners.remove(listener);
    }

    public synchronized void notifyModeChange() {
        String mode;
        if (BrowserSettings.getInstance().nightMode()){

            mode = ThemeManager.MOON_MODE;
        }
        else {
            mode = ThemeManager.DAY_MODE ;
        }
        for(ThemeListener listener : mModeChangeListeners) {
            listener.onThemeChange(mode);
        }
    }
}
