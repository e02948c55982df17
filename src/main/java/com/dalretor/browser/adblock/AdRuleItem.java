/*
 * Data object for one marked-ad rule, plus AD_RULE_PROJECTION, the column list used when querying
 * ad_block_rule. It has only getters and setters.
 */
package com.dalretor.browser.adblock;

/**
 * 描述：标记广告数据实体
 */
public class AdRuleItem {
    /**
     * Lists every column AdDbHelper creates, in table order. AdDbOperate and AdJsObject use it as
     * their query projection.
     */
    public static final String[] AD_RULE_PROJECTION = new String[]{"_id", "rule_hash", "rule_data", "rule_type", "mark_times", "hit_times", "extra"};
    // 广告拦截的url域名
    private String rule_hash;
    // 用户点击标记广告的url
    private String origin_url;
    // 用户点击标记广告的url域名
    private String origin_site;
    // 标记的广告被拦截的数量
    private int hit_times;

    public String getRule_hash() {
        return rule_hash;
    }

    public void setRule_hash(String rule_hash) {
        this.rule_hash = rule_hash;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public String getOrigin_site() {
        return origin_site;
    }

    public void setOrigin_site(String origin_site) {
        this.origin_site = origin_site;
    }

    public int getHit_times() {
        return hit_times;
    }

    public void setHit_times(int hit_times) {
        this.hit_times = hit_times;
    }
}
