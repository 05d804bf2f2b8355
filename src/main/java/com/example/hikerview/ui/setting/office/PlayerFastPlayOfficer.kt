/*
 * Offers on and off in a bottom list, preselecting row 0 when the stored flag is true and row 1
 * otherwise. Picking row 0 stores true under fastPlayMode in the custom preferences, and any other
 * row stores false. The toast names the chosen row.
 */
package com.example.hikerview.ui.setting.office

import android.app.Activity
import com.example.hikerview.utils.DisplayUtil
import com.example.hikerview.utils.PreferenceMgr
import com.example.hikerview.utils.ToastMgr
import com.lxj.xpopup.XPopup

/**
 * 极速播放模式2.0: whether videos start playing before the whole stream is probed.
 */
object PlayerFastPlayOfficer {

    fun show(context: Activity) {
        val on = PreferenceMgr.getBoolean(context, "custom", "fastPlayMode", false)
        XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
            .asBottomList("极速播放模式2.0", arrayOf("开启", "关闭"), null, if (on) 0 else 1) { position, text ->
                PreferenceMgr.put(context, "custom", "fastPlayMode", position == 0)
                ToastMgr.shortBottomCenter(context, "极速播放模式2.0已$text")
            }
            .show()
    }
}
