/*
 * Serializable pair of a seed string and a para string; setSeedPara sets both in one call.
 */
package com.dalretor.browser.homepage;

import java.io.Serializable;

public class SeedUrl implements Serializable {
    private String seed;
    private String para;

    public void setPara(String para) {
        this.para = para;
    }

    public void setSeed(String seed) {
        this.seed = seed;
    }

    public void setSeedPara(String seed, String para)
    {
        this.seed = seed;
        this.para = para;
    }

    public String getPara() {
        return para;
    }

    public String getSeed() {
        return seed;
    }
}
