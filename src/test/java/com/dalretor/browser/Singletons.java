/*
 * Clears, by reflection, a static field of each listed class when that field's type is the class
 * itself. Fields of any other type, such as a static context or map, are left as they are, and so
 * is a field declared with a supertype or an interface type.
 */
package com.dalretor.browser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps static fields between tests while each test gets a new application: the
 * app's singletons are dropped before each test so none holds the last test's context.
 */
public class Singletons {

    /**
     * reset stops at the first name that is not on the class path, since Class.forName then throws
     * ClassNotFoundException and the classes after it are left untouched.
     */
    private static final String[] CLASSES = {
            "com.dalretor.browser.providers.DatabaseHelper",
            "com.dalretor.browser.providers.HistoryRecordDbOperate",
            "com.dalretor.browser.providers.BookmarksDbOperate",
            "com.dalretor.browser.providers.OfflinesDbOperate",
            "com.dalretor.browser.controller.DataController",
            "com.dalretor.browser.manager.UpdateManager",
            "com.dalretor.browser.message.PackageHandler",
            "com.dalretor.browser.adblock.AdBlockManager",
            "com.dalretor.browser.adblock.AdDbOperate",
            "com.dalretor.browser.adblock.AdDbHelper",
            "com.dalretor.browser.download.BrowserDownloader",
            "com.dalretor.browser.nightmode.ThemeManager",
            "com.dalretor.browser.message.RequestManager",
            "com.dalretor.browser.message.RequestResult",
            "com.dalretor.browser.activity.BrowserActivity",
            "com.dalretor.browser.message.RequestFile",
            "com.dalretor.browser.homepage.HomeLoadFavicon",
    };

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            // Loading a class here runs its static initialisers if they have not run yet.
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Final fields are skipped because Field.set throws IllegalAccessException on a
                // static final field.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && f.getType() == c) {
                    // Needed for private fields, which Field.set would otherwise refuse.
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
