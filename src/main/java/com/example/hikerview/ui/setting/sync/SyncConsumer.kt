package com.example.hikerview.ui.setting.sync

import com.example.hikerview.model.PlayerPosHis
import com.example.hikerview.model.ViewCollection
import com.example.hikerview.model.ViewHistory
import com.example.hikerview.ui.home.model.ArticleListRule

/**
 * Takes what another device holds newer than this one, item by item; returning true from a
 * consume call stops the sync there.
 */
interface SyncConsumer {
    /**
     * old is nullable, so an item may arrive with nothing to replace.
     */
    fun consumeRuleUpdated(rule: ArticleListRule, old: ArticleListRule?): Boolean

    fun consumeHistoryUpdated(history: ViewHistory, old: ViewHistory?): Boolean

    fun consumePlayPosUpdated(history: PlayerPosHis, old: PlayerPosHis?): Boolean

    fun consumeCollectionUpdated(collection: ViewCollection, old: ViewCollection?): Boolean

    fun consumeEmpty()

    /**
     * orderMapStr may be null.
     */
    fun end(orderMapStr: String?)
}
