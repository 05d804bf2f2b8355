/*
 * Static helpers, not an activity, that read and write PreferenceMgr values: the sync switches,
 * two mode pickers that share chooseMode, and the seconds to skip at the opening and ending. Each
 * dialog preselects the stored value. It writes the new choice as soon as it is picked or
 * confirmed, then shows a toast.
 */
package com.example.hikerview.ui.setting;

import android.content.Context;

import com.example.hikerview.ui.Application;
import com.example.hikerview.utils.DisplayUtil;
import com.example.hikerview.utils.PreferenceMgr;
import com.example.hikerview.utils.StringUtil;
import com.example.hikerview.utils.ToastMgr;
import com.lxj.xpopup.XPopup;

/**
 * The more-settings dialogs that other settings pages open; each stores what is chosen.
 */
public class MoreSettingActivity {
    /**
     * Index i of getSyncList is the switch stored under key i here, so reordering the keys shifts
     * what each caller reads.
     */
    private static final String[] SYNC_KEYS = {"syncRules", "syncCollections", "syncHistories", "syncPlayPos", "syncJs"};

    /**
     * What multi-device sync takes: rules, collections, histories, play positions and scripts;
     * each on unless switched off.
     */
    public static boolean[] getSyncList() {
        boolean[] list = new boolean[SYNC_KEYS.length];
        for (int i = 0; i < SYNC_KEYS.length; i++) {
            list[i] = PreferenceMgr.getBoolean(Application.getContext(), PreferenceMgr.SETTING_CONFIG, SYNC_KEYS[i], true);
        }
        return list;
    }

    public static void showDirectFullScreenAndBackDialog(Context context) {
        chooseMode(context, "直接全屏播放/返回", "directFullScreenMode",
                new String[]{"关闭", "直接全屏播放", "直接全屏播放，退出全屏直接返回"});
    }

    public static void showPiPModeSetting(Context context) {
        chooseMode(context, "小窗模式", "pipMode", new String[]{"关闭", "离开播放页时自动小窗"});
    }

    /**
     * The stored int is an index into modes. It is used both to preselect a row and as the value
     * saved, and an unset key starts on index 0.
     */
    private static void chooseMode(Context context, String title, String key, String[] modes) {
        new XPopup.Builder(context)
                .borderRadius(DisplayUtil.dpToPx(context, 16))
                .asBottomList(title, modes, null, PreferenceMgr.getInt(context, key, 0), (position, text) -> {
                    PreferenceMgr.put(context, key, position);
                    ToastMgr.shortBottomCenter(context, "已设置为" + text);
                })
                .show();
    }

    /**
     * How many seconds of the opening and the ending to skip, for a rule or (rule null) for
     * every video; start and end, when given, fill the input instead of the stored values.
     */
    public static void showJumpPosDialog(Context context, String rule, Integer start, Integer end) {
        // A rule gets its own keys: rule "abc" reads and writes "jumpStart@abc" and "jumpEnd@abc".
        // A null or empty rule uses the plain keys.
        String suffix = StringUtil.isEmpty(rule) ? "" : "@" + rule;
        int startSec = start != null ? start : PreferenceMgr.getInt(context, "jumpStart" + suffix, 0);
        int endSec = end != null ? end : PreferenceMgr.getInt(context, "jumpEnd" + suffix, 0);
        new XPopup.Builder(context)
                .borderRadius(DisplayUtil.dpToPx(context, 16))
                .asInputConfirm("跳过片头片尾", "输入片头和片尾的秒数，用英文逗号隔开", startSec + "," + endSec,
                        "片头秒数,片尾秒数", text -> {
                            // "30,15" stores 30 and 15. "30" or "30," stores an end of 0, since
                            // split drops a trailing empty part, and text after a second comma is
                            // ignored. Empty or non-numeric parts reach the catch, and nothing is
                            // stored.
                            String[] parts = text.split(",");
                            try {
                                int s = Integer.parseInt(parts[0].trim());
                                int e = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
                                PreferenceMgr.put(context, "jumpStart" + suffix, s);
                                PreferenceMgr.put(context, "jumpEnd" + suffix, e);
                                ToastMgr.shortBottomCenter(context, "已设置跳过片头" + s + "秒，片尾" + e + "秒");
                            } catch (NumberFormatException ex) {
                                ToastMgr.shortBottomCenter(context, "格式有误");
                            }
                        })
                .show();
    }
}
