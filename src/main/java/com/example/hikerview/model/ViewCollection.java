/*
 * Stores one collected entry as a LitePal row: title, url, picture, rule params, last click, video
 * url, group, extra data and a time. It is written either through save, which restamps time, or
 * through saveNotUpdateTime, which keeps it. copyFrom moves the stored fields from one instance to
 * another.
 */
package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

import java.util.Date;

/**
 * A collected entry. mITitle is its kind: "二级列表" (params holds the rule as JSON), "视频链接" or
 * "网页浏览". extraData holds a ViewCollectionExtraData as JSON.
 */
public class ViewCollection extends LitePalSupport {
    private long id;
    private String mTitle;
    /**
     * Public as well: Kotlin reads it as a property, which the getter's name can't give.
     */
    public String mITitle;
    private String cUrl;
    private String picUrl;
    private String params;
    private String lastClick;
    private String videoUrl;
    private String group;
    private String extraData;
    /**
     * Null until save() or setTime sets it, so saveNotUpdateTime on a fresh entry stores it
     * without a time.
     */
    private Date time;
    /**
     * Transient, so Java serialization and fastjson leave it out. copyFrom doesn't copy it, and
     * each new instance starts with false.
     */
    private transient boolean updating;

    /**
     * Saving stamps the time, which moves the entry to the top of the time-sorted lists.
     */
    @Override
    public boolean save() {
        // The stamp comes before super.save so the written row already carries the new time. If
        // the save fails, this object keeps the new time anyway.
        time = new Date();
        return super.save();
    }

    /**
     * For changes that must not move the entry: the row is written with whatever time it already
     * holds.
     */
    public boolean saveNotUpdateTime() {
        return super.save();
    }

    /**
     * Copies every stored field, time included, but not id or updating, so the receiver keeps its
     * own row id. A later save() still restamps time, while saveNotUpdateTime keeps the copied
     * one.
     */
    public ViewCollection copyFrom(ViewCollection other) {
        mTitle = other.mTitle;
        mITitle = other.mITitle;
        cUrl = other.cUrl;
        picUrl = other.picUrl;
        params = other.params;
        lastClick = other.lastClick;
        videoUrl = other.videoUrl;
        group = other.group;
        extraData = other.extraData;
        time = other.time;
        return this;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMTitle() {
        return mTitle;
    }

    public void setMTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMITitle() {
        return mITitle;
    }

    public void setMITitle(String mITitle) {
        this.mITitle = mITitle;
    }

    public String getCUrl() {
        return cUrl;
    }

    public void setCUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean getUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }
}
