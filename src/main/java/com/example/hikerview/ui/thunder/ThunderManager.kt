package com.example.hikerview.ui.thunder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.example.hikerview.utils.ToastMgr

/**
 * Magnet, torrent, ftp and ed2k links. The download engine is not part of the app: the links are
 * handed to a download app through the system.
 */
object ThunderManager {

    fun isMagnetOrTorrent(url: String?): Boolean {
        // Lowercased first, so "MAGNET:" and ".TORRENT" match too. Null never matches.
        val u = url?.lowercase() ?: return false
        // The query is cut off before the suffix test, so "a.torrent?x=1" counts.
        return u.startsWith("magnet:") || u.substringBefore("?").endsWith(".torrent")
    }

    fun isFTPOrEd2k(url: String?): Boolean {
        val u = url?.lowercase() ?: return false
        return u.startsWith("ftp://") || u.startsWith("ed2k://")
    }

    fun startDownloadMagnet(context: Context, url: String) {
        handOver(context, url)
    }

    fun startParseFTPOrEd2k(context: Context, url: String) {
        handOver(context, url)
    }

    private fun handOver(context: Context, url: String) {
        try {
            // NEW_TASK is needed when context is not an Activity, which cannot start one without
            // it.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // When no installed app takes the link, a toast is shown instead of a crash.
            ToastMgr.shortBottomCenter(context, "没有可以下载该链接的应用")
        }
    }
}
