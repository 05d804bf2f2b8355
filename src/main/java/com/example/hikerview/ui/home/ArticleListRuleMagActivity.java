/*
 * Lists each stored home rule as one text row, the title followed by its group in brackets, with a
 * fixed label when the group is null. It registers with the default EventBus when its views are
 * built and unregisters on destroy. Both the first load and every change event go through
 * initData.
 */
package com.example.hikerview.ui.home;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hikerview.R;
import com.example.hikerview.event.OnArticleListRuleChangedEvent;
import com.example.hikerview.ui.base.BaseActivity;
import com.example.hikerview.ui.home.model.ArticleListRule;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * The stored rules, each by its title and group; reloads when the rules change elsewhere.
 */
public class ArticleListRuleMagActivity extends BaseActivity {
    private ArrayAdapter<String> adapter;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.list_title)).setText("规则管理");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ((ListView) findView(R.id.list_view)).setAdapter(adapter);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Clearing first lets each change event reload without doubling rows. This needs the
        // adapter made in initView.
        adapter.clear();
        for (ArticleListRule rule : LitePal.findAll(ArticleListRule.class)) {
            adapter.add(rule.getTitle() + "（" + (rule.getGroup() == null ? "未分组" : rule.getGroup()) + "）");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRulesChanged(OnArticleListRuleChangedEvent event) {
        // initData ignores its bundle, so passing null here is enough.
        initData(null);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register in initView, so the bus stops holding and calling this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
