/*
 * Builds the list of search engines a caller can choose from, picks the selected one, and reports
 * the list, the selection and its position through LoadListener. There are two modes. The web mode
 * starts from the built-in EngineEnum entries, lets matching remote entries replace their title
 * and URL, appends rule-based engines when rules load, then sorts by a stored order and selects by
 * the remembered URL. The other mode lists rule-based engines and selects by a requested title or
 * the remembered title. memoryEngine writes the preferences that later selections read.
 */
package com.example.hikerview.ui.setting.model;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.example.hikerview.model.BigTextDO;
import com.example.hikerview.model.SearchEngineDO;
import com.example.hikerview.ui.base.SimpleArrayCallback;
import com.example.hikerview.ui.browser.model.SearchEngine;
import com.example.hikerview.ui.browser.util.CollectionUtil;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.home.model.ArticleListRuleModel;
import com.example.hikerview.ui.search.model.SearchRuleModel;
import com.example.hikerview.utils.PreferenceMgr;
import com.example.hikerview.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.litepal.LitePal;

public class SearchModel {

    /**
     * Receives the outcome of a load: success gets the engine list, the selected engine and that
     * engine's index in the list, while error passes on the rule loader's failure details
     * unchanged.
     */
    public interface LoadListener {
        void success(List<SearchEngine> engines, SearchEngine selected, int position);

        void error(String toUrl, String errorInfo, String ua, Exception error);
    }

    /**
     * Loads the rule-based list, selecting the rule whose title equals engineTitle when one
     * exists.
     */
    public static void getEngines(Context context, String engineTitle, LoadListener listener) {
        getEngines(context, engineTitle, false, listener);
    }

    /**
     * With fromWeb set, engineTitle is ignored and the web list is built. Otherwise rules are
     * loaded first and filterEngines picks by title, so the listener is only called from the
     * loader's callbacks.
     */
    public static void getEngines(Context context, String engineTitle, boolean fromWeb, LoadListener listener) {
        if (fromWeb) {
            getEnginesFromWeb(context, listener);
            return;
        }
        new ArticleListRuleModel()
                .params(context)
                .process("", new SimpleArrayCallback<ArticleListRule>() {
                    @Override
                    public void bindArrayToView(String toUrl, List<ArticleListRule> data) {
                        // fromWeb is always false here, because the true case returned above.
                        filterEngines(context, engineTitle, fromWeb, data, listener);
                    }

                    @Override
                    public void error(String toUrl, String errorInfo, String ua, Exception error) {
                        listener.error(toUrl, errorInfo, ua, error);
                    }
                });
    }

