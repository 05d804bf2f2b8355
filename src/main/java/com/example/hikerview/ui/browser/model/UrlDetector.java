package com.example.hikerview.ui.browser.model;

public class UrlDetector {

    /**
     * The url without its "#tag#" markers, such as "#noHistory#".
     */
    public static String clearTag(String url) {
        // Example: "a#noHistory#b" gives "ab"; null stays null.
        return url == null ? null : url.replaceAll("#[A-Za-z0-9_]+#", "");
    }
}
