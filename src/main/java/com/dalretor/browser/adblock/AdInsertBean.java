/*
 * Holds the values of one rule to insert, in fields named like the rule_hash, rule_type, extra and
 * rule_data columns, with only getters and setters.
 */
package com.dalretor.browser.adblock;

public class AdInsertBean {
    private String rule_hash;
    private int rule_type;//类型
    private String extra;
    private String rule_data;

    public String getRule_hash() {
        return rule_hash;
    }

    public void setRule_hash(String rule_hash) {
        this.rule_hash = rule_hash;
    }

    public int getRule_type() {
        return rule_type;
    }

    public void setRule_type(int rule_type) {
        this.rule_type = rule_type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getRule_data() {
        return rule_data;
    }

    public void setRule_data(String rule_data) {
        this.rule_data = rule_data;
    }
}