    /**
     * Turns loaded rules into the engine list and selection. In the web branch, engines with a
     * find rule are dropped, and for duplicate titles only the first occurrence is kept; built-ins
     * are added before rules, so a built-in wins over a rule with the same title.
     */
    public static void filterEngines(Context context, String engineTitle, boolean fromWeb, List<ArticleListRule> data, LoadListener listener) {
        if (fromWeb) {
            List<SearchEngine> searchEngines = new ArrayList<>();
            // Each built-in constant becomes an unselected engine. A remote entry whose id equals
            // the constant's name (for example BAI_DU) replaces its title and URL, and only the
            // first such entry counts.
            for (EngineEnum engine : EngineEnum.values()) {
                SearchEngine searchEngine = new SearchEngine(engine.getName(), engine.getUrl());
                if (CollectionUtil.isNotEmpty(RemoteConfigServiceKt.getConfig().getEngines())) {
                    for (RemoteEngine remote : RemoteConfigServiceKt.getConfig().getEngines()) {
                        if (StringUtils.equals(remote.getId(), engine.name())) {
                            searchEngine.setSearch_url(remote.getUrl());
                            searchEngine.setTitle(remote.getName());
                            break;
                        }
                    }
                }
                searchEngine.setGroup(engine.getGroup());
                searchEngine.setUse(false);
                searchEngine.setIcon(engine.icon);
                searchEngines.add(searchEngine);
            }
            // A null title and -1 mean no rule is marked in use and the returned index is ignored;
            // rules without a search URL are skipped.
            getHomeSearchEngines(data, searchEngines, null, -1);
            // Dedup is by title and depends on order: only the first engine with a given title
            // passes the filter.
            Set<String> filterTitle = new HashSet<>();
            callbackEnginesFromWeb(context, Stream.of(searchEngines).filter(e -> e != null && StringUtil.isEmpty(e.getFindRule())).filter(e -> {
                if (filterTitle.contains(e.getTitle())) {
                    return false;
                }
                filterTitle.add(e.getTitle());
                return true;
            }).collect(Collectors.toList()), listener);
            return;
        }
        // Position 0 holds a Baidu placeholder. It stays in use unless a rule matches engineTitle
        // or the remembered title, and it is removed below once any rule engine exists.
        List<SearchEngine> searchEngines = new ArrayList<>();
        SearchEngine defaultEngine = new SearchEngine(EngineEnum.BAI_DU.name, EngineEnum.BAI_DU.getUrl());
        if (CollectionUtil.isNotEmpty(RemoteConfigServiceKt.getConfig().getEngines())) {
            for (RemoteEngine remote : RemoteConfigServiceKt.getConfig().getEngines()) {
                if (StringUtils.equals(remote.getId(), EngineEnum.BAI_DU.name())) {
                    defaultEngine.setSearch_url(remote.getUrl());
                    defaultEngine.setTitle(remote.getName());
                    break;
                }
            }
        }
        defaultEngine.setUse(true);
        searchEngines.add(defaultEngine);
        // Returns the position of the first rule whose title equals engineTitle, or 0 when none
        // matches, since 0 can only be the placeholder.
        int index = getHomeSearchEngines(data, searchEngines, engineTitle, 0);
        SearchEngine selected;
        if (index != 0) {
            selected = searchEngines.get(index);
            defaultEngine.setUse(false);
        } else {
            selected = defaultEngine;
        }
        // The remembered title gets a chance to pick the selection only when no rule matched the
        // requested title.
        if (defaultEngine.isUse()) {
            // memoryEngine stores the remembered engine's title under this key, so the stored
            // value is compared with titles; nothing stored reads as the placeholder's title.
            String engine = PreferenceMgr.getString(context, "searchEngine", defaultEngine.getTitle());
            if (!engine.equals(defaultEngine.getTitle())) {
                // Starts at 1 to skip the placeholder; the first title match wins.
                for (int i = 1; i < searchEngines.size(); i++) {
                    SearchEngine item = searchEngines.get(i);
                    if (engine.equals(item.getTitle())) {
                        searchEngines.get(0).setUse(false);
                        searchEngines.get(i).setUse(true);
                        selected = searchEngines.get(i);
                        index = i;
                        break;
                    }
                }
            }
        }
        // Drops the placeholder when rule engines exist, so index shifts down by one. Example:
        // [Baidu, A, B] with B selected gives index 2, and after removal [A, B] gives index 1. If
        // nothing matched, the first rule engine becomes the selection at index 0. With no rule
        // engines, the placeholder alone is returned at index 0.
        if (searchEngines.size() > 1) {
            searchEngines.remove(0);
            if (defaultEngine.isUse()) {
                index = 0;
                searchEngines.get(0).setUse(true);
                selected = searchEngines.get(0);
            } else {
                index = index - 1;
            }
        }
        listener.success(searchEngines, selected, index);
    }

