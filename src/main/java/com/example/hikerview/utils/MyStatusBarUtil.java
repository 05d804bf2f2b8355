/*
 * Two status bar helpers: a height lookup and an opaque color setter.
 */
package com.example.hikerview.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class MyStatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name; an id of 0 means it was not found, giving a
        // height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Paints the status bar in an opaque color.
     */
    public static void setColorNoTranslucent(Activity activity, int color) {
        // setStatusBarColor takes effect only once the translucent flag is cleared and the flag
        // for drawing bar backgrounds is set.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }
}
