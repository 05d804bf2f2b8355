/*
 * All three public toasts go through show and differ only in duration, gravity and vertical
 * offset.
 */
package com.example.hikerview.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMgr {

    public static void shortCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER, 0);
    }

    public static void shortBottomCenter(Context context, String msg) {
        // The 100 is in dp, converted to pixels in show, so the toast sits at the same visual
        // height above the bottom on any density.
        show(context, msg, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 100);
    }

    public static void longBottomCenter(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 100);
    }

    private static void show(Context context, String msg, int duration, int gravity, int yOffsetDp) {
        Toast toast = Toast.makeText(context, msg, duration);
        toast.setGravity(gravity, 0, DisplayUtil.dpToPx(context, yOffsetDp));
        toast.show();
    }
}
