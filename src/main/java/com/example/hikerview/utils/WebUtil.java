package com.example.hikerview.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.example.hikerview.ui.video.PlayerChooser;

public class WebUtil {

    /**
     * Hands the url to a browser.
     */
    public static void goWeb(Context context, String url) {
        // Nothing is caught here. With no app for the url, startActivity throws
        // ActivityNotFoundException to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity needs a new task to start an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Resumes the entry's remembered video in the player; without one the page itself opens.
     */
    public static void goWebFromHistoryVideo(Context context, String url, String title, String videoUrl) {
        // An empty video url falls back to the page. The title is passed only to the player.
        if (StringUtil.isNotEmpty(videoUrl)) {
            PlayerChooser.startPlayer(context, title, videoUrl);
        } else {
            goWeb(context, url);
        }
    }
}
