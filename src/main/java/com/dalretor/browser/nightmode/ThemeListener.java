package com.dalretor.browser.nightmode;

/**
 * Callback from ThemeController; mode is ThemeManager.DAY_MODE or MOON_MODE.
 */
public interface ThemeListener {

    /**
     * Notifies the ThemeListener that the display mode changed ("day" or "moon").
     */
    void onThemeChange(String mode);
}
