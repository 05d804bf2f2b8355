/*
 * One home rule, stored as a LitePal row, with a getter and setter for each field. save() stamps
 * gmtModified with the current time before storing, while saveNotUpdateTime stores whatever time
 * is already held. copyFrom moves every field but id from another rule, so a stored row can take
 * an incoming rule's contents and keep its own id.
 */
package com.example.hikerview.ui.home.model;

import org.litepal.crud.LitePalSupport;

/**
 * A home rule: a site's list url, its search url and find rule, and the rule for its latest
 * chapter. Stored by LitePal and exchanged as JSON.
 */
public class ArticleListRule extends LitePalSupport {
    /**
     * copyFrom does not copy this, so it keeps pointing at this object's own row.
     */
    private long id;
    private String title;
    private String url;
    private String search_url;
    private String searchFind;
    private String group;
    private String titleColor;
    private String last_chapter_rule;
    /**
     * Milliseconds since the epoch, from System.currentTimeMillis at the last save(), or as copied
     * or set.
     */
    private long gmtModified;

    /**
     * Saving stamps the modification time, which sync compares between devices.
     */
    @Override
    public boolean save() {
        gmtModified = System.currentTimeMillis();
        return super.save();
    }

    /**
     * Keeps gmtModified as it is, for example a time taken over by copyFrom, so an imported rule
     * keeps its source's time instead of now.
     */
    public boolean saveNotUpdateTime() {
        return super.save();
    }

    /**
     * Returns this, so the call can be chained straight into saveNotUpdateTime or save.
     */
    public ArticleListRule copyFrom(ArticleListRule rule) {
        title = rule.title;
        url = rule.url;
        search_url = rule.search_url;
        searchFind = rule.searchFind;
        group = rule.group;
        titleColor = rule.titleColor;
        last_chapter_rule = rule.last_chapter_rule;
        gmtModified = rule.gmtModified;
        return this;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSearch_url() {
        return search_url;
    }

    public void setSearch_url(String search_url) {
        this.search_url = search_url;
    }

    public String getSearchFind() {
        return searchFind;
    }

    public void setSearchFind(String searchFind) {
        this.searchFind = searchFind;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getLast_chapter_rule() {
        return last_chapter_rule;
    }

    public void setLast_chapter_rule(String last_chapter_rule) {
        this.last_chapter_rule = last_chapter_rule;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }
}
