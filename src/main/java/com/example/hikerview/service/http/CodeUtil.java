/*
 * Runs a GET on a new background task and hands the outcome to OnCodeGetListener on the main
 * thread. It calls onSuccess with the body, or onFailure with the code and message of HttpHelper's
 * exception.
 */
package com.example.hikerview.service.http;

import com.example.hikerview.service.parser.HttpHelper;
import com.example.hikerview.utils.HeavyTaskUtil;
import com.example.hikerview.utils.ThreadTool;

public class CodeUtil {

    public interface OnCodeGetListener {
        void onSuccess(String s);

        void onFailure(int errorCode, String msg);
    }

    /**
     * A GET off the main thread; the answer comes back on the main thread.
     */
    public static void get(String url, OnCodeGetListener listener) {
        HeavyTaskUtil.executeNewTask(() -> {
            try {
                String body = HttpHelper.fetch(url, null);
                ThreadTool.INSTANCE.runOnUI(() -> listener.onSuccess(body));
            } catch (HttpHelper.HttpException e) {
                // errorCode is either an http status or -1, so it can't be read as a status alone.
                ThreadTool.INSTANCE.runOnUI(() -> listener.onFailure(e.code, e.getMessage()));
            }
        });
    }
}
