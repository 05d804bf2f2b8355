package com.example.hikerview.utils;

import com.alibaba.fastjson2.JSON;

/**
 * JSON through fastjson2, which can also create non-static inner classes.
 */
public class JSON2 {

    /**
     * Null when the text can't be parsed.
     */
    public static <T> T parseObject(String str, Class<T> clazz) {
        try {
            // Every exception, a type mismatch too, becomes null, so callers can't tell bad text
            // from a null value.
            return JSON.parseObject(str, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
