/*
 * Drives the player settings screen through Robolectric. A fake video player activity is
 * registered, `PlayerOfficer.INSTANCE.show` opens a `BaseSettingActivity`, and each test taps rows
 * by their text, answers the dialog that appears, and reads what landed in SharedPreferences,
 * LitePal or a started intent. The helpers chain together: `tap` clicks a row and returns the
 * newest dialog, `click` presses a button and drains the main looper, `stored` reads one raw
 * preference, and `check` runs a table of these steps while checking which list row is
 * preselected.
 */
package com.example.hikerview.ui.setting.office;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chuangyuan.ycj.videolibrary.video.VideoPlayerManager;

import com.example.hikerview.R;
import com.example.hikerview.TestSupport;
import com.example.hikerview.model.PlayerPosHis;
import com.example.hikerview.ui.video.PlayerChooser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tall screen lets the RecyclerView lay out every row at once; it only creates child views for
 * rows that fit, and the tests look rows up among those children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class PlayerOfficerTest {
    private static final String P = "com.example.player";
    private BaseSettingActivity screen;
    private RecyclerView rows;

    @Before
    public void openScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComponentName player = new ComponentName(P, P + ".Play");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataType("video/*");
        shadowOf(from.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(from.getPackageManager()).addIntentFilterForActivity(player, filter);
        PlayerOfficer.INSTANCE.show(from);
        screen = TestSupport.follow(from, BaseSettingActivity.class);
        rows = screen.findViewById(R.id.recyclerView);
        // 28 children are 23 named rows plus 5 that read as empty strings in the order test.
        TestSupport.waitUntil(() -> rows.getChildCount() == 28);
    }

    /**
     * Clicks each child whose text matches, with no early exit, then returns the latest dialog
     * Robolectric saw; if nothing matches, that is whatever dialog was shown before, so a wrong
     * name fails later on a cast or an assertion.
     */
    private Dialog tap(String row) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(row)) {
                v.performClick();
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs the work the click posted, so the preference is written before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object stored(String file, String key) {
        // Mode 0 is MODE_PRIVATE; the raw stored object is returned, or null when the key is
        // absent, so tables can tell Integer 2 from Boolean true.
        return screen.getSharedPreferences(file, 0).getAll().get(key);
    }

    /** Each line: row, file, key, preselected row (-1: none), row or button picked, value stored. */
    private void check(Object[][] table) {
        for (Object[] t : table) {
            String row = (String) t[0];
            AlertDialog d = (AlertDialog) tap(row);
            int pre = (int) t[3];
            int pick = (int) t[4];
            // A plain item list also reports -1, since ListView gives INVALID_POSITION without
            // single choice mode.
            assertEquals(row, pre, d.getListView() == null ? -1 : d.getListView().getCheckedItemPosition());
            // DialogInterface button constants are negative (BUTTON_POSITIVE -1, BUTTON_NEGATIVE
            // -2), so a negative pick is a button and any other value is a list position.
            if (pick < 0) {
                click(d, pick);
            } else {
                shadowOf(d).clickOnItem(pick);
            }
            assertEquals(row, t[5], stored((String) t[1], (String) t[2]));
            // Reopening must preselect the pick, so the screen reads back what it stored; for
            // example, 极速播放模式2.0 starts at 1, picking 0 stores true, and the reopened list checks
            // 0.
            if (pre >= 0) {
                assertEquals(row, pick, ((AlertDialog) tap(row)).getListView().getCheckedItemPosition());
            }
        }
    }

    @Test
    public void rowsInOrderAndEachStoresItsChoice() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View v = rows.getChildAt(i);
            shown.add(v instanceof TextView ? ((TextView) v).getText().toString() : "");
        }
        assertEquals(Arrays.asList("极速播放模式2.0", "自定义全局播放器", "备用播放器", "跳过片头片尾", "",
                "小窗模式", "AI全屏显示", "直接全屏播放/返回", "禁止自动横屏", "双指捏合缩放", "",
                "与其他应用同时播放", "非WIFI网络提示", "音乐失败自动下一曲", "视频播放跳转", "视频播放结束", "投屏复制链接", "",
                "倍速记忆设置", "长按倍速设置", "双击快进快退", "全局底部进度条", "",
                "隧道播放模式", "清除播放进度", "自定义投屏", "", "M3U8广告清除"), shown);
        check(new Object[][]{
                {"极速播放模式2.0", "custom", "fastPlayMode", 1, 0, true},
                {"自定义全局播放器", "default", "player", 0, 1, P},
                {"直接全屏播放/返回", "default", "directFullScreenMode", 0, 2, 2},
                {"小窗模式", "default", "pipMode", 0, 1, 1},
                {"自定义投屏", "default", "projectionMode", 0, 2, 2},
                {"视频播放结束", "default", "playEndAutoFinish", 1, 0, true},
                {"视频播放跳转", "default", "thirdPlayerNotGoDefault", 0, 1, true},
                {"双击快进快退", "custom", "dcMode", 0, 1, 0},
                {"倍速记忆设置", "setting_config", "memoryPlaySpeed", 1, 0, true},
                {"非WIFI网络提示", "default", "networkNotify", -1, 1, false},
                {"全局底部进度条", "default", "btpb", 1, 0, true},
                {"双指捏合缩放", "default", "towFingerTouch", -1, 1, false},
                {"投屏复制链接", "setting_config", "dlanCopyUrl", 0, 1, false},
                {"禁止自动横屏", "default", "autoLand", 1, 0, false},
                {"音乐失败自动下一曲", "default", "autoNextMusic", -1, BUTTON_POSITIVE, true},
                {"隧道播放模式", "custom", "tunneling", -1, BUTTON_POSITIVE, true},
                {"AI全屏显示", "default", "useNotch", -1, BUTTON_NEGATIVE, false}});
        assertNull(stored("setting_config", "adBlock"));
    }

    @Test
    public void longPressSpeedAndPlayTogetherMapBothWays() {
        // Each step starts from the previous pick, checking the mapping both ways: positions 0, 1,
        // 2 store 2, 3, 4 and positions 3, 4, 5 store -2, -3, -4. A stored -4 must reopen at 5.
        // Picking 0 for playReqFocus removes the key.
        check(new Object[][]{
                {"长按倍速设置", "custom", "fastPlayTimes", 0, 0, 2},
                {"长按倍速设置", "custom", "fastPlayTimes", 0, 3, -2},
                {"长按倍速设置", "custom", "fastPlayTimes", 3, 5, -4},
                {"长按倍速设置", "custom", "fastPlayTimes", 5, 1, 3},
                {"长按倍速设置", "custom", "fastPlayTimes", 1, 4, -3},
                {"长按倍速设置", "custom", "fastPlayTimes", 4, 2, 4},
                {"与其他应用同时播放", "default", "playReqFocus", 0, 1, false},
                {"与其他应用同时播放", "default", "playReqFocus", 1, 0, null}});
        // The last pick stored 4, and the same value must reach the player's static fast play
        // speed.
        assertEquals(4, VideoPlayerManager.FAST_PLAY_TIMES);
    }

    @Test
    public void dialogsStoreWhatIsChosen() {
        new PlayerPosHis().save();
        new PlayerPosHis().save();
        click((AlertDialog) tap("清除播放进度"), BUTTON_POSITIVE);
        assertEquals(0, LitePal.count(PlayerPosHis.class));

        AlertDialog jump = (AlertDialog) tap("跳过片头片尾");
        // The input popup's EditText is the first child of the FrameLayout set as the dialog's
        // view.
        EditText input = (EditText) ((FrameLayout) shadowOf(jump).getView()).getChildAt(0);
        assertEquals("0,0", input.getText().toString());
        input.setText("5,10");
        click(jump, BUTTON_POSITIVE);
        // "5,10" is split at the comma into two Integer preferences.
        assertEquals(Arrays.asList(5, 10), Arrays.asList(stored("default", "jumpStart"), stored("default", "jumpEnd")));

        // A custom dialog rather than an AlertDialog; text saved with btn_ok must show again when
        // the dialog is reopened.
        Dialog m3u8 = tap("M3U8广告清除");
        ((EditText) m3u8.findViewById(R.id.m3u8_rules)).setText("a\nb");
        m3u8.findViewById(R.id.btn_ok).performClick();
        EditText again = tap("M3U8广告清除").findViewById(R.id.m3u8_rules);
        assertEquals("a\nb", again.getText().toString());

        // Confirming opens a second list; position 1 is the fake player, stored as backup and then
        // targeted by the intent PlayerChooser starts.
        click((AlertDialog) tap("备用播放器"), BUTTON_POSITIVE);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(P, stored("default", "backupPlayer"));
        PlayerChooser.startPlayer(screen, "t", "http://h/v.mp4");
        assertEquals(P, shadowOf(screen).getNextStartedActivity().getPackage());
    }
}
