/*
 * It has no screen of its own: it starts the intent SplitOfficer builds and finishes at once, so
 * Back does not return here.
 */
package com.example.hikerview.ui.home

import android.app.Activity
import android.os.Bundle
import com.example.hikerview.ui.setting.office.SplitOfficer

/**
 * The launcher: opens the settings hub.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(SplitOfficer.genIntent(this))
        finish()
    }
}
