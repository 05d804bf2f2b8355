/*
 * Checks the history list screen with two saved ViewHistory rows: a second-level list entry with
 * rule params and a last click, and a web page with a video url and a picture. It reads the rows'
 * texts in list and grid mode, follows taps to the page, the video and a FilmListActivity built
 * from the rule, and deletes one entry through the long-press dialog, confirming the database
 * keeps only the other.
 */
package com.example.hikerview.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.example.hikerview.R;
import com.example.hikerview.TestSupport;
import com.example.hikerview.model.ViewHistory;
import com.example.hikerview.ui.home.FilmListActivity;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.utils.PreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryListActivityTest {

    /**
     * Starts a new screen and waits until its list has laid out the given number of rows.
     */
    private static RecyclerView open(int rows) {
        RecyclerView list = Robolectric.setupActivity(HistoryListActivity.class).findViewById(R.id.recyclerView);
        TestSupport.waitUntil(() -> list.getChildCount() == rows);
        return list;
    }

    @Test
    public void showsOpensResumesAndDeletesEntries() {
        ArticleListRule rule = new ArticleListRule();
        rule.setTitle("规则R");
        rule.setUrl("https://www.site.com/list");
        ViewHistory film = new ViewHistory();
        film.setType("二级列表");
        film.setTitle("剧A");
        film.setUrl("https://www.site.com/a;get");
        film.setParams(JSON.toJSONString(rule));
        film.setLastClick("第3集@@1");
        // Times of 1000 and 2000 ms put the page, the later one, first.
        film.setTime(new Date(1000));
        film.save();
        ViewHistory page = new ViewHistory();
        page.setType("网页浏览");
        page.setTitle("页B");
        page.setUrl("http://page.org/b");
        page.setVideoUrl("http://page.org/b.mp4");
        page.setPicUrl("http://127.0.0.1:1/b.jpg");
        page.setTime(new Date(2000));
        page.save();

        RecyclerView list = open(2);
        HistoryListActivity activity = (HistoryListActivity) list.getContext();
        // The web row shows its host and a resume-video card; the list row shows the rule title
        // with the rule url's domain without www, and the episode before @@ as its footprint.
        assertEquals(Arrays.asList("页B", "page.org", "续播视频", "剧A", "规则R | site.com", "足迹：第3集"),
                TestSupport.texts(list));
        // The image box shows for the row with a picture url and is gone for the other.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_result_img_bg).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_result_img_bg).getVisibility());

        list.getChildAt(0).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "http://page.org/b"), Arrays.asList(web.getAction(), web.getDataString()));
        list.getChildAt(0).findViewById(R.id.item_video_card).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList("http://page.org/b.mp4", "video/*"), Arrays.asList(video.getDataString(), video.getType()));
        list.getChildAt(1).performClick();
        // Tapping the list row opens a FilmListActivity showing the history title and the rule's
        // url.
        FilmListActivity screen = TestSupport.follow(activity, FilmListActivity.class);
        assertEquals(Arrays.asList("剧A", "https://www.site.com/list"), TestSupport.texts(screen.findViewById(android.R.id.content)));

        PreferenceMgr.put(activity, "hisGridMode", true);
        // Grid mode drops host, rule and the footprint label, showing the bare last click.
        assertEquals(Arrays.asList("页B", "剧A", "第3集"), TestSupport.texts(open(2)));

        // This is still the first screen's list in list mode; confirming deletes 剧A from the list
        // and the database.
        list.getChildAt(1).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> list.getChildCount() == 1);
        assertEquals("页B", TestSupport.texts(list).get(0));
        assertEquals(1, LitePal.count(ViewHistory.class));
        assertEquals("页B", LitePal.findAll(ViewHistory.class).get(0).getTitle());
    }
}
