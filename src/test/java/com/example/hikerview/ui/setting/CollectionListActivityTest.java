/*
 * Exercises the collection list screen under Robolectric against the LitePal database. Each test
 * saves ViewCollection rows through add, opens the screen and reads rows and group tabs back from
 * the laid-out views. Helpers find a shown text, click it or its nearest clickable ancestor, pick
 * options from the latest dialog, and poll with expect until the views reach a wanted state. The
 * tests cover tabs and search, tap and long-press actions, group renames and clearing by age, row
 * binding while an update runs, and the chapter update check against a TestSupport.Server.
 */
package com.example.hikerview.ui.setting;

import static com.example.hikerview.TestSupport.texts;
import static com.example.hikerview.TestSupport.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout;

import com.example.hikerview.R;
import com.example.hikerview.TestSupport;
import com.example.hikerview.model.ViewCollection;
import com.example.hikerview.ui.home.FilmListActivity;
import com.example.hikerview.ui.home.MainActivity;
import com.example.hikerview.ui.setting.office.BaseSettingActivity;
import com.example.hikerview.utils.PreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

/** The collections screen (issue 3) and its update check against a local site (issue 4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h2000dp")
public class CollectionListActivityTest {
    /**
     * Kind strings for setMITitle: second-level list, video link and web page; web pages get a tab
     * of their own, and each kind opens differently on tap.
     */
    static final String L = "二级列表", V = "视频链接", W = "网页浏览";

    /**
     * The params JSON holds the title prefixed with R plus the url, which search and the update
     * check read; the time is set hoursAgo back (0.5 gives 1800000 ms), and saveNotUpdateTime is
     * used so that back-dated time decides the order and the age-based clears.
     */
    static ViewCollection add(String title, String kind, String group, String url, double hoursAgo) {
        ViewCollection c = new ViewCollection();
        c.setMTitle(title);
        c.setMITitle(kind);
        c.setGroup(group);
        c.setCUrl(url);
        c.setParams("{\"title\":\"R" + title + "\",\"url\":\"" + url + "\"}");
        c.setTime(new Date(System.currentTimeMillis() - (long) (hoursAgo * 3600000)));
        c.saveNotUpdateTime();
        return c;
    }

    /**
     * The group extra picks the tab to show; a null group shows all.
     */
    static CollectionListActivity open(String group) {
        return Robolectric.buildActivity(CollectionListActivity.class, new Intent().putExtra("group", group)).setup().get();
    }

    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.ad_list_recycler_view);
    }

    /** The rows' titles, or each row as its title, last text (status or footprint) and ● for a badge. */
    static String rows(Activity a, boolean titleOnly) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list(a).getChildCount(); i++) {
            View r = list(a).getChildAt(i);
            List<String> t = texts(r);
            // With titleOnly only the first text is added; otherwise the last text and ● for a
            // shown badge follow, so a row titled 新 with status 第2章 and a badge adds 新第2章●,.
            rows.append(t.get(0)).append(titleOnly ? "" : t.get(t.size() - 1) + (((BGABadgeRelativeLayout) r).isShowBadge() ? "●" : "")).append(",");
        }
        return rows.toString();
    }

    /**
     * Polls until want equals got; on time out it asserts once more so the failure reports both
     * values rather than a bare time-out.
     */
    static void expect(Object want, Supplier<Object> got) {
        try {
            waitUntil(() -> want.equals(got.get()));
        } catch (AssertionError e) {
            assertEquals(want, got.get());
        }
    }

    static void titles(Activity a, String want) {
        expect(want, () -> rows(a, true));
    }

    static void tabs(Activity a, String... want) {
        expect(asList(want), () -> texts(a.findViewById(R.id.group_recycler_view)));
    }

    /**
     * Depth-first search for the first TextView whose text matches exactly; the loop stops once a
     * child yields a match and returns null when none does.
     */
    static TextView find(View v, String text) {
        TextView found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? (TextView) v : null;
        for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = find(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Clicks the shown text (a list row, a button, an option) under the view. */
    static boolean click(View v, String text) {
        View t = find(v, text);
        // Rows of a ListView are clicked as list items, so the list's item listener gets the row's
        // position.
        if (t != null && t.getParent() instanceof ListView) {
            ListView l = (ListView) t.getParent();
            return l.performItemClick(t, l.getPositionForView(t), 0);
        }
        // Otherwise climb from the text to the nearest view with a click listener and click that;
        // with none found the result is false.
        while (t != null && !t.hasOnClickListeners()) {
            t = t.getParent() instanceof View ? (View) t.getParent() : null;
        }
        return t != null && t.performClick();
    }

    static void choose(String text) {
        // Retries until a dialog is showing and the click on the text succeeds, so options
        // appearing after a later looper pass are still found.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    static View row(Activity a, int row) {
        // Waits for pending adapter updates so the child at that index is the row for that
        // position.
        waitUntil(() -> !list(a).hasPendingAdapterUpdates());
        return list(a).getChildAt(row).findViewById(R.id.item_ad_bg);
    }

    static void tap(Activity a, int row) {
        row(a, row).performClick();
    }

    static void longPress(Activity a, int row, String... picks) {
        row(a, row).performLongClick();
        asList(picks).forEach(CollectionListActivityTest::choose);
    }

    static void menu(Activity a, String... picks) {
        a.findViewById(R.id.menu_icon).performClick();
        asList(picks).forEach(CollectionListActivityTest::choose);
    }

    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void hubOpensTabsOfGroupsFilteredAndSearched() throws Exception {
        add("网页", W, null, "http://w/a", 1);
        add("剧集", L, "追剧", "http://s/1", 2);
        add("电影", V, "影视", "http://v/m.mp4", 3);
        add("秘密", L, "私密收藏", "http://p", 4);
        add("旧剧", L, "追剧", "http://s/2", 5);
        BaseSettingActivity hub = TestSupport.follow(
                Robolectric.buildActivity(MainActivity.class).setup().get(), BaseSettingActivity.class);
        // The hub label carries the collection count, five here, so clicking is retried until that
        // label appears.
        waitUntil(() -> click(hub.findViewById(R.id.recyclerView), "收  藏（5）"));
        CollectionListActivity a = TestSupport.follow(hub, CollectionListActivity.class);
        // 全部 comes first, then the web-page tab, then the groups; 全部 lists neither the web page
        // nor the 私密收藏 entry, only 剧集, 电影 and 旧剧, newest first.
        tabs(a, "全部", W, "影视", "私密收藏", "追剧");
        titles(a, "剧集,电影,旧剧,");
        click(a.findViewById(R.id.group_recycler_view), "追剧");
        titles(a, "剧集,旧剧,");
        TextView search = a.findViewById(R.id.search_edit);
        // Within the 追剧 tab, search matches the params title (R旧), the url (s/1) and the shown
        // title (剧).
        search.setText("R旧");
        titles(a, "旧剧,");
        search.setText("s/1");
        titles(a, "剧集,");
        search.setText("剧");
        titles(a, "剧集,旧剧,");
        // A second screen opened without a group extra still shows the 追剧 entries, so the chosen
        // tab carries over.
        ActivityController<CollectionListActivity> c = Robolectric.buildActivity(CollectionListActivity.class).setup();
        titles(c.get(), "剧集,旧剧,");
        // An entry with no time and no kind, and one saved now, are added before pause and resume
        // trigger a reload.
        ViewCollection undated = new ViewCollection();
        undated.setMTitle("无期");
        undated.setGroup("追剧");
        undated.saveNotUpdateTime();
        add("新剧", L, "追剧", "http://s/3", 0);
        c.pause().resume();
        // The reload changes the shown list on the main thread only, which has not run yet.
        Thread.sleep(500);
        assertEquals(2, list(c.get()).getAdapter().getItemCount());
        // Once the main looper runs, the new entry comes first and the undated one last.
        titles(c.get(), "新剧,剧集,旧剧,无期,");
        // Opening the web-page tab or the private group directly lists only their own entries.
        titles(open(W), "网页,");
        titles(open("私密收藏"), "秘密,");
    }

    @Test
    public void tapsOpenEntriesAndLongPressMenuActs() {
        // Entry 0 gets a picture url and a last click of 第3集@@5, which the resume prompt and the
        // film screen use.
        ViewCollection s = add("剧集", L, "追剧", "http://s/1", 0);
        s.setPicUrl("hiker://images/home_pic4");
        s.setLastClick("第3集@@5");
        s.saveNotUpdateTime();
        add("电影", V, null, "http://v/m.mp4", 1);
        // An untitled entry with an ftp url, used for the empty-title search and for a plain url
        // open.
        add("", V, null, "ftp://f/x", 2);
        ViewCollection w = add("网页", W, null, "http://w/a", 3);
        w.setVideoUrl("http://v/w.mp4");
        w.saveNotUpdateTime();
        CollectionListActivity a = open(null);
        titles(a, "剧集,电影,,");
        // The resume prompt starts the last entry with playLast set.
        waitUntil(() -> click(a.findViewById(android.R.id.content), "继续播放/阅读"));
        assertTrue(next(a).getBooleanExtra("playLast", false));
        tap(a, 0);
        Intent film = next(a);
        // A plain tap opens the second-level list without playLast and passes the picture url on.
        assertFalse(film.getBooleanExtra("playLast", true));
        assertEquals("hiker://images/home_pic4", film.getStringExtra("picUrl"));
        FilmListActivity f = Robolectric.buildActivity(FilmListActivity.class, film).setup().get();
        assertEquals(asList("剧集", "http://s/1"), texts(f.findViewById(android.R.id.content)));
        // With the one-tap resume mode on, the same tap asks for playLast.
        menu(a, "一键续看模式", "开启");
        tap(a, 0);
        assertTrue(next(a).getBooleanExtra("playLast", false));
        // Video links and other urls open with the url as intent data.
        tap(a, 1);
        assertEquals("http://v/m.mp4", next(a).getDataString());
        tap(a, 2);
        assertEquals("ftp://f/x", next(a).getDataString());

        // Title search refuses an empty title with a toast; with the engine preference set, the
        // title goes into that engine's query, percent-encoded as UTF-8.
        longPress(a, 2, "快速搜标题");
        assertTrue(showedToast("标题为空，无法搜索"));
        PreferenceMgr.put(a, "searchEngine", "必应");
        longPress(a, 1, "快速搜标题");
        assertEquals("https://cn.bing.com/search?q=%E7%94%B5%E5%BD%B1", next(a).getDataString());
        // After a FilmListActivity is set up from the first 新窗口打开 intent, the second one starts no
        // activity.
        longPress(a, 0, "新窗口打开");
        Robolectric.buildActivity(FilmListActivity.class, next(a)).setup();
        longPress(a, 0, "新窗口打开");
        assertNull(next(a));
        // The edit dialog runs twice: an empty title is rejected with 请输入完整信息, then the movie is
        // renamed 新片, given a new url and moved to 影视.
        for (String title : new String[]{"", "新片"}) {
            longPress(a, 1, "编辑收藏");
            Dialog e = ShadowDialog.getLatestDialog();
            ((TextView) e.findViewById(R.id.edit_title)).setText(title);
            ((TextView) e.findViewById(R.id.edit_url)).setText("http://v/n.mp4");
            ((TextView) e.findViewById(R.id.edit_group)).setText("影视");
            click(e.getWindow().getDecorView(), "确定");
        }
        assertTrue(showedToast("请输入完整信息"));
        tabs(a, "全部", W, "影视", "追剧");
        // The edited entry now sorts first and a 影视 tab appears.
        titles(a, "新片,剧集,,");
        ClipboardManager clip = a.getSystemService(ClipboardManager.class);
        longPress(a, 0, "分享链接");
        assertEquals("http://v/n.mp4", clip.getPrimaryClip().getItemAt(0).getText());
        longPress(a, 0, "复制标题");
        assertEquals("新片", clip.getPrimaryClip().getItemAt(0).getText());
        // Deleting the untitled row after confirming leaves three saved collections, the web page
        // among them.
        longPress(a, 2, "删除收藏", "确定");
        titles(a, "新片,剧集,");
        assertEquals(3, LitePal.count(ViewCollection.class));

        CollectionListActivity web = open(W);
        titles(web, "网页,");
        // The web entry's video card opens its video url; tapping the row opens the page, finishes
        // the screen and saves a time later than w's.
        click(list(web), "续播视频");
        assertEquals("http://v/w.mp4", next(web).getDataString());
        tap(web, 0);
        assertEquals("http://w/a", next(web).getDataString());
        assertTrue(web.isFinishing() && LitePal.findAll(ViewCollection.class).get(2).getTime().after(w.getTime()));
    }

    @Test
    public void clearAndGroupEditsDeleteAndRename() {
        // Ages of 0.5, 5, 72 and 720 hours, plus a private entry and a web page, each half an hour
        // old.
        add("甲1", L, "甲", "u", 0.5);
        add("甲2", V, "甲", "u", 5);
        add("无组", V, null, "u", 72);
        add("老", V, null, "u", 720);
        add("私", V, "私密", "u", 0.5);
        add("网", W, null, "u", 0.5);
        CollectionListActivity a = open(null);
        tabs(a, "全部", W, "甲", "私密");
        View tabs = a.findViewById(R.id.group_recycler_view);
        // Long-pressing a tab offers a rename; the field prefilled with 甲 is set to 丙 and the
        // entries follow the new name.
        find(tabs, "甲").performLongClick();
        choose("修改分组名称");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "甲").setText("丙");
        choose("确定");
        tabs(a, "全部", W, "丙", "私密");
        titles(a, "甲1,甲2,");
        // Clearing the web tab deletes 网 and removes the tab.
        find(tabs, W).performLongClick();
        choose("清除该分组所有内容");
        choose("确定");
        tabs(a, "全部", "丙", "私密");
        click(tabs, "全部");
        titles(a, "甲1,甲2,无组,老,");
        String[] ranges = {"过去一小时", "过去24小时", "过去一周", "所有时间"};
        // Each range clears older entries from the shown list: the hour takes 甲1, 24 hours 甲2, a
        // week 无组 and all time 老, so 3, 2, 1 and then 0 rows remain.
        for (int i = 0; i < 4; i++) {
            a.findViewById(R.id.ad_list_add).performClick();
            choose(ranges[i]);
            int left = 3 - i;
            expect(left, () -> list(a).getChildCount());
        }
        // The private entry survives all four clears and is the first row left in the database.
        assertEquals("私", LitePal.findAll(ViewCollection.class).get(0).getMTitle());
    }

    @Test
    public void reboundRowsAndCellsDropStatusBadgeAndSpinner() throws Exception {
        // Three items with a chapter rule, status 第2章 and an update flag; only the middle one is
        // marked updating.
        List<ViewCollection> items = new ArrayList<>();
        for (String kind : new String[]{L, L, V}) {
            ViewCollection c = new ViewCollection();
            c.setMITitle(kind);
            c.setParams("{\"last_chapter_rule\":\".c\"}");
            c.setExtraData("{\"lastChapterStatus\":\"第2章\",\"hasUpdatedChapter\":true}");
            c.setUpdating(items.size() == 1);
            items.add(c);
        }
        CollectionListActivity a = open(null);
        // The static isUpdating flag is forced on so binding runs as it does during an update
        // check.
        Field updating = CollectionListActivity.class.getDeclaredField("isUpdating");
        updating.setAccessible(true);
        updating.set(null, true);
        try {
            for (boolean grid : new boolean[]{false, true}) {
                // One holder is bound to every item in turn, in list and then grid mode; after the
                // last, non-updating video item, no status, badge or spinner may remain from
                // earlier items.
                CollectionListAdapter adapter = new CollectionListAdapter(a, items);
                adapter.setUseGrid(grid);
                RecyclerView.ViewHolder h = adapter.onCreateViewHolder(list(a), adapter.getItemViewType(0));
                for (int i = 0; i < items.size(); i++) {
                    adapter.onBindViewHolder(h, i);
                }
                assertFalse(texts(h.itemView).contains("第2章"));
                assertFalse(((BGABadgeRelativeLayout) h.itemView).isShowBadge());
                assertEquals(View.INVISIBLE, h.itemView.findViewById(R.id.spin_kit).getVisibility());
            }
        } finally {
            // The flag is static, so it is reset even on failure to keep it out of later tests.
            updating.set(null, false);
        }
    }

    /** Calls the refresh layout's listener, where a pull gesture ends. */
    static void pull(Activity a) throws Exception {
        // mListener is not public in SwipeRefreshLayout, hence the reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.refresh_layout))).onRefresh();
    }

    /**
     * Waits for rows, leaves time for a check to start, then waits for it to end, so both a screen
     * that checks and one that does not return settled rows.
     */
    static String settled(CollectionListActivity a) throws InterruptedException {
        waitUntil(() -> list(a).getChildCount() > 0);
        Thread.sleep(500);
        waitUntil(() -> !a.isUpdating());
        return rows(a, false);
    }

    @Test
    public void updateCheckFetchesLatestChapterFromSite() throws Exception {
        try (TestSupport.Server site = new TestSupport.Server()) {
            // Two pages with a .c element: /a shows 第2章 and /b 第5章.
            site.pages.put("/a", "<p class=c>第2章</p>");
            site.pages.put("/b", "<p class=c>第5章</p>");
            // Each entry is title, group, page path, chapter rule and stored status, added i hours
            // ago so they list in this order.
            String[][] entries = {{"同", null, "/b", ".c", "第5章"}, {"坏", null, "/x", ".c", null},
                    {"空", null, "/a", ".none", null}, {"禁", "禁止更新", "/a", ".c", null},
                    {"停", "noUpdate", "/a", ".c", null}, {"无", null, "/a", "", null}, {"新", null, "/a", ".c", "第1章"}};
            for (int i = 0; i < entries.length; i++) {
                String[] e = entries[i];
                ViewCollection c = add(e[0], L, e[1], "hiker://empty", i);
                c.setParams("{\"title\":\"R\",\"url\":\"" + site.url() + e[2] + "\",\"last_chapter_rule\":\"" + e[3] + "\"}");
                c.setExtraData(e[4] == null ? null : "{\"lastChapterStatus\":\"" + e[4] + "\"}");
                c.saveNotUpdateTime();
            }
            // Expected rows for the middle five: a 404, a missing element naming the params title
            // R, two groups the check skips and an entry with an empty rule, the last three
            // showing an empty footprint.
            String rest = "坏获取失败：HTTP 404,空未找到最新章节：R,禁足迹：无,停足迹：无,无足迹：无,";
            CollectionListActivity a = open(null);
            // The supplier yields null while a check runs; 同 stays at 第5章 with no badge, while 新
            // moves from 第1章 to 第2章 and gets one.
            expect("同第5章," + rest + "新第2章●,", () -> a.isUpdating() ? null : rows(a, false));
            // Opening 新 clears its badge.
            tap(a, 6);
            assertEquals("新", next(a).getStringExtra("title"));
            expect("同第5章," + rest + "新第2章,", () -> rows(a, false));
            // With updated entries pinned first and /a sent in GBK with a charset header, a pull
            // moves 新 to the top with 第3章 归来 decoded and saved in extraData.
            menu(a, "设置是否置顶更新", "置顶");
            site.charsets.put("/a", "GBK");
            site.pages.put("/a", "<p class=c>第3章 归来</p>");
            pull(a);
            expect("新第3章 归来●,同第5章," + rest, () -> a.isUpdating() ? null : rows(a, false));
            assertTrue(LitePal.where("mTitle = ?", "新").findFirst(ViewCollection.class).getExtraData().contains("第3章 归来"));
            // Grid mode shows the footprint for every row except 新, which keeps status and badge;
            // rows 0 and 2 share a top, so a grid row holds at least three cells.
            menu(a, "列表/书架模式");
            expect("新第3章 归来●,同足迹：无,坏足迹：无,空足迹：无,禁足迹：无,停足迹：无,无足迹：无,", () -> rows(a, false));
            assertEquals(list(a).getChildAt(0).getTop(), list(a).getChildAt(2).getTop());

            // With manual pull only, a new screen does not fetch /b's change.
            menu(a, "自动获取更新时机", "仅手动下拉刷新");
            site.pages.put("/b", "<p class=c>第6章</p>");
            assertTrue(settled(open(null)).contains("同足迹：无"));
            // Update type 1 and a cleared isCheckedUpdateOnce let the next screen check once,
            // picking up 第6章 with a badge; the screen after that still shows 第6章 though /b now
            // says 第7章.
            PreferenceMgr.put(a, "collectionUpdateType", 1);
            Field once = CollectionListActivity.class.getDeclaredField("isCheckedUpdateOnce");
            once.setAccessible(true);
            once.set(null, false);
            CollectionListActivity b = open(null);
            expect(true, () -> rows(b, false).contains("同第6章●"));
            site.pages.put("/b", "<p class=c>第7章</p>");
            assertTrue(settled(open(null)).contains("同第6章●"));
        }
    }
}
