/*
 * A bookmarked page stored as a LitePal row: the title to show and the url to open. LitePal keeps
 * the row's id in id.
 */
package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

/**
 * A bookmarked web page.
 */
public class Bookmark extends LitePalSupport {
    private long id;
    private String title;
    private String url;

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
}
