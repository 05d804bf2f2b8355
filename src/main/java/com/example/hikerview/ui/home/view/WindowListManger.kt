/*
 * Keeps one process-wide list of activities so that a window tagged with a "windowId" intent extra
 * can be brought to the front instead of being opened again. Callers register an activity with add
 * and unregister it with destroy. moveToFront searches that list for a matching activity.
 */
package com.example.hikerview.ui.home.view

import android.app.Activity
import android.app.ActivityManager
import android.content.Context

import com.example.hikerview.utils.StringUtil

object WindowListManger {
    private val activities: MutableList<Activity> = ArrayList()

    fun moveToFront(windowId: String?): Boolean {
        if (StringUtil.isEmpty(windowId)) {
            return false
        }
        for (activity in activities) {
            if (activity.intent == null) {
                continue
            }
            // Only the first activity whose extra matches is tried. If it is finishing or
            // destroyed, or if moving its task fails, it is dropped from the list and false is
            // returned.
            if (windowId == activity.intent.getStringExtra("windowId")) {
                //存在该Activity，不创建新窗口
                if (!activity.isFinishing && !activity.isDestroyed) {
                    try {
                        val mActivityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        mActivityManager.moveTaskToFront(activity.taskId, ActivityManager.MOVE_TASK_WITH_HOME)
                        return true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        activities.remove(activity)
                        activity.finishAndRemoveTask()
                    }
                } else {
                    activities.remove(activity)
                }
                // Breaking right after any removal stops the for loop from stepping on through the
                // list it just changed.
                break
            }
        }
        return false
    }

    fun destroy(activity: Activity) {
        for (item in activities) {
            if (item === activity) {
                activities.remove(item)
                break
            }
        }
    }

    fun add(activity: Activity) {
        activities.add(activity)
    }

}
