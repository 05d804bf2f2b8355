/*
 * Pulls rules, collections, histories and play positions from another device over HTTP and merges
 * them into the local LitePal store; JS scripts are pulled separately. sync fetches and parses a
 * SyncRulesDTO. For each category enabled in MoreSettingActivity.getSyncList, it compares remote
 * records with local ones by key and passes each newer or missing record to a SyncConsumer. A
 * consumer that returns true stops the scan at once; otherwise end runs after all four categories.
 * shouldSync uses this to answer a single yes or no, while syncNow saves every record, counts them
 * and reports the result.
 */
package com.example.hikerview.ui.setting.sync

import android.app.Activity

import com.alibaba.fastjson.JSON
import com.annimon.stream.function.Consumer
import com.example.hikerview.event.OnArticleListRuleChangedEvent
import com.example.hikerview.model.BigTextDO
import com.example.hikerview.model.PlayerPosHis
import com.example.hikerview.model.ViewCollection
import com.example.hikerview.model.ViewHistory
import com.example.hikerview.service.http.CodeUtil
import com.example.hikerview.ui.Application
import com.example.hikerview.ui.browser.model.JSManager
import com.example.hikerview.ui.browser.util.CollectionUtil
import com.example.hikerview.ui.home.model.ArticleListRule
import com.example.hikerview.ui.setting.MoreSettingActivity
import com.example.hikerview.ui.webdlan.SyncRulesDTO
import com.example.hikerview.utils.HeavyTaskUtil
import com.example.hikerview.utils.StringUtil
import com.example.hikerview.utils.ThreadTool
import com.example.hikerview.utils.ToastMgr

import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal

import timber.log.Timber

/**
 * Calls callback with true on the first remote record that is newer than or missing from local
 * data, and the scan stops there. It calls callback with false when the response parses to null,
 * when the request fails, or when the whole scan finds nothing. An empty response body reaches no
 * callback at all.
 */
fun shouldSync(url: String, callback: Consumer<Boolean>) {
    sync("$url/homeRules?simple=true", object : SyncConsumer {
        // Returning true makes sync return without visiting further records or calling end, so no
        // false follows a true.
        override fun consumeRuleUpdated(rule: ArticleListRule, old: ArticleListRule?): Boolean {
            callback.accept(true)
            return true
        }

        override fun consumeHistoryUpdated(history: ViewHistory, old: ViewHistory?): Boolean {
            callback.accept(true)
            return true
        }

        override fun consumePlayPosUpdated(history: PlayerPosHis, old: PlayerPosHis?): Boolean {
            callback.accept(true)
            return true
        }

        override fun consumeCollectionUpdated(
            collection: ViewCollection,
            old: ViewCollection?
        ): Boolean {
            callback.accept(true)
            return true
        }

        override fun consumeEmpty() {
            callback.accept(false)
        }

        override fun end(orderMapStr: String?) {
            callback.accept(false)
        }
    })
}


/**
 * Merges every newer or missing remote record into the local database and, unless
 * multipleDeviceSyncSilence is set, shows a toast summarising the counts.
 */
