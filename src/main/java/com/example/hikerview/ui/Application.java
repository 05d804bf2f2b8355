/*
 * Keeps the application as a static context. On start it sets up LitePal, logging and the remote
 * config, in that order.
 */
package com.example.hikerview.ui;

import android.content.Context;

import com.example.hikerview.ui.setting.model.RemoteConfigServiceKt;
import com.example.hikerview.utils.ViewTool;

import org.litepal.LitePal;

import timber.log.Timber;

public class Application extends android.app.Application {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code run from the steps below can use getContext. Before onCreate it
        // returns null.
        context = this;
        LitePal.initialize(this);
        // Planting only when no tree exists keeps log lines from printing twice if one is already
        // planted.
        if (Timber.treeCount() == 0) {
            Timber.plant(ViewTool.LOG_TREE);
        }
        RemoteConfigServiceKt.loadConfig();
    }
}
