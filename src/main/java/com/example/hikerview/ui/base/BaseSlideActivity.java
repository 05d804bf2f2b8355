package com.example.hikerview.ui.base;

import android.view.View;

/**
 * A screen that slides over the one below; getBackgroundView is its outer, dimmed area.
 */
public abstract class BaseSlideActivity extends BaseActivity {

    @Override
    protected void initView() {
        // Subclasses set up their views in initView2; overriding initView would skip it.
        initView2();
    }

    protected abstract void initView2();

    protected abstract View getBackgroundView();
}
