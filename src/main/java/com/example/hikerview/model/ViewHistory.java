/*
 * Stores one visited entry as a LitePal row: title, url, picture, kind, rule params, last click,
 * video url and a time. Unlike ViewCollection it doesn't override save, so time holds only what a
 * caller sets. copyFrom moves the stored fields between instances.
 */
package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * A visited entry. type is its kind, as ViewCollection's mITitle; selected marks it in the list.
 */
public class ViewHistory extends LitePalSupport {
    private long id;
    private String title;
    private String url;
    private String picUrl;
    private String type;
    private String params;
    private String lastClick;
    private String videoUrl;
    private Date time;
    /**
     * Transient, so Java serialization and fastjson leave it out. copyFrom leaves it alone, so a
     * copy keeps its own selection.
     */
    private transient boolean selected;

    /**
     * Copies every other stored field, time included, but not id, so the receiver stays its own
     * row. Returns the receiver for chaining.
     */
    public ViewHistory copyFrom(ViewHistory other) {
        title = other.title;
        url = other.url;
        picUrl = other.picUrl;
        type = other.type;
        params = other.params;
        lastClick = other.lastClick;
        videoUrl = other.videoUrl;
        time = other.time;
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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getLastClick() {
        return lastClick;
    }

    public void setLastClick(String lastClick) {
        this.lastClick = lastClick;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
