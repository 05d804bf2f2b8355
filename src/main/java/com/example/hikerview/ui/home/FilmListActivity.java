/*
 * Callers store the rule JSON with putTempRule, next to "title" and "picUrl" extras, before
 * starting the page. initData then parses the rule back from that same "rule" extra to get the url
 * it shows and the url it uses to fetch the cover. isWindow decides from the intent alone whether
 * the page registers with WindowListManger while its views are built. On teardown the page is
 * handed to WindowListManger's destroy.
 */
package com.example.hikerview.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.example.hikerview.R;
import com.example.hikerview.ui.base.BaseActivity;
import com.example.hikerview.ui.home.model.ArticleListRule;
import com.example.hikerview.ui.home.view.WindowListManger;
import com.example.hikerview.utils.GlideUtil;
import com.example.hikerview.utils.StringUtil;

/**
 * The page of an opened entry: its title, cover and the url of its rule. A page opened in a
 * window of its own (a "windowId" extra) is known to WindowListManger while it lives.
 */
public class FilmListActivity extends BaseActivity {

    public static void putTempRule(Intent intent, String ruleJson) {
        intent.putExtra("rule", ruleJson);
    }

    private boolean isWindow() {
        return StringUtil.isNotEmpty(getIntent().getStringExtra("windowId"));
    }

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_film_list;
    }

    @Override
    protected void initView() {
        if (isWindow()) {
            WindowListManger.INSTANCE.add(this);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ArticleListRule rule = JSON.parseObject(getIntent().getStringExtra("rule"), ArticleListRule.class);
        // When no rule comes back, the url row shows empty, and the cover request is built with an
        // empty rule url.
        String url = rule == null ? "" : rule.getUrl();
        ((TextView) findView(R.id.film_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findView(R.id.film_url)).setText(url);
        String pic = getIntent().getStringExtra("picUrl");
        // An empty picUrl loads the bundled drawable directly. Otherwise the request comes from
        // GlideUtil with the rule url and the picture url, and a failed load falls back to the
        // same drawable.
        Glide.with(this)
                .load(StringUtil.isEmpty(pic) ? Integer.valueOf(R.drawable.home_pic1) : GlideUtil.getGlideUrl(url, pic))
                .error(R.drawable.home_pic1)
                .into((ImageView) findView(R.id.film_cover));
    }

    @Override
    protected void onDestroy() {
        WindowListManger.INSTANCE.destroy(this);
        super.onDestroy();
    }
}
