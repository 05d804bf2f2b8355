/*
 * A centered XPopup dialog that fills an edit box with the saved text and writes the whole box
 * back on confirm. The text lives under KEY in the "custom" preference file through
 * PreferenceMgr's file overloads, apart from the default file.
 */
package com.example.hikerview.ui.video.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hikerview.R;
import com.example.hikerview.utils.PreferenceMgr;
import com.example.hikerview.utils.ToastMgr;
import com.lxj.xpopup.core.CenterPopupView;

/**
 * Edits the rules that clear ads out of M3U8 playlists, one a line, and saves them.
 */
public class M3u8ClearRulePopup extends CenterPopupView {
    private static final String KEY = "m3u8ClearRules";

    public M3u8ClearRulePopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_m3u8_clear;
    }

    @Override
    protected void onCreate() {
        ((TextView) findViewById(R.id.popup_title)).setText("M3U8广告清除规则");
        EditText rules = findViewById(R.id.m3u8_rules);
        // The empty default leaves the box blank until rules are first saved.
        rules.setText(PreferenceMgr.getString(getContext(), "custom", KEY, ""));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_ok).setOnClickListener(v -> {
            PreferenceMgr.put(getContext(), "custom", KEY, rules.getText().toString());
            ToastMgr.shortBottomCenter(getContext(), "已保存");
            dismiss();
        });
    }
}