fun syncNow(url: String, multipleDeviceSyncSilence: Boolean) {
    sync("$url/homeRules", object : SyncConsumer {
        // end reads these counters to build the toast and to decide whether to save the rule order
        // and post the change event; the object is created per call, so counts never carry over
        // between syncs.
        private var updateRule = 0
        private var updateHistory = 0
        private var updatePlayPos = 0
        private var updateCollection = 0
        // A null old means no local rule has this title, so the remote object is saved as a new
        // row; otherwise the existing local row is updated through copyFrom(rule) and saved.
        override fun consumeRuleUpdated(rule: ArticleListRule, old: ArticleListRule?): Boolean {
            if (old == null) {
                rule.saveNotUpdateTime()
            } else {
                // 同步后如果有修改，不更新修改时间
                old.copyFrom(rule).saveNotUpdateTime()
            }
            // Returning false keeps the scan going so that every record is merged.
            updateRule++
            return false
        }

        override fun consumeHistoryUpdated(history: ViewHistory, old: ViewHistory?): Boolean {
            if (old == null) {
                history.save()
            } else {
                old.copyFrom(history).save()
            }
            updateHistory++
            return false
        }

        // Play positions are saved with save(), like histories, and not with saveNotUpdateTime as
        // rules and collections are.
        override fun consumePlayPosUpdated(history: PlayerPosHis, old: PlayerPosHis?): Boolean {
            if (old == null) {
                history.save()
            } else {
                old.copyFrom(history).save()
            }
            updatePlayPos++
            return false
        }

        override fun consumeCollectionUpdated(
            collection: ViewCollection,
            old: ViewCollection?
        ): Boolean {
            if (old == null) {
                collection.saveNotUpdateTime()
            } else {
                // 同步后如果有修改，不更新修改时间
                old.copyFrom(collection).saveNotUpdateTime()
            }
            updateCollection++
            return false
        }

        // Unparsable or failed fetches end here with no toast and no event.
        override fun consumeEmpty() {

        }

        override fun end(orderMapStr: String?) {
            // The rule order string is stored only when at least one rule changed and the string
            // is non-empty, so a sync that touched only collections leaves the saved order alone.
            if (updateRule > 0) {
                if (!orderMapStr.isNullOrEmpty()) {
                    // 保存排序
                    var btdo: BigTextDO? = LitePal.where("key = ?", "article_list_order")
                        .findFirst(BigTextDO::class.java)
                    // The row is looked up by key "article_list_order" and created only if absent,
                    // so repeated syncs overwrite a single row instead of adding new ones.
                    if (btdo == null) {
                        btdo = BigTextDO()
                    }
                    btdo.key = "article_list_order"
                    btdo.value = orderMapStr
                    btdo.save()
                }
            }
            // The toast and the event go through ThreadTool.runOnUI because end is reached from
            // inside the HeavyTaskUtil task.
            ThreadTool.runOnUI {
                // With updateRule = 2 and updateHistory = 1, the text becomes "已从常用设备同步2规则1历史至本机";
                // with nothing updated, the toast still shows, just without any counts.
                if (!multipleDeviceSyncSilence) {
                    var msg = "已从常用设备同步"
                    if (updateRule > 0) {
                        msg += "${updateRule}规则"
                    }
                    if (updateCollection > 0) {
                        msg += "${updateCollection}收藏"
                    }
                    if (updateHistory > 0) {
                        msg += "${updateHistory}历史"
                    }
                    if (updatePlayPos > 0) {
                        msg += "${updatePlayPos}进度"
                    }
                    msg += "至本机"
                    ToastMgr.longBottomCenter(
                        Application.getContext(),
                        msg
                    )
                }
                // Posted whether or not the sync is silent, so rule lists can reload even when no
                // toast appears.
                if (updateRule > 0) {
                    EventBus.getDefault().post(OnArticleListRuleChangedEvent())
                }
            }
        }
    })
}

/**
 * Fetches url and drives syncConsumer over the parsed data; every consumer call happens inside the
 * task started below, not directly in the HTTP callback.
 */
