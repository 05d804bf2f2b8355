/*
 * One LitePal row per play url, holding the position reached in it.
 */
package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

/**
 * The remembered play position of a media url.
 */
public class PlayerPosHis extends LitePalSupport {
    private long id;
    private String playUrl;
    private long pos;

    /**
     * Copies the url and position but not id, so the receiver keeps its own row id. Returns the
     * receiver for chaining.
     */
    public PlayerPosHis copyFrom(PlayerPosHis other) {
        playUrl = other.playUrl;
        pos = other.pos;
        return this;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public long getPos() {
        return pos;
    }

    public void setPos(long pos) {
        this.pos = pos;
    }
}
