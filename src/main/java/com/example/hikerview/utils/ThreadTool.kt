package com.example.hikerview.utils

import android.os.Handler
import android.os.Looper

object ThreadTool {

    /**
     * Runs the task on the main thread: at once when already there, else posted to it.
     */
    fun runOnUI(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task runs at once and the caller waits for it. From another
            // thread this returns before the task runs.
            runnable.run()
        } else {
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }
}
