package com.example.hikerview.ui.home.model;

import android.content.Context;

import com.example.hikerview.ui.base.SimpleArrayCallback;

import org.litepal.LitePal;

/**
 * Loads the stored home rules.
 */
public class ArticleListRuleModel {

    /**
     * The rules come from the database, which needs no page parameters.
     */
    public ArticleListRuleModel params(Context context) {
        return this;
    }

    /**
     * Hands every stored rule to the callback, or the reason they could not be read.
     */
    public void process(String key, SimpleArrayCallback<ArticleListRule> callback) {
        try {
            // Every rule is loaded in one read, with no paging.
            callback.bindArrayToView(key, LitePal.findAll(ArticleListRule.class));
        } catch (Exception e) {
            // Any failure goes to error under the same key. The message may be null.
            callback.error(key, e.getMessage(), "", e);
        }
    }
}
