package com.example.hikerview.ui.setting.office

import android.app.Activity

/**
 * What a settings page does: its rows are shown by BaseSettingActivity, which hands each tap to
 * handle. The callback replaces the tapped row's text.
 */
interface ISettingOfficer {
    /**
     * text is the tapped row's current text.
     */
    fun handle(context: Activity, text: String, callback: (text: String) -> Unit)

    /**
     * Fills data before the rows show (again), then calls update; by default the given rows
     * show as they are.
     */
    fun inject(context: Activity, data: ArrayList<String>, update: () -> Unit) {
        // By default the rows are only redrawn.
        update()
    }
}
