/*
 * Checks how SearchModel.getEngines builds the engine list for the home page and for the browser,
 * and which entry it selects at which position, from saved ArticleListRule rows, a remembered
 * engine and RemoteConfigServiceKt's config. load passes a listener that records the list,
 * selection and position, or the exception on error, and reads engines right after the call, so
 * the listener must have run by the time getEngines returns. resetConfig sets a fresh RemoteConfig
 * after each test because the config lives outside the test instance.
 */
package com.example.hikerview.ui.setting.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.hikerview.TestSupport;
import com.example.hikerview.model.BigTextDO;
import com.example.hikerview.ui.browser.model.SearchEngine;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.home.model.RouteBlocker;
import com.example.hikerview.utils.FileUtil;
import com.example.hikerview.utils.UriUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class SearchModelTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private List<SearchEngine> engines;
    private SearchEngine selected;
    /**
     * Holds the selected position from success or the exception from error, hence Object.
     */
    private Object position;

    @After
    public void resetConfig() {
        RemoteConfigServiceKt.setConfig(new RemoteConfig());
    }

    private List<String> load(String title, boolean web) {
        SearchModel.getEngines(ctx, title, web, new SearchModel.LoadListener() {
            public void success(List<SearchEngine> list, SearchEngine sel, int pos) {
                engines = list;
                selected = sel;
                position = pos;
            }

            public void error(String toUrl, String errorInfo, String ua, Exception error) {
                position = error;
            }
        });
        return engines.stream().map(SearchEngine::getTitle).collect(Collectors.toList());
    }

    private void saveRules() {
        // Two rules with search urls, the second with a js: search-find rule, one named like a
        // built-in engine, and one without a search url.
        String[][] rules = {{"规则A", "https://a/**", null}, {"规则B", "https://b/**", "js:"},
                {"必应", "https://c/**", null}, {"无搜索", null, null}};
        for (String[] r : rules) {
            ArticleListRule rule = new ArticleListRule();
            rule.setTitle(r[0]);
            rule.setSearch_url(r[1]);
            rule.setSearchFind(r[2]);
            rule.save();
        }
    }

    /** The rules' table vanishes under the open database, so reading the rules throws. */
    private void breakRules() {
        try (SQLiteDatabase db = ctx.openOrCreateDatabase("app.db", 0, null)) {
            db.execSQL("DROP TABLE ArticleListRule");
        }
    }

    @Test
    public void homeEnginesSelectTitledThenRememberedOne() {
        // With no rules the home list falls back to one built-in engine at position 0; with rules
        // it lists those with a search url and selects the titled one.
        assertEquals(Arrays.asList("百度"), load("规则B", false));
        assertEquals(0, position);
        saveRules();
        assertEquals(Arrays.asList("规则A", "规则B", "必应"), load("规则B", false));
        assertEquals(Arrays.asList("规则B", 1), Arrays.asList(selected.getTitle(), position));
        // Remembering the third engine makes it the selection when no title is given, marked in
        // use.
        SearchModel.memoryEngine(ctx, engines.get(2));
        load(null, false);
        assertEquals(Arrays.asList("必应", 2, true), Arrays.asList(selected.getTitle(), position, selected.isUse()));
    }

    @Test
    public void webEnginesBuiltInFirstOrderedWithRememberedOne() {
        saveRules();
        BigTextDO order = new BigTextDO();
        order.setKey("article_list_order");
        // An order value of -1 for 规则A puts it ahead of the built-in engines in the web list.
        order.setValue("{\"规则A\":-1}");
        order.save();
        String quark = SearchModel.EngineEnum.QUARK.getUrl();
        SearchModel.memoryEngine(ctx, new SearchEngine("夸克", quark));
        List<String> titles = load(null, true);
        // The web list holds one entry more than the built-in engines, and the entry named like a
        // built-in keeps the built-in url.
        assertEquals(SearchModel.EngineEnum.values().length + 1, titles.size());
        assertEquals(Arrays.asList("规则A", "百度", "搜狗", "必应"), titles.subList(0, 4));
        assertEquals(SearchModel.EngineEnum.BING.getUrl(), engines.get(3).getSearch_url());
        assertEquals(Arrays.asList("夸克", titles.indexOf("夸克")), Arrays.asList(selected.getTitle(), position));
        // The default web engine keeps the first built-in title but takes the remembered engine's
        // url.
        SearchEngine web = SearchModel.getDefaultWebEngine(ctx);
        assertEquals(Arrays.asList("百度", quark), Arrays.asList(web.getTitle(), web.getSearch_url()));
        // With the rules table dropped, the web list falls back to the built-in names alone and
        // still selects the remembered engine.
        breakRules();
        titles = load(null, true);
        assertEquals(Arrays.stream(SearchModel.EngineEnum.values()).map(SearchModel.EngineEnum::getName)
                .collect(Collectors.toList()), titles);
        assertEquals("夸克", selected.getTitle());
    }

    @Test
    public void freshCachedRemoteConfigRenamesEngines() {
        // The start's own load (no cache, no network) must be over before the cache is written.
        TestSupport.waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().startsWith(RemoteConfigServiceKt.class.getName())));
        // A cached config that renames one built-in engine and gives it a new url.
        FileUtil.stringToFile("{\"engines\":[{\"id\":\"BAI_DU\",\"name\":\"远程\",\"url\":\"https://r/**\"}]}",
                UriUtils.getRootDir(ctx) + "/cache/important_config.json");
        RemoteConfigServiceKt.loadConfig();
        // loadConfig runs in the background, so the test waits until the engines are set.
        TestSupport.waitUntil(() -> RemoteConfigServiceKt.getConfig().getEngines() != null);
        List<String> expected = Arrays.asList("远程", "https://r/**");
        load(null, false);
        assertEquals(expected, Arrays.asList(selected.getTitle(), selected.getSearch_url()));
        load(null, true);
        assertEquals(expected, Arrays.asList(selected.getTitle(), selected.getSearch_url()));
        SearchEngine web = SearchModel.getDefaultWebEngine(ctx);
        assertEquals(expected, Arrays.asList(web.getTitle(), web.getSearch_url()));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A search route naming the engine by its built-in or its remote name opens the remote url
        // with the keyword percent-encoded.
        for (String rule : new String[]{"百度", "远程"}) {
            RouteBlocker.isRoute(a, "hiker://search?simple=false&ruleGroup=全部&rule=" + rule + "&s=剧");
            assertEquals("https://r/%E5%89%A7", shadowOf(a).getNextStartedActivity().getDataString());
        }
        breakRules();
        load(null, true);
        // Even with the rules table gone, the web list starts with the renamed engine.
        assertEquals(expected, Arrays.asList(engines.get(0).getTitle(), engines.get(0).getSearch_url()));
    }
}
