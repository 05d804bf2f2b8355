package com.example.hikerview.utils;

import android.content.Context;

public class UriUtils {

    /**
     * The root folder of the app's own files.
     */
    public static String getRootDir(Context context) {
        // Internal storage, deleted when the app is uninstalled.
        return context.getFilesDir().getAbsolutePath();
    }
}
