/*
 * Builds a settings screen that lists local record counts and opens the matching manager screen
 * when a row is tapped. genIntent hands an empty item list and this object to BaseSettingActivity.
 * inject then fills the shared data list with one labelled count per record type, counted through
 * LitePal inside a HeavyTaskUtil task, and refreshes the screen through update(). handle matches
 * each row by the label prefix that inject wrote, so the two label sets must stay identical.
 */
package com.example.hikerview.ui.setting.office

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.example.hikerview.R
import com.example.hikerview.model.Bookmark
import com.example.hikerview.model.DownloadRecord
import com.example.hikerview.model.ViewCollection
import com.example.hikerview.model.ViewHistory
import com.example.hikerview.ui.bookmark.BookmarkActivity
import com.example.hikerview.ui.download.DownloadRecordsActivity
import com.example.hikerview.ui.home.ArticleListRuleMagActivity
import com.example.hikerview.ui.home.model.ArticleListRule
import com.example.hikerview.ui.setting.CollectionListActivity
import com.example.hikerview.ui.setting.HistoryListActivity
import com.example.hikerview.utils.HeavyTaskUtil
import com.example.hikerview.utils.ThreadTool

import org.litepal.LitePal

object SplitOfficer : ISettingOfficer {
    /**
     * The item list starts empty because the rows are only produced later by inject.
     */
    fun genIntent(context: Context): Intent {
        val items: List<Any> = mutableListOf()
        val title = context.resources.getString(R.string.app_name)
        return BaseSettingActivity.genIntent(context, title, items, SplitOfficer)
    }

    /**
     * data is cleared first so a repeated inject does not append a second set of rows; the count
     * rows land after whatever super.inject adds.
     */
    override fun inject(context: Activity, data: ArrayList<String>, update: () -> Unit) {
        data.clear()
        super.inject(context, data, update)
        HeavyTaskUtil.executeNewTask {
            val ruleCount = LitePal.count(ArticleListRule::class.java)
            val viewCollectionCount = LitePal.count(ViewCollection::class.java)
            val bookmarkCount = LitePal.count(Bookmark::class.java)
            val historyCount = LitePal.count(ViewHistory::class.java)
            val downloadedCount = LitePal.count(DownloadRecord::class.java)
            data.addAll(
                listOf(
                    "规  则（$ruleCount）",
                    "收  藏（$viewCollectionCount）",
                    "历  史（$historyCount）",
                    "书  签（$bookmarkCount）",
                    "下  载（$downloadedCount）",
                )
            )
            // update() is skipped once the activity is finishing, so no refresh reaches a closing
            // screen.
            if (!context.isFinishing) {
                ThreadTool.runOnUI {
                    update()
                }
            }
        }
    }

    /**
     * Matching uses startsWith because each row carries its count: "收  藏（3）" still starts with the
     * collection prefix and opens CollectionListActivity. Text that matches no prefix does
     * nothing, and callback is never called.
     */
    override fun handle(context: Activity, text: String, callback: (String) -> Unit) {
        if (text.startsWith("下  载")) {
            val intent = Intent(context, DownloadRecordsActivity::class.java)
            intent.putExtra("downloaded", true)
            context.startActivity(intent)
        } else if (text.startsWith("规  则")) {
            context.startActivity(Intent(context, ArticleListRuleMagActivity::class.java))
        } else if (text.startsWith("收  藏")) {
            context.startActivity(Intent(context, CollectionListActivity::class.java))
        } else if (text.startsWith("历  史")) {
            context.startActivity(Intent(context, HistoryListActivity::class.java))
        } else if (text.startsWith("书  签")) {
            context.startActivity(Intent(context, BookmarkActivity::class.java))
        }
    }

}
