/*
 * Shows every stored download record as a plain list of file names, loaded once when the screen
 * opens.
 */
package com.example.hikerview.ui.download;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hikerview.R;
import com.example.hikerview.model.DownloadRecord;
import com.example.hikerview.ui.base.BaseActivity;

import org.litepal.LitePal;

/**
 * The download records, each by its file name.
 */
public class DownloadRecordsActivity extends BaseActivity {

    @Override
    protected int initLayout(Bundle savedInstanceState) {
        return R.layout.activity_list;
    }

    /**
     * The "downloaded" extra, false when absent, picks only the title: 已下载 when true, 下载
     * otherwise.
     */
    @Override
    protected void initView() {
        ((TextView) findView(R.id.list_title)).setText(getIntent().getBooleanExtra("downloaded", false) ? "已下载" : "下载");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // All records are listed with no filter, so both titles show the same rows.
        for (DownloadRecord record : LitePal.findAll(DownloadRecord.class)) {
            adapter.add(record.getFileName());
        }
        ((ListView) findView(R.id.list_view)).setAdapter(adapter);
    }
}
