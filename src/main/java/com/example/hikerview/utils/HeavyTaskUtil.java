package com.example.hikerview.utils;

import com.alibaba.fastjson.JSON;
import com.example.hikerview.ui.home.model.ArticleListRule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HeavyTaskUtil {
    /**
     * A cached pool reuses idle threads and makes a new one when all are busy. Tasks never queue,
     * and the thread count has no cap.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Runs the task on a background thread.
     */
    public static void executeNewTask(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * The rule a collection's or history entry's params hold as JSON.
     */
    public static ArticleListRule revertParamsToRule(String params) {
        // Parses with fastjson. Malformed params throw, unlike JSON2, which returns null.
        return JSON.parseObject(params, ArticleListRule.class);
    }
}
