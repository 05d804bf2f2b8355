/*
 * Wall-clock milliseconds since the epoch, which jump if the system time changes.
 */
package com.example.hikerview.utils;

public class TimeUtils {

    public static long getNowMills() {
        return System.currentTimeMillis();
    }
}
