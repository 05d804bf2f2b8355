/*
 * Both public methods meet only through the default preference file: setDefaultPlayer stores a
 * package name under one of two keys, and startPlayer reads those keys back to pin its intent to
 * that package. Each builds its intent with videoIntent, so the picker lists the same kind of
 * activity that startPlayer later targets.
 */
package com.example.hikerview.ui.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.example.hikerview.utils.DisplayUtil;
import com.example.hikerview.utils.PreferenceMgr;
import com.example.hikerview.utils.StringUtil;
import com.example.hikerview.utils.ToastMgr;
import com.lxj.xpopup.XPopup;

import java.util.List;

/**
 * The video players the system offers: the default one (key "player") and the fallback one (key
 * "backupPlayer") are chosen among them; startPlayer opens a video with the default, else the
 * fallback, else lets the system ask.
 */
public class PlayerChooser {
    private static final String PLAYER = "player";
    private static final String BACKUP_PLAYER = "backupPlayer";

    private static Intent videoIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    /**
     * "setting" chooses the default player, "settingBack" the fallback one; the first row clears
     * the choice.
     */
    public static void setDefaultPlayer(Context context, String mode) {
        boolean back = "settingBack".equals(mode);
        String key = back ? BACKUP_PLAYER : PLAYER;
        PackageManager pm = context.getPackageManager();
        // The uri serves only as a probe for the query, and an http address lets players that
        // filter by scheme match too.
        List<ResolveInfo> players = pm.queryIntentActivities(videoIntent(Uri.parse("http://localhost/video.mp4")), 0);
        // Each array is one slot longer than the list because row 0 is the clear option, so player
        // i lands at i + 1 and packages[0] stays null.
        String[] names = new String[players.size() + 1];
        String[] packages = new String[players.size() + 1];
        names[0] = "不设置（每次询问）";
        String current = PreferenceMgr.getString(context, key, "");
        // Stays 0 when nothing is saved or the saved package is no longer listed; a saved package
        // matching the second player gives 2.
        int checked = 0;
        for (int i = 0; i < players.size(); i++) {
            names[i + 1] = String.valueOf(players.get(i).loadLabel(pm));
            packages[i + 1] = players.get(i).activityInfo.packageName;
            if (packages[i + 1].equals(current)) {
                checked = i + 1;
            }
        }
        new XPopup.Builder(context)
                .borderRadius(DisplayUtil.dpToPx(context, 16))
                .asBottomList(back ? "选择备用播放器" : "选择全局播放器", names, null, checked, (position, text) -> {
                    // The key is removed rather than given an empty value, so startPlayer's
                    // getString falls back to its empty default.
                    if (position == 0) {
                        PreferenceMgr.remove(context, key);
                    } else {
                        PreferenceMgr.put(context, key, packages[position]);
                    }
                    ToastMgr.shortBottomCenter(context, "已设置为" + text);
                })
                .show();
    }

    public static void startPlayer(Context context, String title, String url) {
        Intent intent = videoIntent(Uri.parse(url));
        intent.putExtra("title", title);
        String player = PreferenceMgr.getString(context, PLAYER, "");
        // The fallback key is read only when no default is saved; with neither, no package is set
        // and the system asks.
        if (StringUtil.isEmpty(player)) {
            player = PreferenceMgr.getString(context, BACKUP_PLAYER, "");
        }
        if (StringUtil.isNotEmpty(player)) {
            intent.setPackage(player);
        }
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastMgr.shortBottomCenter(context, "没有可以播放该视频的应用");
        }
    }
}
