package com.example.hikerview.utils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.example.hikerview.constants.ImageUrlMapEnum;

public class GlideUtil {
    private static final String IMAGES = "hiker://images/";

    /**
     * What Glide loads for a picture: a built-in "hiker://images/NAME" gives its drawable, an http
     * picture a GlideUrl sent with the page url as Referer, anything else the text itself.
     */
    public static Object getGlideUrl(String url, String pic) {
        // Null or empty is returned unchanged.
        if (StringUtil.isEmpty(pic)) {
            return pic;
        }
        if (pic.startsWith(IMAGES)) {
            String name = pic.substring(IMAGES.length());
            // A linear search over the built-in list. An unknown name falls back to the text
            // itself.
            for (ImageUrlMapEnum image : ImageUrlMapEnum.list) {
                if (image.getImageName().equals(name)) {
                    return image.getDrawable();
                }
            }
            return pic;
        }
        // The Referer is sent only when both the picture and the page start with "http", which
        // https matches too.
        if (pic.startsWith("http") && StringUtil.isNotEmpty(url) && url.startsWith("http")) {
            return new GlideUrl(pic, new LazyHeaders.Builder().addHeader("Referer", url).build());
        }
        return pic;
    }
}
