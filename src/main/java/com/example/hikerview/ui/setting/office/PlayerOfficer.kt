/*
 * Builds the player settings menu and reacts to each entry the user picks. show passes an ordered
 * list of labels to BaseSettingActivity together with this object, and handle maps a chosen label
 * to an action. Most actions read one preference, open an XPopup dialog with the current value
 * pre-selected, then write the new value and show a toast. Some entries instead delegate to
 * PlayerFastPlayOfficer, PlayerChooser, MoreSettingActivity or M3u8ClearRulePopup. Several entries
 * store a boolean as an option index, and the index mapping must stay in step with each dialog's
 * option order.
 */
package com.example.hikerview.ui.setting.office

import android.app.Activity

import chuangyuan.ycj.videolibrary.video.VideoPlayerManager

import com.example.hikerview.model.PlayerPosHis
import com.example.hikerview.ui.setting.MoreSettingActivity
import com.example.hikerview.ui.video.PlayerChooser
import com.example.hikerview.ui.video.view.M3u8ClearRulePopup
import com.example.hikerview.utils.DisplayUtil
import com.example.hikerview.utils.PreferenceMgr
import com.example.hikerview.utils.ToastMgr
import com.lxj.xpopup.XPopup

import org.litepal.LitePal

/**
 * 播放器相关设置
 */
object PlayerOfficer : ISettingOfficer {

    fun show(context: Activity) {
        // The numbered groups are separated by empty strings; these match no branch in handle, so
        // picking one does nothing. Every non-empty label must equal a branch string in handle
        // exactly, or selecting it does nothing.
        val list = mutableListOf(
            // 1
            "极速播放模式2.0", "自定义全局播放器", "备用播放器",
            // 2
            "跳过片头片尾","",
            // 3
            "小窗模式", 
            "AI全屏显示", "直接全屏播放/返回", "禁止自动横屏", "双指捏合缩放",
            // 4
            "",
            "与其他应用同时播放", "非WIFI网络提示", "音乐失败自动下一曲", "视频播放跳转",
            "视频播放结束", "投屏复制链接",
            // 5
            "",
            "倍速记忆设置", "长按倍速设置", "双击快进快退", "全局底部进度条",
            // 6
            "",
            "隧道播放模式", "清除播放进度", "自定义投屏", 
            // 7
            "",
            "M3U8广告清除")
        // This object is passed as the ISettingOfficer, and its handle receives the label the user
        // picked.
        BaseSettingActivity.show(context, "播放器相关设置", list, this)
    }

