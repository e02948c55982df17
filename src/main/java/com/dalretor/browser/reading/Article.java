package com.dalretor.browser.reading;

/**
 * A page taken for reading mode: its address, its title and its HTML, shown by ReadingView and
 * ReadingWebView.
 */
public class Article {
    /** The page's URL; never null. */
    public String mUrl = "";
    public CharSequence mTitle;
    public String mPageHtml;
}
