/*
 * Holds the app-wide remote configuration in config and refreshes it in the background. loadConfig
 * uses a cached JSON file in the root directory's cache folder while that file is less than a day
 * old. Otherwise it fetches the config over the network, parses it into RemoteConfig and rewrites
 * the cache. Any exception is printed and leaves config unchanged.
 */
package com.example.hikerview.ui.setting.model

import com.example.hikerview.service.parser.HttpHelper
import com.example.hikerview.ui.Application
import com.example.hikerview.utils.FileUtil
import com.example.hikerview.utils.JSON2
import com.example.hikerview.utils.UriUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

var config = RemoteConfig()

fun loadConfig() {
    GlobalScope.launch(Dispatchers.IO) {
        try {
            val path = UriUtils.getRootDir(Application.getContext())+ File.separator+"cache"+ File.separator+"important_config.json"
            val file = File(path)
            if (file.exists()) {
                val lastModified = file.lastModified()
                // 24*60*60*1000 is one day in milliseconds, so a file modified 23 hours ago is
                // read without a request.
                if (System.currentTimeMillis() - lastModified < 24*60*60*1000) {
                    val configStr = FileUtil.fileToString(path)
                    if (!configStr.isNullOrEmpty()) {
                        config = JSON2.parseObject(configStr, RemoteConfig::class.java) ?: RemoteConfig()
                    }
                    // A fresh but empty cache returns here without fetching, keeping the current
                    // config.
                    return@launch
                }
            }
            val configStr = HttpHelper.get("https://files.example/config.json", HashMap())
            // An empty response deletes the cache so the next call fetches again, while config
            // keeps its current value.
            if (configStr.isEmpty()) {
                if (file.exists()) {
                    file.delete()
                }
                return@launch
            }
            val parsed = JSON2.parseObject(configStr, RemoteConfig::class.java)
            // If the response cannot be parsed, config falls back to the old cache and then to
            // defaults, and the cache file is not rewritten.
            if (parsed == null) {
                val cachedStr = FileUtil.fileToString(path)
                if (cachedStr.isNullOrEmpty()) {
                    config = RemoteConfig()
                    return@launch
                }
                config = JSON2.parseObject(cachedStr, RemoteConfig::class.java) ?: RemoteConfig()
                return@launch
            }
            config = parsed
            FileUtil.stringToFile(configStr, path)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
