package com.example.hikerview.ui.home.model;

import android.app.Activity;
import android.net.Uri;

import com.annimon.stream.Stream;
import com.example.hikerview.ui.setting.model.RemoteConfigServiceKt;
import com.example.hikerview.ui.setting.model.SearchModel;
import com.example.hikerview.utils.StringUtil;
import com.example.hikerview.utils.ToastMgr;
import com.example.hikerview.utils.WebUtil;

import org.apache.commons.lang3.StringUtils;
import org.litepal.LitePal;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the app's own "hiker://" routes.
 */
public class RouteBlocker {
    private static final String SEARCH = "hiker://search?";

    /**
     * "hiker://search?...&rule=R&s=KEYWORD" searches KEYWORD with the engine titled R, a built-in
     * one or a stored rule's, by opening its search url with "**" replaced. The keyword is the
     * rest of the url, so it may hold "&" itself. False for other urls.
     */
    public static boolean isRoute(Activity activity, String url) {
        if (url == null || !url.startsWith(SEARCH) || !url.contains("&s=")) {
            return false;
        }
        String keyword = url.substring(url.indexOf("&s=") + 3);
        String query = url.substring(SEARCH.length(), url.indexOf("&s="));
        // rule must open the query or follow "&", so a key such as "xrule" is not taken. With no
        // rule the title is empty.
        Matcher matcher = Pattern.compile("(?:^|&)rule=([^&]*)").matcher(query);
        String ruleTitle = matcher.find() ? matcher.group(1) : "";
        String searchUrl = null;
        List<SearchModel.RemoteEngine> remotes = RemoteConfigServiceKt.getConfig().getEngines();
        // The loop does not stop at a match, so the last matching engine wins.
        for (SearchModel.EngineEnum engine : SearchModel.EngineEnum.values()) {
            // A remote entry whose id is the constant's name overrides the engine, as in
            // SearchModel: it is found under both names and searches with the remote url.
            SearchModel.RemoteEngine remote = remotes == null ? null : Stream.of(remotes)
                    .filter(r -> StringUtils.equals(r.getId(), engine.name())).findFirst().orElse(null);
            if (engine.getName().equals(ruleTitle) || remote != null && ruleTitle.equals(remote.getName())) {
                searchUrl = remote == null ? engine.getUrl() : remote.getUrl();
            }
        }
        // Stored rules are searched only when no engine matched, so an engine shadows a rule with
        // the same title.
        if (searchUrl == null) {
            ArticleListRule rule = LitePal.where("title = ?", ruleTitle).findFirst(ArticleListRule.class);
            searchUrl = rule == null ? null : rule.getSearch_url();
        }
        if (StringUtil.isEmpty(searchUrl)) {
            ToastMgr.shortBottomCenter(activity, "找不到搜索引擎：" + ruleTitle);
            // Still true: the route counts as handled even though only a toast is shown.
            return true;
        }
        // The keyword is URL-encoded and then replaces every "**".
        WebUtil.goWeb(activity, searchUrl.replace("**", Uri.encode(keyword)));
        return true;
    }
}
