// Stand-in for XPopup's LoadingPopupView (not served by any registry): a centred popup with a
// spinning ProgressBar and a title text.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;

public class LoadingPopupView extends CenterPopupView {

    private CharSequence title;
    private TextView titleView;

    public LoadingPopupView(Context context) {
        super(context);
    }

    /** Sets the text next to the spinner; also updates a popup already shown. */
    public LoadingPopupView setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        }
        return this;
    }

    @Override
    protected void onCreate() {
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        row.addView(new ProgressBar(getContext()));
        titleView = new TextView(getContext());
        titleView.setPadding(padding, 0, 0, 0);
        row.addView(titleView);
        addView(row);
        setTitle(title);
    }
}
