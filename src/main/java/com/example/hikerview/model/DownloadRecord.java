/*
 * A download stored as a LitePal row: the file name it was saved under and the url it came from.
 * The downloads list shows only the file name.
 */
package com.example.hikerview.model;

import org.litepal.crud.LitePalSupport;

/**
 * A downloaded file and the url it came from.
 */
public class DownloadRecord extends LitePalSupport {
    private long id;
    private String fileName;
    private String sourceUrl;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
}
