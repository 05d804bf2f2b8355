/*
 * Runs the multi device sync functions against a local TestSupport.Server serving prepared JSON,
 * then checks LitePal tables, plugin script files, toasts and OnArticleListRuleChangedEvent posts.
 * `syncNow` merges rules, collections, histories and play positions from /homeRules and reports
 * counts in a toast. `shouldSync` asks /homeRules?simple=true and answers through a callback, and
 * `syncJs` fetches script names, then each script's content. The work is asynchronous, so each
 * test polls with `waitUntil` before asserting. The private helpers build model objects and the
 * SyncRulesDTO body the server returns.
 */
package com.example.hikerview.ui.setting.sync;

import static com.example.hikerview.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.example.hikerview.TestSupport;
import com.example.hikerview.event.OnArticleListRuleChangedEvent;
import com.example.hikerview.model.BigTextDO;
import com.example.hikerview.model.PlayerPosHis;
import com.example.hikerview.model.ViewCollection;
import com.example.hikerview.model.ViewHistory;
import com.example.hikerview.ui.Application;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.webdlan.SyncRulesDTO;
import com.example.hikerview.utils.FileUtil;
import com.example.hikerview.utils.PreferenceMgr;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MultiDeviceSyncToolTest {

    /**
     * Counts rule change events; volatile because EventBus's default mode delivers on the posting
     * thread, which may not be the test thread polling the count.
     */
    public static class Sub {
        public volatile int events;

        @Subscribe
        public void on(OnArticleListRuleChangedEvent e) {
            events++;
        }
    }

    @Test
    public void syncNowStoresNewerItemsKeepsRuleTimesAndTells() throws Exception {
        rule("r1", 100, "old").saveNotUpdateTime();
        rule("r2", 500, "mine").saveNotUpdateTime();
        collection("c1", 100).saveNotUpdateTime();
        history("h1", 100).save();
        pos("p1", 10).save();
        pos("p2", 50).save();
        Sub sub = new Sub();
        EventBus.getDefault().register(sub);
        try (TestSupport.Server server = new TestSupport.Server()) {
            // Remote data mixes new items with older and newer copies. r1 at 200 beats local 100,
            // r2 at 300 loses to 500, and r3 is added: 2 rules. c1 at 200 replaces 100 and c2 is
            // added: 2 collections. h1 at 50 is older, so only h2 counts. p1's position 20 beats
            // 10, while p2 keeps 50 over 40.
            server.pages.put("/homeRules", dto(List.of(rule("r3", 1, ""), rule("r1", 200, "new"), rule("r2", 300, "theirs")),
                    List.of(collection("c2", 1), collection("c1", 200)), List.of(history("h2", 1), history("h1", 50)),
                    List.of(pos("p1", 20), pos("p2", 40))));
            MultiDeviceSyncToolKt.syncNow(server.url(), false);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("已从常用设备同步2规则2收藏1历史1进度至本机", ShadowToast.getTextOfLatestToast());
            assertEquals(1, sub.events);
            // r3 keeps the remote modified time 1 rather than a fresh one, and only the newer r1
            // brings its url.
            assertEquals(List.of("r1 new 200", "r2 mine 500", "r3  1"), rows(ArticleListRule.class,
                    r -> r.getTitle() + " " + r.getUrl() + " " + r.getGmtModified()));
            assertEquals(List.of("c1 200", "c2 1"), rows(ViewCollection.class, c -> c.getMTitle() + " " + c.getTime().getTime()));
            assertEquals(List.of("h1 100", "h2 1"), rows(ViewHistory.class, h -> h.getTitle() + " " + h.getTime().getTime()));
            assertEquals(List.of("p1 20", "p2 50"), rows(PlayerPosHis.class, p -> p.getPlayUrl() + " " + p.getPos()));
            // The server's order map string is stored unchanged under the article_list_order key.
            assertEquals("{\"r3\":0}", LitePal.where("key = ?", "article_list_order").findFirst(BigTextDO.class).getValue());

            // With the flag true, the newer r3 (2 over 1) still posts a second event, but the
            // toast count stays at 1, so this run shows no toast.
            server.pages.put("/homeRules", dto(List.of(rule("r3", 2, "")), null, null, null));
            MultiDeviceSyncToolKt.syncNow(server.url(), true);
            waitUntil(() -> sub.events == 2);
            assertEquals(1, ShadowToast.shownToastCount());
        } finally {
            EventBus.getDefault().unregister(sub);
        }
    }

    @Test
    public void shouldSyncAnswersWhetherAnythingIsNewer() throws Exception {
        rule("r1", 100, "").saveNotUpdateTime();
        collection("c1", 100).saveNotUpdateTime();
        history("h1", 100).save();
        pos("p1", 10).save();
        try (TestSupport.Server server = new TestSupport.Server()) {
            // `shouldSync` uses the simple query; data equal to the local rows must answer false.
            server.pages.put("/homeRules?simple=true", dto(List.of(rule("r1", 100, "")), List.of(collection("c1", 100)),
                    List.of(history("h1", 100)), List.of(pos("p1", 10))));
            assertFalse(ask(server));
            // Each body holds one item newer than local data in a single category, with null
            // elsewhere, and each must answer true.
            for (String newer : List.of(dto(List.of(rule("r2", 1, "")), null, null, null),
                    dto(null, List.of(collection("c1", 200)), null, null),
                    dto(null, null, List.of(history("h2", 1)), null),
                    dto(null, null, null, List.of(pos("p1", 11))))) {
                server.pages.put("/homeRules?simple=true", newer);
                assertTrue(newer, ask(server));
            }
            server.pages.clear();
            // With no page served, the answer is false.
            assertFalse(ask(server));
        }
    }

    @Test
    public void syncJsStoresEachScript() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (TestSupport.Server server = new TestSupport.Server()) {
            // Titles arrive as a JSON array; each script is then fetched by name and must be
            // written under files/plugins as name.js.
            server.pages.put("/getAllJsTitles?fromSync=true", "[\"a\",\"b\"]");
            server.pages.put("/getJsContent?name=a", "var a");
            server.pages.put("/getJsContent?name=b", "var b");
            MultiDeviceSyncToolKt.syncJs(activity, server.url());
            waitUntil(() -> "var a".equals(script("a")) && "var b".equals(script("b")));
        }
    }

    @Test
    public void syncListFlagsSwitchKindsOff() throws Exception {
        // With rules, histories and scripts switched off in SETTING_CONFIG, only collections and
        // play positions sync, giving 1 collection and 1 position in the toast and no rows or
        // script of the other kinds.
        for (String key : new String[]{"syncRules", "syncHistories", "syncJs"}) {
            PreferenceMgr.put(Application.getContext(), PreferenceMgr.SETTING_CONFIG, key, false);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (TestSupport.Server server = new TestSupport.Server()) {
            server.pages.put("/getAllJsTitles?fromSync=true", "[\"a\"]");
            server.pages.put("/getJsContent?name=a", "var a");
            server.pages.put("/homeRules", dto(List.of(rule("r1", 1, "")), List.of(collection("c1", 1)),
                    List.of(history("h1", 1)), List.of(pos("p1", 1))));
            MultiDeviceSyncToolKt.syncJs(activity, server.url());
            MultiDeviceSyncToolKt.syncNow(server.url(), false);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("已从常用设备同步1收藏1进度至本机", ShadowToast.getTextOfLatestToast());
            assertEquals(0, LitePal.count(ArticleListRule.class) + LitePal.count(ViewHistory.class));
            assertNull(script("a"));
        }
    }

    private static boolean ask(TestSupport.Server server) {
        // The callback may run on another thread, hence a thread safe list; only the first answer
        // is returned.
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        MultiDeviceSyncToolKt.shouldSync(server.url(), answers::add);
        waitUntil(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static String script(String name) {
        return FileUtil.fileToString(Application.getContext().getFilesDir() + "/plugins/" + name + ".js");
    }

    private static <T> List<String> rows(Class<T> cls, Function<T, String> row) {
        // Sorted so the comparison does not depend on the order LitePal returns rows.
        return LitePal.findAll(cls).stream().map(row).sorted().collect(Collectors.toList());
    }

    private static String dto(List<ArticleListRule> rules, List<ViewCollection> collections,
                              List<ViewHistory> histories, List<PlayerPosHis> pos) {
        SyncRulesDTO dto = new SyncRulesDTO();
        dto.setHomeRules(json(rules));
        dto.setCollections(json(collections));
        dto.setHistories(json(histories));
        dto.setPlayPos(json(pos));
        // Every body carries the same order map; null lists become null fields, which fastjson
        // omits by default.
        dto.setOrderMapStr("{\"r3\":0}");
        return JSON.toJSONString(dto);
    }

    /** The items as the other device serves them: with the ids of its own rows. */
    private static String json(List<?> items) {
        if (items == null) {
            return null;
        }
        JSONArray array = (JSONArray) JSON.toJSON(items);
        for (int i = 0; i < array.size(); i++) {
            // Ids run 1, 2, … within each list and can equal ids of rows already saved locally in
            // the test.
            array.getJSONObject(i).put("id", i + 1);
        }
        return array.toJSONString();
    }

    private static ArticleListRule rule(String title, long modified, String url) {
        ArticleListRule rule = new ArticleListRule();
        rule.setTitle(title);
        rule.setUrl(url);
        rule.setGmtModified(modified);
        return rule;
    }

    private static ViewCollection collection(String title, long time) {
        ViewCollection collection = new ViewCollection();
        collection.setMTitle(title);
        collection.setTime(new Date(time));
        return collection;
    }

    private static ViewHistory history(String title, long time) {
        ViewHistory history = new ViewHistory();
        history.setTitle(title);
        history.setTime(new Date(time));
        return history;
    }

    private static PlayerPosHis pos(String url, long pos) {
        PlayerPosHis his = new PlayerPosHis();
        his.setPlayUrl(url);
        his.setPos(pos);
        return his;
    }
}
