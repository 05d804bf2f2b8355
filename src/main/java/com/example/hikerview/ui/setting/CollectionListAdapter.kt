/*
 * Binds a list of ViewCollection records to RecyclerView rows in one of three layouts: a text row,
 * a row with a picture, or a grid card. getItemViewType picks the layout from isWebViewGroup,
 * useGrid and the record's picture URL, onCreateViewHolder inflates it, and onBindViewHolder fills
 * it. Records whose mITitle is "二级列表" also parse params as an ArticleListRule and extraData as
 * ViewCollectionExtraData to show a footprint line, status text, a dot badge and a loading
 * spinner; the spinner also depends on the host activity's isUpdating(). Clicks go to
 * onItemClickListener with the holder's adapter position. The list and the two layout flags are
 * read on every call, so callers must notify the adapter after changing them.
 */
package com.example.hikerview.ui.setting

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.badgeview.BGABadgeRelativeLayout

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.example.hikerview.R
import com.example.hikerview.model.ViewCollection
import com.example.hikerview.model.ViewCollectionExtraData
import com.example.hikerview.ui.browser.model.UrlDetector
import com.example.hikerview.ui.detail.DetailUIHelper
import com.example.hikerview.ui.home.model.ArticleListRule
import com.example.hikerview.ui.view.BaseDividerItem
import com.example.hikerview.utils.DisplayUtil
import com.example.hikerview.utils.GlideUtil
import com.example.hikerview.utils.PreferenceMgr
import com.example.hikerview.utils.ScreenUtil
import com.example.hikerview.utils.StringUtil
import com.github.ybq.android.spinkit.SpinKitView

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so the list must not
 * change without a matching notify call, or positions and counts will disagree.
 */
