/*
 * Writes plugin scripts as files named after the plugin, under a plugins folder in the app's root
 * directory.
 */
package com.example.hikerview.ui.browser.model;

import android.content.Context;

import com.example.hikerview.utils.FileUtil;
import com.example.hikerview.utils.UriUtils;

import java.io.File;

/**
 * The plugin scripts, one file each under the app's plugins folder.
 */
public class JSManager {
    private final String dir;

    private JSManager(Context context) {
        dir = UriUtils.getRootDir(context) + File.separator + "plugins";
    }

    public static JSManager instance(Context context) {
        // Each call builds a new manager; only the folder path is kept from the context.
        return new JSManager(context.getApplicationContext());
    }

    public void updateJs(String name, String content) {
        // The name is used as it stands: name "ad" goes to plugins/ad.js.
        FileUtil.stringToFile(content, dir + File.separator + name + ".js");
    }
}
