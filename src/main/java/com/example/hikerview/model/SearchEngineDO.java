/*
 * A search engine stored as a LitePal row. It holds the same title, url, colour, find rule, group
 * and order as SearchEngine, but not its use flag or icon, so which engine is selected is not kept
 * in this table.
 */
package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

/**
 * A stored search engine; order sorts the engine lists.
 */
public class SearchEngineDO extends LitePalSupport {
    private long id;
    private String title;
    private String search_url;
    private String titleColor;
    private String findRule;
    private String group;
    /**
     * Zero unless set, so engines saved without an order tie with each other.
     */
    private int order;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSearch_url() {
        return search_url;
    }

    public void setSearch_url(String search_url) {
        this.search_url = search_url;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getFindRule() {
        return findRule;
    }

    public void setFindRule(String findRule) {
        this.findRule = findRule;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
