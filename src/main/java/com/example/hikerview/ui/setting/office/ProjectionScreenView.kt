/*
 * Shows a bottom list of cast modes preselecting the stored index, which is 0 when unset. Picking
 * one writes its index back before the toast and the callback.
 */
package com.example.hikerview.ui.setting.office

import android.app.Activity
import com.example.hikerview.utils.DisplayUtil
import com.example.hikerview.utils.PreferenceMgr
import com.example.hikerview.utils.ToastMgr
import com.lxj.xpopup.XPopup

/**
 * Stored values are indices into this array, so its order decides what a saved mode means.
 */
private val projectionModes = arrayOf("内置投屏", "系统投屏", "第三方投屏应用")

/**
 * 自定义投屏: how a video is cast; the chosen mode is stored and handed to the callback.
 */
fun showProjectionScreenView(context: Activity, callback: ((String) -> Unit)?) {
    val mode = PreferenceMgr.getInt(context, "projectionMode", 0)
    XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
        .asBottomList("自定义投屏", projectionModes, null, mode) { position, text ->
            PreferenceMgr.put(context, "projectionMode", position)
            ToastMgr.shortBottomCenter(context, "已设置为$text")
            // The optional callback gets the mode's label, not its index.
            callback?.invoke(text)
        }
        .show()
}
