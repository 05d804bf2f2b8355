package com.example.hikerview.service.parser;

import android.content.Context;

import com.example.hikerview.ui.home.model.ArticleListRule;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class CollectionParser {

    /**
     * Finds a collection's latest chapter, synchronously (callers run it on their pool): fetches
     * the url and takes the text of the first element that chapterRule, a CSS selector, matches.
     */
    public static void parse(Context context, String url, ArticleListRule rule, String chapterRule, BaseParseCallback<String> callback) {
        // start is called before the fetch, so the caller sees it even when the fetch fails.
        callback.start();
        String html;
        try {
            html = HttpHelper.fetch(url, null);
        } catch (HttpHelper.HttpException e) {
            callback.error("获取失败：" + e.getMessage());
            return;
        }
        Element element;
        try {
            // The url is the base, so relative links resolve; a selector that can't be parsed
            // throws and is reported as a rule error.
            element = Jsoup.parse(html, url).selectFirst(chapterRule);
        } catch (Exception e) {
            callback.error("规则有误：" + e.getMessage());
            return;
        }
        // No matching element is an error, not an empty success.
        if (element == null) {
            callback.error("未找到最新章节：" + rule.getTitle());
            return;
        }
        callback.success(element.text());
    }
}
