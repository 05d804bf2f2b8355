package com.example.hikerview.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import timber.log.Timber;

public class DebugUtil {

    /**
     * Logs the error and shows its message in a dialog while the activity lives.
     */
    public static void showErrorMsg(Activity activity, Context context, String title, String msg, String detail, Exception e) {
        // Logged before the check, so the error is kept even when no dialog shows.
        Timber.e(e, "%s: %s", title, detail);
        // Only the activity is checked, not the context the dialog is built on.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("出错了：" + title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
