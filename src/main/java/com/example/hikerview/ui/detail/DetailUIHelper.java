package com.example.hikerview.ui.detail;

import com.example.hikerview.utils.StringUtil;

public class DetailUIHelper {

    /**
     * The title without its markup (html tags).
     */
    public static String getTitleText(String title) {
        return StringUtil.isEmpty(title) ? "" : title.replaceAll("<[^>]*>", "").trim();
    }

    /**
     * The readable title of a last click "title@@position"; empty without one.
     */
    public static String getLastClickText(String lastClick) {
        // Example: "<b>Ep 3</b>@@12" gives "Ep 3"; a text without "@@" is used whole.
        return StringUtil.isEmpty(lastClick) ? "" : getTitleText(lastClick.split("@@")[0]);
    }
}
