/*
 * A thin adapter over SwipeRefreshLayout that maps enable, listener and finish calls onto the
 * parent's own methods.
 */
package com.example.hikerview.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh: the listener gets the layout, and finishRefresh ends the spinner.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout {

    public interface OnLayoutRefreshListener {
        void onRefresh(SmartRefreshLayout layout);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setOnRefreshListener(OnLayoutRefreshListener listener) {
        // The zero-argument lambda fits only the platform's OnRefreshListener, so this line calls
        // the parent's setter rather than itself.
        setOnRefreshListener(() -> listener.onRefresh(this));
    }

    public void finishRefresh() {
        setRefreshing(false);
    }
}