private fun sync(url: String, syncConsumer: SyncConsumer) {
    CodeUtil.get(url, object : CodeUtil.OnCodeGetListener {
        override fun onSuccess(s: String) {
            try {
                if (StringUtil.isNotEmpty(s)) {
                    HeavyTaskUtil.executeNewTask {
                        // A response that parses to null ends the sync through consumeEmpty, and
                        // end is not called.
                        val rulesDTO = JSON.parseObject(s, SyncRulesDTO::class.java)
                        if (rulesDTO == null) {
                            syncConsumer.consumeEmpty()
                            return@executeNewTask
                        }
                        // Flags by index: 0 rules, 1 collections, 2 histories, 3 play positions;
                        // index 4 is read by syncJs. A disabled category is skipped without
                        // touching the consumer.
                        val syncList = MoreSettingActivity.getSyncList()
                        // Each category sits in its own try block, so malformed JSON or a database
                        // error in one only skips that category; later categories still run and
                        // end is still reached.
                        try {
                            if (syncList[0] && StringUtil.isNotEmpty(rulesDTO.homeRules)) {
                                val ruleList = JSON.parseArray(rulesDTO.homeRules, ArticleListRule::class.java)
                                if (CollectionUtil.isNotEmpty(ruleList)) {
                                    // Local rules are indexed by title, with a null title stored
                                    // under the empty key. Several untitled rules therefore
                                    // collapse to the last one found, and remote untitled rules
                                    // are compared against it.
                                    val allList = LitePal.findAll(ArticleListRule::class.java)
                                        ?: mutableListOf()
                                    val map: MutableMap<String, ArticleListRule> = HashMap()
                                    for (rule in allList) {
                                        map[rule.title ?: ""] = rule
                                    }
                                    for (rule in ruleList) {
                                        if (map.containsKey(rule.title ?: "")) {
                                            // A remote rule replaces the local one only if its
                                            // gmtModified is strictly larger: remote 1700 against
                                            // local 1600 is passed on, while equal values are
                                            // skipped, so an unchanged rule is not rewritten.
                                            if (rule.gmtModified > (map[rule.title ?: ""]?.gmtModified
                                                    ?: 0)
                                            ) {
                                                // 同步规则覆盖本机规则
                                                if (syncConsumer.consumeRuleUpdated(
                                                        rule,
                                                        map[rule.title ?: ""]
                                                    )
                                                ) {
                                                    return@executeNewTask
                                                }
                                            }
                                        } else {
                                            // A title that is unknown locally is always offered as
                                            // new, with old set to null.
                                            if (syncConsumer.consumeRuleUpdated(rule, null)) {
                                                return@executeNewTask
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            // 同步收藏
                            if (syncList[1] && StringUtil.isNotEmpty(rulesDTO.collections)) {
                                val viewCollectionList = JSON.parseArray(
                                    rulesDTO.collections,
                                    ViewCollection::class.java
                                )
                                if (CollectionUtil.isNotEmpty(viewCollectionList)) {
                                    val allList = LitePal.findAll(ViewCollection::class.java)
                                        ?: mutableListOf()
                                    val all: MutableMap<String, ViewCollection> = HashMap()
                                    for (rule in allList) {
                                        // Collections are keyed by mTitle and compared by time in
                                        // milliseconds, where a missing time counts as 0. A remote
                                        // collection with no time therefore cannot replace a local
                                        // one that has a positive time.
                                        all[rule.mTitle ?: ""] = rule
                                    }
                                    for (collection in viewCollectionList) {
                                        if (all.containsKey(collection.mTitle ?: "")) {
                                            if ((collection.time?.time
                                                    ?: 0) > (all[collection.mTitle ?: ""]?.time?.time
                                                    ?: 0)
                                            ) {
                                                // 同步的收藏覆盖本机收藏
                                                if (syncConsumer.consumeCollectionUpdated(
                                                        collection,
                                                        all[collection.mTitle ?: ""]
                                                    )
                                                ) {
                                                    return@executeNewTask
                                                }
                                            }
                                        } else {
                                            if (syncConsumer.consumeCollectionUpdated(
                                                    collection,
                                                    null
                                                )
                                            ) {
                                                return@executeNewTask
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            // 同步历史记录
                            if (syncList[2] && StringUtil.isNotEmpty(rulesDTO.histories)) {
                                val viewHistoryList = JSON.parseArray(
                                    rulesDTO.histories,
                                    ViewHistory::class.java
                                )
                                if (CollectionUtil.isNotEmpty(viewHistoryList)) {
                                    // Histories follow the same rules as collections: they are
                                    // keyed by title, the newer time wins, and a missing time
                                    // counts as 0.
                                    val allList = LitePal.findAll(ViewHistory::class.java)
                                        ?: mutableListOf()
                                    val map: MutableMap<String, ViewHistory> = HashMap()
                                    for (rule in allList) {
                                        map[rule.title ?: ""] = rule
                                    }
                                    for (history in viewHistoryList) {
                                        if (map.containsKey(history.title ?: "")) {
                                            if ((history.time?.time
                                                    ?: 0) > (map[history.title ?: ""]?.time?.time
                                                    ?: 0)
                                            ) {
                                                // 同步的历史记录覆盖本机历史记录
                                                if (syncConsumer.consumeHistoryUpdated(
                                                        history,
                                                        map[history.title ?: ""]
                                                    )
                                                ) {
                                                    return@executeNewTask
                                                }
                                            }
                                        } else {
                                            if (syncConsumer.consumeHistoryUpdated(history, null)) {
                                                return@executeNewTask
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        try {
                            // 同步观看进度
                            if (syncList[3] && StringUtil.isNotEmpty(rulesDTO.playPos)) {
                                val viewPlayList = JSON.parseArray(
                                    rulesDTO.playPos,
                                    PlayerPosHis::class.java
                                )
                                if (CollectionUtil.isNotEmpty(viewPlayList)) {
                                    val allList = LitePal.findAll(PlayerPosHis::class.java)
                                        ?: mutableListOf()
                                    val map: MutableMap<String, PlayerPosHis> = HashMap()
                                    for (rule in allList) {
                                        // Play positions are keyed by playUrl and compared by pos,
                                        // not by time: the remote entry wins only if it is further
                                        // along. For example, remote 90000 against local 120000
                                        // leaves the local position in place.
                                        map[rule.playUrl ?: ""] = rule
                                    }
                                    for (playerPosHis in viewPlayList) {
                                        if (map.containsKey(playerPosHis.playUrl ?: "")) {
                                            if (playerPosHis.pos > (map[playerPosHis.playUrl ?: ""]?.pos
                                                    ?: 0)
                                            ) {
                                                // 同步的历史记录覆盖本机历史记录
                                                if (syncConsumer.consumePlayPosUpdated(
                                                        playerPosHis,
                                                        map[playerPosHis.playUrl ?: ""]
                                                    )
                                                ) {
                                                    return@executeNewTask
                                                }
                                            }
                                        } else {
                                            if (syncConsumer.consumePlayPosUpdated(
                                                    playerPosHis,
                                                    null
                                                )
                                            ) {
                                                return@executeNewTask
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Reached only when no consumer call stopped the scan; passes the rule
                        // order string, which may be null.
                        syncConsumer.end(rulesDTO.orderMapStr)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Also reached on failure for syncNow, where consumeEmpty does nothing.
        override fun onFailure(errorCode: Int, msg: String) {
            Timber.e("shouldSync, onFailure: %s", msg)
            // Nothing was fetched, so the sync ends as an empty one.
            syncConsumer.consumeEmpty()
        }
    })
}

/**
 * Pulls every JS script that the other device lists and stores each under its name; does nothing
 * unless sync flag 4 is on.
 */
fun syncJs(activity: Activity, url: String) {
    val syncList = MoreSettingActivity.getSyncList()
    if (!syncList[4]) {
        return
    }
    CodeUtil.get("$url/getAllJsTitles?fromSync=true", object : CodeUtil.OnCodeGetListener {
        override fun onSuccess(s: String) {
            // Nothing is fetched if the activity is already finishing when the name list arrives.
            if (activity.isFinishing) {
                return
            }
            if (StringUtil.isNotEmpty(s)) {
                HeavyTaskUtil.executeNewTask {
                    val jsNames = JSON.parseArray(
                        s,
                        String::class.java
                    )
                    if (CollectionUtil.isNotEmpty(jsNames)) {
                        // One request per name, each with its own listener, so a failed script is
                        // logged and the others still update.
                        for (jsName in jsNames) {
                            CodeUtil.get(
                                "$url/getJsContent?name=$jsName",
                                object : CodeUtil.OnCodeGetListener {
                                    override fun onSuccess(s: String) {
                                        // Checked again for each script because these responses
                                        // can arrive after the activity has begun finishing, and
                                        // JSManager.instance is given that activity.
                                        if (activity.isFinishing) {
                                            return
                                        }
                                        JSManager.instance(activity).updateJs(jsName, s)
                                    }

                                    override fun onFailure(errorCode: Int, msg: String) {
                                        Timber.e(msg)
                                    }
                                })
                        }
                    }
                }
            }
        }

        override fun onFailure(errorCode: Int, msg: String) {
            Timber.e(msg)
        }
    })
}
