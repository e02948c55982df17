package com.dalretor.browser.homepage.hotword;

/**
 * One trending word from the trends server: the word, the page it opens, its image and whether it
 * is promoted.
 */
public class HotWordBean {
    private int promoted;
    private String keyword;
    private String clickUrl;
    private String imageUrl;

    public void setPromoted(int promoted) {
        this.promoted = promoted;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
