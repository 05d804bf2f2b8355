/*
 * A plain bean with five string fields and a getter and setter for each. Nothing here parses the
 * strings: each field holds its JSON text as given, and callers decode it themselves.
 */
package com.example.hikerview.ui.webdlan;

/**
 * What another device answers on /homeRules: each kind as a JSON array in a string, and the rules'
 * order map.
 */
public class SyncRulesDTO {
    /**
     * A field that is never set stays null.
     */
    private String homeRules;
    private String collections;
    private String histories;
    private String playPos;
    private String orderMapStr;

    public String getHomeRules() {
        return homeRules;
    }

    public void setHomeRules(String homeRules) {
        this.homeRules = homeRules;
    }

    public String getCollections() {
        return collections;
    }

    public void setCollections(String collections) {
        this.collections = collections;
    }

    public String getHistories() {
        return histories;
    }

    public void setHistories(String histories) {
        this.histories = histories;
    }

    public String getPlayPos() {
        return playPos;
    }

    public void setPlayPos(String playPos) {
        this.playPos = playPos;
    }

    public String getOrderMapStr() {
        return orderMapStr;
    }

    public void setOrderMapStr(String orderMapStr) {
        this.orderMapStr = orderMapStr;
    }
}