    /**
     * Loads rules and builds the web list through filterEngines. If loading fails, the built-in
     * engines with remote overrides, but without dedup or find-rule filtering, are still delivered
     * through success, so the listener's error is never called on this path.
     */
    private static void getEnginesFromWeb(Context context, LoadListener listener) {
        new ArticleListRuleModel()
                .params(context)
                .process("", new SimpleArrayCallback<ArticleListRule>() {
                    @Override
                    public void bindArrayToView(String toUrl, List<ArticleListRule> data) {
                        filterEngines(context, null, true, data, listener);
                    }

                    @Override
                    public void error(String toUrl, String errorInfo, String ua, Exception error) {
                        List<SearchEngine> searchEngines = new ArrayList<>();
                        for (EngineEnum engine : EngineEnum.values()) {
                            SearchEngine searchEngine = new SearchEngine(engine.getName(), engine.getUrl());
                            if (CollectionUtil.isNotEmpty(RemoteConfigServiceKt.getConfig().getEngines())) {
                                for (RemoteEngine remote : RemoteConfigServiceKt.getConfig().getEngines()) {
                                    if (StringUtils.equals(remote.getId(), engine.name())) {
                                        searchEngine.setSearch_url(remote.getUrl());
                                        searchEngine.setTitle(remote.getName());
                                        break;
                                    }
                                }
                            }
                            searchEngine.setGroup(engine.getGroup());
                            searchEngine.setUse(false);
                            searchEngine.setIcon(engine.icon);
                            searchEngines.add(searchEngine);
                        }
                        callbackEnginesFromWeb(context, searchEngines, listener);
                    }
                });
    }

    /**
     * Returns a Baidu engine marked in use. Its search URL is the remembered web URL when one is
     * stored, else Baidu's own or the remotely overridden URL, and its title stays the Baidu or
     * remote title even when the URL came from another engine.
     */
    public static SearchEngine getDefaultWebEngine(Context context) {
        String engine = PreferenceMgr.getString(context, "webSearchEngine", "");
        SearchEngine defaultEngine = new SearchEngine(EngineEnum.BAI_DU.name, EngineEnum.BAI_DU.getUrl());
        if (CollectionUtil.isNotEmpty(RemoteConfigServiceKt.getConfig().getEngines())) {
            for (RemoteEngine remote : RemoteConfigServiceKt.getConfig().getEngines()) {
                if (StringUtils.equals(remote.getId(), EngineEnum.BAI_DU.name())) {
                    defaultEngine.setSearch_url(remote.getUrl());
                    defaultEngine.setTitle(remote.getName());
                    break;
                }
            }
        }
        if (StringUtil.isNotEmpty(engine)) {
            defaultEngine.setSearch_url(engine);
        }
        defaultEngine.setUse(true);
        return defaultEngine;
    }

    /**
     * Sorts by the stored order, then selects the engine whose search URL equals the remembered
     * web URL. When nothing is stored or nothing matches, the first engine after sorting is
     * selected at index 0. The list must not be empty, because element 0 is read before any check.
     */
    private static void callbackEnginesFromWeb(Context context, List<SearchEngine> searchEngines, LoadListener listener) {
        sort(searchEngines);
        int index = 0;
        SearchEngine selected = searchEngines.get(0);
        String engine = PreferenceMgr.getString(context, "webSearchEngine", "");
        if (!StringUtil.isEmpty(engine)) {
            for (int i = 0; i < searchEngines.size(); i++) {
                SearchEngine item = searchEngines.get(i);
                if (engine.equals(item.getSearch_url())) {
                    index = i;
                    item.setUse(true);
                    selected = item;
                    break;
                }
            }
            // A match at position 0 and no match at all both leave index 0, and either way element
            // 0 is flagged in use.
            if (index == 0) {
                searchEngines.get(0).setUse(true);
            }
        } else {
            searchEngines.get(0).setUse(true);
        }
        listener.success(searchEngines, selected, index);
    }

    /**
     * Reads a title-to-order map stored as JSON under article_list_order, applies it to engines
     * whose titles appear in it, then sorts by the engines' natural ordering. Engines missing from
     * the map keep their current order value, and null or empty input returns untouched.
     */
    public static void sort(List<SearchEngine> searchEngines) {
        if (CollectionUtil.isEmpty(searchEngines)) {
            return;
        }
        BigTextDO btdo = LitePal.where("key = ?", "article_list_order").findFirst(BigTextDO.class);
        if (btdo != null) {
            String value = btdo.getValue();
            if (StringUtil.isNotEmpty(value)) {
                Map<String, Integer> map = JSON.parseObject(value, new TypeReference<Map<String, Integer>>() {
                });
                for (int i = 0; i < searchEngines.size(); i++) {
                    if (map.containsKey(searchEngines.get(i).getTitle())) {
                        searchEngines.get(i).setOrder(map.get(searchEngines.get(i).getTitle()));
                    }
                }
            }
        }
        Collections.sort(searchEngines);
    }

