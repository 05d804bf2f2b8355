package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

/**
 * A named text value too big for the preferences, such as the rules' order map.
 */
public class BigTextDO extends LitePalSupport {
    /**
     * LitePal fills id when the row is saved; the class gives no accessor for it.
     */
    private long id;
    /**
     * key names the value the row holds.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