class CollectionListAdapter(
    private val context: CollectionListActivity,
    private val list: List<ViewCollection>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When this is null, clicks, long presses and video taps are ignored.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * View type ids returned by getItemViewType; MyDividerItem compares against the literal 3, so
     * gridType must stay 3.
     */
    private val noPicType = 1
    private val picType = 2
    private val gridType = 3

    /**
     * Shared Glide options: a gray placeholder while loading and a fixed drawable when loading
     * fails.
     */
    private val options: RequestOptions

    /**
     * When true, the grid layout is never used, whatever useGrid says.
     */
    var isWebViewGroup = false
    /**
     * Read once from the "hisGridMode" preference when the adapter is built, defaulting to false;
     * later changes to the preference are not seen unless this field is set again.
     */
    var useGrid = PreferenceMgr.getBoolean(context, "hisGridMode", false)

    /**
     * Created on first access so that a Context-bound decoration exists only if a caller asks for
     * it.
     */
    val dividerItem: MyDividerItem by lazy {
        MyDividerItem(context)
    }

    init {
        options = RequestOptions()
            .placeholder(ColorDrawable(context.resources.getColor(R.color.gray_rice)))
            .error(context.resources.getDrawable(R.drawable.home_pic1))
    }

    private fun getStatusSpannableString(status: String, color: Int): SpannableString {
        return getStatusSpannableString(status, 0, status.length, color)
    }

    /**
     * Applies a 0.98 relative size and a foreground colour to the half-open range [start, end);
     * the range must lie inside status or setSpan throws.
     */
    private fun getStatusSpannableString(status: String, start: Int, end: Int, color: Int): SpannableString {
        val string = SpannableString(status)
        string.setSpan(RelativeSizeSpan(0.98f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        string.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return string
    }

    override fun getItemViewType(position: Int): Int {
        val viewCollection = list[position]
        val pic = viewCollection.picUrl
        return if (isWebViewGroup || !useGrid) {
            if (!StringUtil.isEmpty(pic) && pic.startsWith("http")) {
                picType
            } else {
                noPicType
            }
        } else {
            gridType
        }
    }

    /**
     * The picture and no-picture types both use RuleHolder, so every id RuleHolder looks up must
     * exist in both item_history_pic and item_history.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == picType) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_history_pic, parent, false)
            return RuleHolder(view)
        }
        if (viewType == gridType) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.item_history_pic_vertical, parent, false)
            return GridHolder(view)
        }
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.item_history, parent, false)
        return RuleHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Guards against a bind arriving after the list has been emptied but before the adapter
        // was notified.
        if (list.isEmpty()) {
            return
        }

        val viewCollection = list[position]
        if (viewHolder is RuleHolder) {
            val value = viewCollection.getMTitle()
            viewHolder.title.setText(value)
            val pic = viewCollection.getPicUrl()
            // Holders are recycled, so each branch sets the image frame's visibility explicitly;
            // otherwise a row could keep a picture left over from an earlier record.
            if (!StringUtil.isEmpty(pic)) {
                if (pic.startsWith("http")) {
                    viewHolder.item_result_img_bg.visibility = View.VISIBLE
                    Glide.with(context)
                        .load(GlideUtil.getGlideUrl(viewCollection.cUrl, pic))
                        .apply(options)
                        .into(viewHolder.item_reult_img)
                } else {
                    viewHolder.item_result_img_bg.visibility = View.GONE
                }
            } else {
                viewHolder.item_result_img_bg.visibility = View.GONE
            }
            var url = viewCollection.getCUrl()
            url = url ?: ""
            // The URL is cut to 150 characters before splitting, so a ";" after that point has no
            // effect.
            if (StringUtil.isNotEmpty(url) && url.length > 150) {
                url = url.substring(0, 150)
            }
            try {
                url = url.split(";")[0]
            } catch (e: Exception) {
                e.printStackTrace()
            }
            url = StringUtil.getDom(UrlDetector.clearTag(url))
            if (url.startsWith("www.")) {
                url = url.replace("www.", "")
            }
            // Prefixes the rule's title to the shown URL: title "Rule A" with url "site.com" gives
            // "Rule A | site.com"; an empty url, or one starting with "empty", gives just "Rule
            // A".
            if ("二级列表" == viewCollection.getMITitle()) {
                val articleListRule: ArticleListRule? =
                    JSON.parseObject(viewCollection.getParams(), ArticleListRule::class.java)
                if (articleListRule != null) {
                    if (StringUtil.isNotEmpty(articleListRule.getTitle())) {
                        if (url.isEmpty() || url.startsWith("empty")) {
                            url = articleListRule.getTitle()
                        } else {
                            url = articleListRule.getTitle() + " | " + url
                        }
                    }
                    // This first spinner state is provisional; the extraData checks below
                    // overwrite it on every "二级列表" bind.
                    if (StringUtil.isNotEmpty(articleListRule.getLast_chapter_rule()) && context.isUpdating()) {
                        viewHolder.item_update_loading_view.visibility = View.VISIBLE
                    } else {
                        viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                    }
                }
            }
            viewHolder.item_url.setText(url)
            // Parsed on each bind; only the "二级列表" branch reads it.
            val viewCollectionExtraData = ViewCollectionExtraData.fromJson(viewCollection.extraData)
            if ("二级列表" == viewCollection.mITitle) {
                viewHolder.item_history.visibility = View.VISIBLE
                viewHolder.item_video_card.visibility = View.GONE
                var title = ""
                val lastClick = viewCollection.lastClick
                // Only the part of lastClick before the first "@@" is kept. For example, "Ep
                // 3@@url" keeps "Ep 3", which getTitleText then turns into the footprint text; an
                // empty result shows "足迹：无".
                val urlTitle = lastClick?.split("@@")?.toTypedArray()
                if (null != urlTitle) {
                    title = urlTitle[0]
                }
                val titleText = DetailUIHelper.getTitleText(title)
                title = if (StringUtil.isEmpty(titleText)) "足迹：无" else "足迹：${titleText}"
                if (viewCollectionExtraData != null) {
                    viewHolder.item_status.visibility = View.VISIBLE
                    // An error message takes priority over the normal status and hides the badge.
                    // Otherwise, a status with an updated chapter shows the dot badge, unless both
                    // this record and the activity are updating.
                    if (StringUtil.isNotEmpty(viewCollectionExtraData.getLastChapterError())) {
                        val lastChapterStatus = viewCollectionExtraData.getLastChapterError()
                        viewHolder.item_status.setText(lastChapterStatus)
                        viewHolder.item_badge.hiddenBadge()
                    } else if (StringUtil.isNotEmpty(viewCollectionExtraData.getLastChapterStatus())) {
                        val lastChapterStatus = viewCollectionExtraData.getLastChapterStatus()
                        if (viewCollectionExtraData.isHasUpdatedChapter()) {
                            // While both this record and the activity are updating, neither the
                            // spinner nor the badge is changed here.
                            if (!(viewCollection.updating && context.isUpdating())) {
                                viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                                viewHolder.item_badge.showCirclePointBadge()
                            }
                            viewHolder.item_status.setText(lastChapterStatus)
                        } else {
                            viewHolder.item_badge.hiddenBadge()
                            viewHolder.item_status.setText(lastChapterStatus)
                        }
                    } else {
                        viewHolder.item_status.visibility = View.INVISIBLE
                        viewHolder.item_badge.hiddenBadge()
                    }
                    // The spinner then follows the record's updating flag, and the activity check
                    // below can still hide it. The net result is that the spinner shows only when
                    // extraData parsed, the record is updating and the activity is updating.
                    if (viewCollection.updating) {
                        viewHolder.item_update_loading_view.visibility = View.VISIBLE
                    } else {
                        viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                    }
                } else {
                    viewHolder.item_status.visibility = View.INVISIBLE
                    viewHolder.item_badge.hiddenBadge()
                    viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                }
                if (!context.isUpdating()) {
                    viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                }
                viewHolder.item_history.setText(title)
            } else if ("视频链接" == viewCollection.mITitle) {
                viewHolder.item_history.visibility = View.GONE
                viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                viewHolder.item_status.visibility = View.INVISIBLE
                viewHolder.item_badge.hiddenBadge()
                if (StringUtil.isEmpty(viewCollection.videoUrl)) {
                    viewHolder.item_video_card.visibility = View.GONE
                } else {
                    viewHolder.item_video.setText("续播视频")
                    viewHolder.item_video.setBackgroundColor(context.resources.getColor(R.color.redColor))
                    viewHolder.item_video.setTextColor(context.resources.getColor(R.color.white))
                    viewHolder.item_video_card.visibility = View.VISIBLE
                }
            } else {
                viewHolder.item_history.visibility = View.GONE
                viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                viewHolder.item_status.visibility = View.INVISIBLE
                viewHolder.item_badge.hiddenBadge()
                if (StringUtil.isEmpty(viewCollection.videoUrl)) {
                    viewHolder.item_video_card.visibility = View.GONE
                } else {
                    viewHolder.item_video.setText("续播视频")
                    viewHolder.item_video.setBackgroundColor(context.resources.getColor(R.color.redColor))
                    viewHolder.item_video.setTextColor(context.resources.getColor(R.color.white))
                    viewHolder.item_video_card.visibility = View.VISIBLE
                }
            }
            // Listeners are set again on every bind and read adapterPosition when tapped, not the
            // bound position, so they stay correct after items move. A negative value means the
            // holder no longer maps to an item, and the tap is dropped.
            viewHolder.item_video_card.setOnClickListener { v ->
                if (onItemClickListener != null) {
                    if (viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onVideoPlay(v, viewHolder.adapterPosition)
                    }
                }
            }

            viewHolder.item_ad_bg.setOnClickListener { v ->
                if (onItemClickListener != null) {
                    if (viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onClick(v, viewHolder.adapterPosition)
                    }
                }
            }

            viewHolder.item_ad_bg.setOnLongClickListener { v ->
                if (onItemClickListener != null) {
                    if (viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onLongClick(v, viewHolder.adapterPosition)
                    }
                }
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }
        } else if (viewHolder is GridHolder) {
            // A null title is shown as an empty string.
            val value: String = viewCollection.getMTitle() ?: ""
            viewHolder.title.setText(value)
            var pic = viewCollection.getPicUrl()
            if (!StringUtil.isEmpty(pic)) {
                if (!pic.startsWith("http")) {
                    viewHolder.item_result_img_bg.setCardBackgroundColor(context.resources.getColor(R.color.gray_rice))
                    pic = "hiker://images/home_pic4"
                } else {
                    viewHolder.item_result_img_bg.setCardBackgroundColor(context.resources.getColor(R.color.white))
                }
            } else {
                viewHolder.item_result_img_bg.setCardBackgroundColor(context.resources.getColor(R.color.gray_rice))
                pic = "hiker://images/home_pic4"
            }
            val layoutParams = viewHolder.item_reult_img.layoutParams as FrameLayout.LayoutParams
            // Three columns share the screen width minus five 10dp gaps, and the height is 4/3 of
            // the width. For example, a 1080px screen at density 3 gives (1080 - 150) / 3 = 310px
            // wide and 310 * 4 / 3 = 413px high, with integer division.
            layoutParams.width =
                (ScreenUtil.getScreenWidth(context) - DisplayUtil.dpToPx(
                    context,
                    10
                ) * 5) / 3
            layoutParams.height = layoutParams.width * 4 / 3
            viewHolder.item_reult_img.layoutParams = layoutParams
            Glide.with(context)
                .load(GlideUtil.getGlideUrl(viewCollection.cUrl, pic))
                .apply(options)
                .into(viewHolder.item_reult_img)
            // As in the list rows, this spinner state is overwritten by the extraData checks
            // below.
            if ("二级列表" == viewCollection.mITitle) {
                val articleListRule = JSON.parseObject(
                    viewCollection.params,
                    ArticleListRule::class.java
                )
                if (articleListRule != null) {
                    if (StringUtil.isNotEmpty(articleListRule.getLast_chapter_rule()) && context.isUpdating()) {
                        viewHolder.item_update_loading_view.visibility = View.VISIBLE
                    } else {
                        viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                    }
                }
            }

            val viewCollectionExtraData = ViewCollectionExtraData.fromJson(viewCollection.extraData)
            if ("二级列表" == viewCollection.mITitle) {
                viewHolder.item_history.visibility = View.VISIBLE
                var title = ""
                val lastClick = viewCollection.lastClick
                val urlTitle = lastClick?.split("@@")?.toTypedArray()
                if (null != urlTitle) {
                    title = urlTitle[0]
                }
                val titleText = DetailUIHelper.getTitleText(title)
                // Unlike list rows, a footprint of three or more characters is shown without the
                // "足迹：" prefix. For example, "12" becomes "足迹：12", while "Ep 12" stays "Ep 12".
                title = if (StringUtil.isEmpty(titleText)) {
                    "足迹：无"
                } else if (titleText.length >= 3) {
                    titleText
                } else {
                    "足迹：$titleText"
                }
                // Grid cards have no status view, so when an updated chapter shows the badge, the
                // last chapter status replaces the footprint text.
                if (viewCollectionExtraData != null) {
                    if (StringUtil.isNotEmpty(viewCollectionExtraData.getLastChapterError())) {
                        viewHolder.item_badge.hiddenBadge()
                    } else if (StringUtil.isNotEmpty(viewCollectionExtraData.getLastChapterStatus())) {
                        if (viewCollectionExtraData.isHasUpdatedChapter()) {
                            if (!(viewCollection.updating && context.isUpdating())) {
                                viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                                viewHolder.item_badge.showCirclePointBadge()
                                title = viewCollectionExtraData.getLastChapterStatus()
                            }
                        } else {
                            viewHolder.item_badge.hiddenBadge()
                        }
                    } else {
                        viewHolder.item_badge.hiddenBadge()
                    }
                    if (viewCollection.updating) {
                        viewHolder.item_update_loading_view.visibility = View.VISIBLE
                    } else {
                        viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                    }
                } else {
                    viewHolder.item_badge.hiddenBadge()
                    viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                }
                if (!context.isUpdating()) {
                    viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                }
                viewHolder.item_history.setText(title)
            } else if ("视频链接" == viewCollection.mITitle) {
                viewHolder.item_history.visibility = View.GONE
                viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                viewHolder.item_badge.hiddenBadge()
            } else {
                viewHolder.item_history.visibility = View.GONE
                viewHolder.item_update_loading_view.visibility = View.INVISIBLE
                viewHolder.item_badge.hiddenBadge()
            }
            // In the grid layout, clicks and long presses are taken on the item_bg badge
            // container, not on an item_ad_bg view.
            viewHolder.item_badge.setOnClickListener { v ->
                if (onItemClickListener != null) {
                    if (viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onClick(v, viewHolder.adapterPosition)
                    }
                }
            }
            viewHolder.item_badge.setOnLongClickListener { v ->
                if (onItemClickListener != null) {
                    if (viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onLongClick(v, viewHolder.adapterPosition)
                    }
                }
                true
            }
        }
    }

    /**
     * Reads the live list size, which must agree with the last notify call.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * One holder serves both list layouts; every field is looked up once at creation, and binding
     * only changes contents and visibility.
     */
    private class RuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item_badge: BGABadgeRelativeLayout = itemView.findViewById(R.id.item_bg)
        var title: TextView = itemView.findViewById(R.id.item_ad_title)
        var item_result_img_bg: View = itemView.findViewById(R.id.item_result_img_bg)
        var item_reult_img: ImageView = itemView.findViewById(R.id.item_reult_img)
        var title_bg: View = itemView.findViewById(R.id.title_bg)
        var item_url: TextView = itemView.findViewById(R.id.item_ad_url)
        var item_history: TextView = itemView.findViewById(R.id.item_history)
        var item_status: TextView = itemView.findViewById(R.id.item_status)
        var item_video_card: View = itemView.findViewById(R.id.item_video_card)
        var item_ad_bg: View = itemView.findViewById(R.id.item_ad_bg)
        var item_video: TextView = itemView.findViewById(R.id.item_video)
        var item_update_loading_view: SpinKitView = itemView.findViewById(R.id.spin_kit)
    }

    /**
     * item_result_img_bg is typed CardView here, so the grid layout must use a CardView with that
     * id for setCardBackgroundColor to work.
     */
    private class GridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item_badge: BGABadgeRelativeLayout = itemView.findViewById(R.id.item_bg)
        var item_result_img_bg: CardView = itemView.findViewById(R.id.item_result_img_bg)
        var title: TextView = itemView.findViewById(R.id.item_ad_title)
        var item_reult_img: ImageView = itemView.findViewById(R.id.item_reult_img)
        var item_history: TextView = itemView.findViewById(R.id.item_history)
        var item_update_loading_view: SpinKitView = itemView.findViewById(R.id.spin_kit)
    }

    /**
     * Positions passed in are adapter positions taken at tap time and are never negative;
     * onVideoPlay comes only from the "续播视频" card in list rows.
     */
    interface OnItemClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View, position: Int)
        fun onVideoPlay(view: View, position: Int)
    }

    /**
     * Returns 10dp for view type 3, which is gridType, and 0 for both list row types; the literal
     * must stay in step with gridType.
     */
    class MyDividerItem(var context: Context) : BaseDividerItem() {
        override fun getLeftRight(itemViewType: Int): Int {
            return DisplayUtil.dpToPx(
                context, if (itemViewType == 3) 10 else 0
            )
        }
    }
}
