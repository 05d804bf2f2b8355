/*
 * Loads all bookmarks once, in initData, so the list doesn't refresh while the screen stays open.
 */
package com.example.hikerview.ui.bookmark;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hikerview.R;
import com.example.hikerview.model.Bookmark;
import com.example.hikerview.ui.base.BaseActivity;
import com.example.hikerview.utils.WebUtil;

import org.litepal.LitePal;

import java.util.List;

/**
 * The stored bookmarks, each by its title and url; a tap opens the url.
 */
public class BookmarkActivity extends BaseActivity {

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_list;
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.list_title)).setText("书签");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The list is kept for the click handler, which looks entries up by row position.
        List<Bookmark> bookmarks = LitePal.findAll(Bookmark.class);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Bookmark bookmark : bookmarks) {
            // One row per bookmark, added in list order, so row position equals list index. A null
            // title or url shows as "null".
            adapter.add(bookmark.getTitle() + "\n" + bookmark.getUrl());
        }
        ListView listView = findView(R.id.list_view);
        listView.setAdapter(adapter);
        // position indexes bookmarks directly, which holds only while the adapter has exactly one
        // row per bookmark.
        listView.setOnItemClickListener((parent, view, position, id) -> WebUtil.goWeb(this, bookmarks.get(position).getUrl()));
    }
}
