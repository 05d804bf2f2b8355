package com.example.hikerview.model;

import com.alibaba.fastjson.JSON;
import com.example.hikerview.utils.StringUtil;

/**
 * What a collection remembers besides its own columns: the result of the last update check and
 * the window it was opened in. Stored as JSON in ViewCollection's extraData.
 */
public class ViewCollectionExtraData {
    private long collectionId;
    private String lastChapterStatus;
    private String lastChapterError;
    /**
     * Zero until an update check has stored a time.
     */
    private long lastChapterUpdateTime;
    private boolean hasUpdatedChapter;
    private boolean newWindow;
    private String windowId;

    /**
     * The no-argument constructor is what fastjson needs to build the object in fromJson.
     */
    public ViewCollectionExtraData() {
    }

    public ViewCollectionExtraData(long collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Null for an empty or unreadable text.
     */
    public static ViewCollectionExtraData fromJson(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            return JSON.parseObject(json, ViewCollectionExtraData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        // fastjson writes through the getters, so windowId is stored as its derived value: an
        // entry without its own id stores "collection_" plus collectionId.
        return JSON.toJSONString(this);
    }

    public long getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public String getLastChapterStatus() {
        return lastChapterStatus;
    }

    public void setLastChapterStatus(String lastChapterStatus) {
        this.lastChapterStatus = lastChapterStatus;
    }

    public String getLastChapterError() {
        return lastChapterError;
    }

    public void setLastChapterError(String lastChapterError) {
        this.lastChapterError = lastChapterError;
    }

    public long getLastChapterUpdateTime() {
        return lastChapterUpdateTime;
    }

    public void setLastChapterUpdateTime(long lastChapterUpdateTime) {
        this.lastChapterUpdateTime = lastChapterUpdateTime;
    }

    public boolean isHasUpdatedChapter() {
        return hasUpdatedChapter;
    }

    public void setHasUpdatedChapter(boolean hasUpdatedChapter) {
        this.hasUpdatedChapter = hasUpdatedChapter;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    public void setNewWindow(boolean newWindow) {
        this.newWindow = newWindow;
    }

    /**
     * Never null: an entry without its own window id gets one derived from its collection.
     */
    public String getWindowId() {
        // Example: collectionId 42 and no windowId give "collection_42"; an object never given a
        // collection id gives "collection_0".
        return StringUtil.isEmpty(windowId) ? "collection_" + collectionId : windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }
}
