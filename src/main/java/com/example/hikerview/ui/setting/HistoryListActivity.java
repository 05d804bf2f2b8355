/*
 * Shows every stored ViewHistory in a RecyclerView whose grid switches between one entry per row
 * and three per row, following the adapter's grid flag. A tap reopens an entry either as an entry
 * page through FilmListActivity or as a web page, the play action reopens its video, and a long
 * press deletes it after a confirmation. Click positions index the histories list, so each removal
 * goes through that list together with a matching adapter notice.
 */
package com.example.hikerview.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hikerview.R;
import com.example.hikerview.model.ViewHistory;
import com.example.hikerview.ui.base.BaseActivity;
import com.example.hikerview.ui.home.FilmListActivity;
import com.example.hikerview.ui.view.XGridLayoutManager;
import com.example.hikerview.utils.DisplayUtil;
import com.example.hikerview.utils.ToastMgr;
import com.example.hikerview.utils.WebUtil;
import com.lxj.xpopup.XPopup;

import org.litepal.LitePal;

import java.util.Date;
import java.util.List;

/**
 * The visited entries, newest first, as a list or (hisGridMode) a grid of covers.
 */
public class HistoryListActivity extends BaseActivity {
    private List<ViewHistory> histories;
    private HistoryListAdapter adapter;

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_base_setting;
    }

    @Override
    protected void initView() {
        setSupportActionBar((Toolbar) findView(R.id.home_toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle("历史记录");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        histories = LitePal.findAll(ViewHistory.class);
        // Sorts newest first. An entry without a time counts as the epoch, so it lands after every
        // dated one.
        histories.sort((a, b) -> time(b).compareTo(time(a)));
        adapter = new HistoryListAdapter(this, histories);
        adapter.setOnItemClickListener(onItemClickListener);
        XGridLayoutManager layoutManager = new XGridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // This is read on each layout pass. In grid mode an item takes 1 of the 3 spans,
                // so three share a row; otherwise it takes all 3.
                return adapter.getUseGrid() ? 1 : 3;
            }
        });
        RecyclerView recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(adapter.getDividerItem());
    }

    private static Date time(ViewHistory history) {
        return history.getTime() == null ? new Date(0) : history.getTime();
    }

    private final HistoryListAdapter.OnItemClickListener onItemClickListener = new HistoryListAdapter.OnItemClickListener() {
        @Override
        public void onVideoPlay(View view, int position) {
            ViewHistory history = histories.get(position);
            // Passes the page url, title and video url so the video reopens from the history.
            WebUtil.goWebFromHistoryVideo(getContext(), history.getUrl(), history.getTitle(), history.getVideoUrl());
        }

        @Override
        public void onClick(View view, int position) {
            ViewHistory history = histories.get(position);
            // Entries of this type were entry pages. Their stored params are the rule JSON that
            // FilmListActivity parses, so they reopen with the same title, cover and rule.
            if ("二级列表".equals(history.getType())) {
                Intent intent = new Intent(getContext(), FilmListActivity.class);
                intent.putExtra("title", history.getTitle());
                intent.putExtra("picUrl", history.getPicUrl());
                FilmListActivity.putTempRule(intent, history.getParams());
                intent.putExtra("fromHistory", true);
                startActivity(intent);
            } else {
                WebUtil.goWeb(getContext(), history.getUrl());
            }
        }

        @Override
        public void onLongClick(View view, int position) {
            ViewHistory history = histories.get(position);
            new XPopup.Builder(getContext())
                    .borderRadius(DisplayUtil.dpToPx(getContext(), 16))
                    .asConfirm("温馨提示", "确认删除“" + history.getTitle() + "”的历史记录？", () -> {
                        // The row leaves the database first. Its index is then looked up again
                        // rather than using the pressed position, since the list may have shifted
                        // while the dialog was open.
                        history.delete();
                        int index = histories.indexOf(history);
                        histories.remove(index);
                        adapter.notifyItemRemoved(index);
                        ToastMgr.shortBottomCenter(getContext(), "已删除");
                    })
                    .show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow closes the page.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
