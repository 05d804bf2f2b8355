package com.example.hikerview.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        // Whitespace is not empty: " " gives false.
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * The host part of a url: what follows "://" up to the next "/". "hiker://empty##x" gives
     * "empty##x"; a text without "://" is taken from its start.
     */
    public static String getDom(String url) {
        if (isEmpty(url)) {
            return "";
        }
        int start = url.indexOf("://");
        String rest = start < 0 ? url : url.substring(start + 3);
        int end = rest.indexOf('/');
        return end < 0 ? rest : rest.substring(0, end);
    }
}