    override fun handle(context: Activity, text: String, callback: (text: String) -> Unit) {
        // Dispatch is by exact label text, so renaming an entry in show without renaming its
        // branch here breaks it.
        when (text) {
            "极速播放模式2.0" -> {
                PlayerFastPlayOfficer.show(context)
            }
            "备用播放器" -> {
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asConfirm("温馨提示", "备用播放器即软件在遇到无法播放的视频格式（如avi、rmvb）时，软件就会自动调用对应软件来播放，也可以在播放器界面一键调用备用播放器") {
                            // A different mode string from the global-player entry below is passed
                            // to the shared chooser.
                            PlayerChooser.setDefaultPlayer(context, "settingBack")
                        }.show()
            }
            "直接全屏播放/返回" -> {
                MoreSettingActivity.showDirectFullScreenAndBackDialog(context)
            }
            "自定义投屏" -> {
                showProjectionScreenView(context, null)
            }
            "跳过片头片尾" -> {
                MoreSettingActivity.showJumpPosDialog(context, null, null, null)
            }
            "自定义全局播放器" -> {
                PlayerChooser.setDefaultPlayer(context, "setting")
            }
            "与其他应用同时播放" -> {
                // When the key is missing, it defaults to true, which is the not-allowed state.
                val re = PreferenceMgr.getBoolean(context, "playReqFocus", true)
                // With the key at its true default, index is 1, and 1 xor 1 = 0 selects the first
                // option, not allowed.
                val index = if (re) {
                    1
                } else {
                    0
                }
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "与其他应用同时播放", arrayOf("不允许", "允许"),
                        null, index xor 1
                    ) { position, text ->
                        if (position == 0) {
                            // Removing the key rather than writing true relies on the true default
                            // above to restore the not-allowed state.
                            PreferenceMgr.remove(context, "playReqFocus")
                        } else {
                            PreferenceMgr.put(context, "playReqFocus", false)
                        }
                        ToastMgr.shortBottomCenter(context, "已设置为" + text + "与其他应用同时播放")
                    }
                    .show()
            }
            "视频播放结束" -> {
                // True means auto-return is on. The xor below turns true into index 0, the first
                // option on.
                val b = PreferenceMgr.getBoolean(context, "playEndAutoFinish", false)
                val cb: Int = if (b) {
                    1
                } else {
                    0
                }
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "视频播放结束自动回到上一级", arrayOf("开启", "关闭"),
                        null, cb xor 1
                    ) { position, text ->
                        PreferenceMgr.put(context, "playEndAutoFinish", "开启" == text)
                        ToastMgr.shortBottomCenter(context, "视频播放结束自动回到上一级已" + text)
                    }
                    .show()
            }
            "视频播放跳转" -> {
                // No xor is used here because option 1, do not jump, already lines up with true.
                val b = PreferenceMgr.getBoolean(context, "thirdPlayerNotGoDefault", false)
                val cb: Int = if (b) {
                    1
                } else {
                    0
                }
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "是否要先跳转默认播放器再跳转第三方播放器", arrayOf(
                            "要跳转",
                            "不跳转"
                        ),
                        null, cb
                    ) { position, text ->
                        PreferenceMgr.put(context, "thirdPlayerNotGoDefault", "不跳转" == text)
                        ToastMgr.shortBottomCenter(context, "已设置为" + text)
                    }
                    .show()
            }
            "双击快进快退" -> {
                // The value is stored as an int, and any positive value counts as enabled. The
                // default 10 therefore shows on at index 0.
                val mode = PreferenceMgr.getInt(context, "custom", "dcMode", 10)
                val cb: Int = if (mode > 0) {
                    0
                } else {
                    1
                }
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "双击屏幕边缘快进快退", arrayOf(
                            "开启",
                            "关闭"
                        ),
                        null, cb
                    ) { position, text ->
                        val m = if (position == 0) {
                            10
                        } else {
                            0
                        }
                        // Enabling always writes 10 and disabling writes 0, whatever positive
                        // value was stored before.
                        PreferenceMgr.put(context, "custom", "dcMode", m)
                        ToastMgr.shortBottomCenter(context, "已" + text + "双击屏幕边缘快进快退")
                    }
                    .show()
            }
            "长按倍速设置" -> {
                // The sign of the stored value selects the mode. Values 2 to 4 multiply the
                // current speed, and -2 to -4 mean a fixed speed.
                val times = PreferenceMgr.getInt(context, "custom", "fastPlayTimes", 2)
                // Positive values map to indexes 0 to 2 by subtracting 2, so 3 gives index 1.
                // Non-positive values map to indexes 3 to 5 as 1 - times, so -3 gives 4, the fixed
                // 3x entry.
                val cb: Int = if (times > 0) {
                    times - 2
                } else {
                    1 - times
                }
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "长按临时倍速设置", arrayOf(
                            "2倍(原速度上加倍)",
                            "3倍(原速度上加倍)",
                            "4倍(原速度上加倍)",
                            "固定2倍",
                            "固定3倍",
                            "固定4倍"
                        ),
                        null, cb
                    ) { position, text ->
                        // positive values multiply the current speed, non-positive ones mean a fixed speed
                        val ti = if (position > 2) {
                            // This inverts the index formula above: position 4 gives 1 - 4 = -3,
                            // fixed 3x, and position 1 gives 3, triple the current speed.
                            1 - position
                        } else {
                            position + 2
                        }
                        PreferenceMgr.put(context, "custom", "fastPlayTimes", ti)
                        // The new value is also written to the static field, so playback can use
                        // it without re-reading preferences.
                        VideoPlayerManager.FAST_PLAY_TIMES = ti
                        ToastMgr.shortBottomCenter(context, "已设置为$text")
                    }
                    .show()
            }
            "倍速记忆设置" -> {
                // This flag lives in the SETTING_CONFIG store, not the default one, so the read
                // and write must both name it.
                val b =
                    PreferenceMgr.getBoolean(context, PreferenceMgr.SETTING_CONFIG, "memoryPlaySpeed", false)
                val cb: Int = if (b) {
                    1
                } else {
                    0
                }
                // True becomes index 0, which keeps the speed after a restart.
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "倍速记忆设置", arrayOf(
                            "重启后依然使用倍速",
                            "仅运行期间保留倍速"
                        ),
                        null, cb xor 1
                    ) { position, text ->
                        PreferenceMgr.put(
                            context,
                            PreferenceMgr.SETTING_CONFIG,
                            "memoryPlaySpeed",
                            "重启后依然使用倍速" == text
                        )
                        ToastMgr.shortBottomCenter(context, "已设置为$text")
                    }
                    .show()
            }
            "非WIFI网络提示" -> {
                // This dialog pre-selects nothing; the current state is shown only in the title
                // text.
                val b = PreferenceMgr.getBoolean(context, "networkNotify", true)
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "视频播放非WIFI网络提示，当前：" + if (b) {
                            "开启"
                        } else {
                            "关闭"
                        }, arrayOf("开启", "关闭")
                    ) { position, text ->
                        PreferenceMgr.put(context, "networkNotify", "开启" == text)
                        ToastMgr.shortBottomCenter(context, "非WIFI网络提示$text")
                    }
                    .show()
            }
            "全局底部进度条" -> {
                // The key defaults to false. Showing the bar writes true, and hiding it removes
                // the key, which falls back to false.
                val b = PreferenceMgr.getBoolean(context, "btpb", false)
                val cb: Int = if (b) {
                    1
                } else {
                    0
                }
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "全局底部进度条", arrayOf(
                            "显示",
                            "不显示"
                        ),
                        null, cb xor 1
                    ) { position, text ->
                        if (position == 1) {
                            PreferenceMgr.remove(context, "btpb")
                        } else {
                            PreferenceMgr.put(context, "btpb", true)
                        }
                        ToastMgr.shortBottomCenter(context, "已设置为" + text + "全局底部进度条")
                    }
                    .show()
            }
            "清除播放进度" -> {
                // Confirming deletes every saved PlayerPosHis row through LitePal. Nothing is
                // stored to restore them afterwards.
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asConfirm("温馨提示", "确认重置清除所有视频音乐播放进度？注意清除后所有音视频将从头开始播放") {
                            LitePal.deleteAll(PlayerPosHis::class.java)
                            ToastMgr.shortCenter(context, "音视频播放进度已清除")
                        }.show()
            }
            "音乐失败自动下一曲" -> {
                // The current state is read once, when the dialog opens. Confirming writes its
                // negation, so cancelling leaves the value unchanged.
                val b = PreferenceMgr.getBoolean(context, "autoNextMusic", false)
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asConfirm(
                                "音乐失败自动下一曲",
                                "音乐播放失败可以自动下一曲，当前已" + (if (b) {
                                    "开启"
                                } else {
                                    "关闭"
                                }) + "，确定" + (if (b) {
                                    "关闭"
                                } else {
                                    "开启"
                                }) + "？"
                        ) {
                            val on = !b
                            PreferenceMgr.put(context, "autoNextMusic", on)
                            ToastMgr.shortBottomCenter(context,
                                    "已" + if (on) {
                                        "开启"
                                    } else {
                                        "关闭"
                                    }
                            )
                        }.show()
            }
            "小窗模式" -> {
                // The picture-in-picture settings dialog is owned by MoreSettingActivity.
                MoreSettingActivity.showPiPModeSetting(context)
            }
            "双指捏合缩放" -> {
                // The key is spelled towFingerTouch. Any code that reads it must use the same
                // spelling, and it defaults to true.
                val b = PreferenceMgr.getBoolean(context, "towFingerTouch", true)
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                    .asBottomList(
                        "双指捏合缩放，当前：" + if (b) {
                            "开启"
                        } else {
                            "关闭"
                        }, arrayOf("开启", "关闭")
                    ) { position, text ->
                        PreferenceMgr.put(context, "towFingerTouch", "开启" == text)
                        ToastMgr.shortBottomCenter(context, "已" + text)
                    }
                    .show()
            }
            "投屏复制链接" -> {
                // The flag is read from SETTING_CONFIG, defaulting to true. True pre-selects index
                // 0, copy the link, and the result is saved as position == 0.
                val copyUrl =
                    PreferenceMgr.getBoolean(context, PreferenceMgr.SETTING_CONFIG, "dlanCopyUrl", true)
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asBottomList(
                                "投屏时", arrayOf("自动复制链接到剪贴板", "不复制链接仅提示"),
                                null, if (copyUrl) 0 else 1, true
                        ) { position, text ->
                            PreferenceMgr.put(
                                    context,
                                    PreferenceMgr.SETTING_CONFIG,
                                    "dlanCopyUrl",
                                    position == 0
                            )
                            ToastMgr.shortCenter(context, "已设置为$text")
                        }
                        .show()
            }
            "隧道播放模式" -> {
                // The flag lives in the custom preference store, like dcMode and fastPlayTimes. As
                // with the music entry, confirming stores the negation of the value read here.
                val on = PreferenceMgr.getBoolean(context, "custom", "tunneling", false)
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asConfirm("隧道模式",
                                "隧道模式为 4K/HDR 内容提供了更好的支持，但可能无法在所有设备上工作。当前已" + (if (on) "开启" else "关闭") + "，确定" + (if (!on) "开启" else "关闭") + "？"
                        ) {
                            PreferenceMgr.put(context, "custom", "tunneling", !on)
                            ToastMgr.shortBottomCenter(context, "已" + if (!on) "开启" else "关闭")
                        }
                        .show()
            }
            "M3U8广告清除" -> {
                // Soft-input auto-open is turned off, so the rule editor opens without raising the
                // keyboard.
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .autoOpenSoftInput(false)
                        .asCustom(M3u8ClearRulePopup(context))
                        .show()
            }
            "AI全屏显示" -> {
                val useNotch = PreferenceMgr.getBoolean(context, "useNotch", true)
                // In XPopup's asConfirm, the confirm listener comes before the cancel listener.
                // The confirm button, labelled on, therefore stores true, and the cancel button,
                // labelled off, stores false. The final false keeps the cancel button visible.
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asConfirm(
                            "AI全屏显示",
                            "开启后视频播放和多图模式（类似漫画）的显示区域将延申到刘海、挖孔区域，当前处于${if (useNotch) "开启" else "关闭"}状态",
                            "关闭",
                            "开启",
                            {
                                PreferenceMgr.put(context, "useNotch", true)
                                ToastMgr.shortCenter(context, "已开启AI全屏显示")
                            },
                            {
                                PreferenceMgr.put(context, "useNotch", false)
                                ToastMgr.shortCenter(context, "已关闭AI全屏显示")
                            },
                                false
                    ).show()
            }
            "禁止自动横屏" -> {
                // True, allowed, becomes index 1, which matches the second option allow without
                // any xor.
                val originCb =
                        if (PreferenceMgr.getBoolean(context, "autoLand", true)) 1 else 0
                XPopup.Builder(context).borderRadius(DisplayUtil.dpToPx(context, 16))
                        .asBottomList(
                                "重力感应自动横屏", arrayOf(
                                "禁止",
                                "允许"
                        ),
                                null, originCb
                        ) { position, text ->
                            PreferenceMgr.put(context, "autoLand", "允许" == text)
                            ToastMgr.shortBottomCenter(context, "已" + text + "重力感应自动横屏")
                        }
                        .show()
            }
        }
    }
}
