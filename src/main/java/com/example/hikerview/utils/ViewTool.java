package com.example.hikerview.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayDeque;
import java.util.Deque;

import timber.log.Timber;

public class ViewTool {
    /**
     * Once 200 lines are kept, the oldest is dropped first, so memory stays bounded.
     */
    private static final int MAX_LOG_LINES = 200;
    private static final Deque<String> logLines = new ArrayDeque<>();

    /**
     * Keeps the app's latest log lines for the log button; planted once by the Application.
     */
    public static final Timber.Tree LOG_TREE = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Timber may log from any thread. This lock also guards the join in setLogBtn.
            synchronized (logLines) {
                if (logLines.size() >= MAX_LOG_LINES) {
                    logLines.removeFirst();
                }
                // WARN and above are marked "E" and the rest "I". The tag and the throwable are
                // dropped.
                logLines.addLast((priority >= Log.WARN ? "E " : "I ") + message);
            }
        }
    };

    /**
     * While the "showLog" setting is on, adds a "日志" button to the group that shows the app's
     * recent log lines.
     */
    public static void setLogBtn(Activity activity, ViewGroup group) {
        // Read only when this is called. Turning the setting on later needs this called again to
        // add the button.
        if (!PreferenceMgr.getBoolean(activity, "showLog", false)) {
            return;
        }
        Button button = new Button(activity);
        button.setText("日志");
        button.setOnClickListener(v -> {
            String text;
            synchronized (logLines) {
                // Joined under the lock, so logging on other threads can't change the deque during
                // the join.
                text = String.join("\n", logLines);
            }
            new AlertDialog.Builder(activity)
                    .setTitle("日志")
                    .setMessage(text.isEmpty() ? "暂无日志" : text)
                    .setPositiveButton("确定", null)
                    .show();
        });
        group.addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
