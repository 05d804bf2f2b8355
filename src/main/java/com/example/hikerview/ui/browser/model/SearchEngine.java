/*
 * An in-memory search engine, built from a title and url or from an article rule. compareTo orders
 * engines by order alone, for sorting lists.
 */
package com.example.hikerview.ui.browser.model;

import com.example.hikerview.ui.home.model.ArticleListRule;

/**
 * A search engine: search_url holds "**" where the keyword goes; use marks the selected one.
 * Engines sort by order.
 */
public class SearchEngine implements Comparable<SearchEngine> {
    private String title;
    private String search_url;
    private String group;
    private boolean use;
    private String icon;
    private String findRule;
    private String titleColor;
    private int order;

    public SearchEngine(String title, String search_url) {
        this.title = title;
        this.search_url = search_url;
    }

    /**
     * Copies title, search url, group, search find rule and title colour. use, icon and order stay
     * at false, null and 0, so a converted rule sorts with the other order-0 engines.
     */
    public static SearchEngine fromArticleRule(ArticleListRule rule) {
        SearchEngine engine = new SearchEngine(rule.getTitle(), rule.getSearch_url());
        engine.setGroup(rule.getGroup());
        engine.setFindRule(rule.getSearchFind());
        engine.setTitleColor(rule.getTitleColor());
        return engine;
    }

    @Override
    public int compareTo(SearchEngine o) {
        // Ascending by order: orders 2 and 5 give -1, so 2 comes first. Integer.compare avoids the
        // overflow that subtracting could hit. Equal orders give 0, and Collections.sort is
        // stable, so ties keep their list order.
        return Integer.compare(order, o.order);
    }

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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isUse() {
        return use;
    }

    public void setUse(boolean use) {
        this.use = use;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFindRule() {
        return findRule;
    }

    public void setFindRule(String findRule) {
        this.findRule = findRule;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