    /**
     * Appends one engine per rule that has a search URL, converting each through
     * SearchEngine.fromArticleRule. The index argument is overwritten only while it is 0, taking
     * the position of the first title match, so a caller passing -1 gets -1 back. Every title
     * match is flagged in use, including later ones whose positions are not returned.
     */
    private static int getHomeSearchEngines(List<ArticleListRule> data, List<SearchEngine> searchEngines, String engineTitle, int index) {
        for (int i = 0; i < data.size(); i++) {
            try {
                ArticleListRule rule = data.get(i);
                if (TextUtils.isEmpty(rule.getSearch_url())) {
                    continue;
                }
                SearchEngine engine = SearchEngine.fromArticleRule(rule);
                if (engineTitle == null || !engineTitle.equals(rule.getTitle())) {
                    engine.setUse(false);
                } else {
                    engine.setUse(true);
                    if (index == 0) {
                        index = searchEngines.size();
                    }
                }
                searchEngines.add(engine);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return index;
    }

    /**
     * Same selection logic as getHomeSearchEngines, but it takes engines from SearchRuleModel's
     * sorted list and copies their title colour, find rule and group.
     */
    private static int getSearchEngines(List<SearchEngine> searchEngines, String engineTitle, int index) {
        List<SearchEngineDO> engines = SearchRuleModel.getSortedSearchEngines();
        if (!CollectionUtil.isEmpty(engines)) {
            for (SearchEngineDO engine : engines) {
                SearchEngine searchEngine = new SearchEngine(engine.getTitle(), engine.getSearch_url());
                searchEngine.setTitleColor(engine.getTitleColor());
                searchEngine.setFindRule(engine.getFindRule());
                searchEngine.setGroup(engine.getGroup());
                if (engineTitle == null || !engineTitle.equals(engine.getTitle())) {
                    searchEngine.setUse(false);
                } else {
                    searchEngine.setUse(true);
                    if (index == 0) {
                        index = searchEngines.size();
                    }
                }
                searchEngines.add(searchEngine);
            }
        }
        return index;
    }

    /**
     * Every engine with a search URL has its title remembered for the rule-based selection. Only
     * engines without a find rule also have their URL and group remembered for the web selection,
     * with a fixed label stored when the group is empty.
     */
    public static void memoryEngine(Context context, SearchEngine searchEngine) {
        if (searchEngine != null && StringUtil.isNotEmpty(searchEngine.getSearch_url())) {
            PreferenceMgr.put(context, "searchEngine", searchEngine.getTitle());
        }
        if (searchEngine != null && StringUtil.isNotEmpty(searchEngine.getSearch_url())
                && StringUtil.isEmpty(searchEngine.getFindRule())) {
            PreferenceMgr.put(context, "webSearchEngine", searchEngine.getSearch_url());
            PreferenceMgr.put(context, "webSearchGroup", StringUtil.isEmpty(searchEngine.getGroup()) ? "全部" : searchEngine.getGroup());
        }
    }

    /**
     * Built-in engines in declaration order, which is their order before sorting. Each constant's
     * name() is the id that remote entries match, and the fields hold display name, search URL,
     * group label and icon URI; the icon may be empty.
     */
    public enum EngineEnum {
        BAI_DU("百度", "https://m.baidu.com/s?word=**&t_kt=0&ie=utf-8&sa=ib&tn=simple&tj=1", "①搜索", "hiker://images/icon_baidu"),
        SO_GOU("搜狗", "https://m.sogou.com/web/searchList.jsp?s_from=pcsearch&keyword=**", "①搜索", "hiker://images/icon_sougou"),
        BING("必应", "https://cn.bing.com/search?q=**", "①搜索", "hiker://images/icon_bing"),
        S360("360", "https://www.so.com/s?ie=utf-8&fr=none&ssid=&q=**", "①搜索", "hiker://images/icon_360"),
        FSOU("F 搜", "https://fsoufsou.com/search?q=**&tbn=all", "①搜索", "hiker://images/icon_fsou"),
        WuZhui("无追", "https://www.wuzhuiso.com/s?ie=utf-8&fr=none&q=**", "①搜索", "hiker://images/icon_wuzhui"),
        Yep("Yep", "https://yep.com/web?q=**", "①搜索", "hiker://images/icon_yep"),
        Yandex("Yandex", "https://yandex.com/search/?text=**", "①搜索", "hiker://images/icon_yandex"),
        GOOGLE("谷歌", "https://www.google.com.hk/search?q=**", "①搜索", "hiker://images/icon_google"),
        QUARK("夸克", "https://quark.sm.cn/s?q=**", "①搜索", "hiker://images/icon_kuake"),
        DDGO("DuckDuckGo", "https://duckduckgo.com/?q=**&t=h_", "①搜索", "hiker://images/icon_duck"),
        SM("神马", "https://m.sm.cn/s?q=**", "①搜索", "hiker://images/icon_shenma"),
        AI360("360 AI", "https://www.sou.com/search?q=**", "②AI", "hiker://images/icon_360ai"),
        AIMeta("秘塔 AI", "https://metaso.cn/", "②AI", "hiker://images/icon_meta"),
        Retardphobia("十号 AI", "https://retardphobia.moebh.org/ui/search.html?q=**", "②AI", "hiker://images/icon_r"),
        PhindAI("Phind AI", "https://phind-ai.com/zh/search?q=**", "②AI", "hiker://images/icon_phind"),
        Andi("Andi", "https://andisearch.com/", "②AI", "hiker://images/icon_andi"),
        BAI_KE("百度百科", "https://baike.baidu.com/item/**?fromtitle=**", "②学术", "hiker://images/icon_baidu"),
        WEN_KU("百度文库", "https://wk.baidu.com/search?word=**", "②学术", "hiker://images/icon_baidu"),
        XUE_SHU("百度学术", "https://xueshu.baidu.com/s?wd=**", "②学术", "hiker://images/icon_baidu"),
        DING_X("丁香实验", "https://www.biomart.cn/experiment/s?wd=**", "②学术", ""),
        S_360("360文库", "http://www.360doc.cn/search.aspx?word=**", "②学术", "hiker://images/icon_360"),
        DOCIN("豆丁", "https://www.docin.com/touch_new/search.do?rkey=**", "②学术", ""),
        CNKI("知网", "https://wap.cnki.net/touch/web/Article/SearchIndex", "②学术", "hiker://images/icon_zhiwang"),
        ZHI_HU("知乎", "https://www.zhihu.com/search?q=**", "③其它", "hiker://images/icon_zhihu"),
        TOU_TIAO("头条", "https://m.toutiao.com/search?keyword=**", "③其它", "hiker://images/icon_toutiao"),
        WEI_BO("微博", "https://m.weibo.cn/search?containerid=100103type=1&q=**", "③其它", "hiker://images/icon_weibo"),
        WEI_XIN("微信", "https://weixin.sogou.com/weixin?type=2&s_from=input&query=**", "③其它", "hiker://images/icon_weixin");
        private final String name;
        private final String url;
        private final String group;
        private final String icon;

        EngineEnum(String name, String url, String group, String icon) {
            this.name = name;
            this.url = url;
            this.group = group;
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public String getName() {
            return name;
        }

        public String getGroup() {
            return group;
        }

        public String getIcon() {
            return icon;
        }
    }

    /**
     * One remote override: id selects the EngineEnum constant by its name(), and name and url
     * replace that engine's title and search URL.
     */
    public class RemoteEngine {
        private String name;
        private String url;
        private String id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

}
