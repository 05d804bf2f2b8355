package com.example.hikerview.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hikerview.R;
import com.example.hikerview.utils.MyStatusBarUtil;

/**
 * A screen in three steps: initLayout gives the layout, initView sets up its views, initData
 * loads what it shows. drawStatusBar false leaves the status bar to the screen itself.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected boolean drawStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is in place before initView runs, so its views can be found there.
        setContentView(initLayout(savedInstanceState));
        if (drawStatusBar) {
            // The status bar is coloured after the content is set, and only when drawStatusBar is
            // true.
            MyStatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.chapter_bottom));
        }
        initView();
        initData(savedInstanceState);
    }

    protected abstract int initLayout(Bundle savedInstanceState);

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    /**
     * Returns the screen itself, so subclasses can pass getContext() wherever a Context is needed.
     */
    public Context getContext() {
        return this;
    }
}
