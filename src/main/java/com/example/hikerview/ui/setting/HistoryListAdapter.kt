/*
 * Shows a list of view-history entries in a RecyclerView, either as rows or as a three-column grid
 * of covers. getItemViewType picks one of three layouts for each entry, onCreateViewHolder
 * inflates it into a RuleHolder or GridHolder, and onBindViewHolder fills that holder from the
 * entry at the same position. Clicks, long clicks and the resume-video button are passed to an
 * OnItemClickListener, which is only reached after setOnItemClickListener has been called. The
 * adapter only reads the list it is given and never changes it.
 */
package com.example.hikerview.ui.setting

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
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
import com.example.hikerview.model.ViewHistory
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

class HistoryListAdapter(private val context: Activity, private val list: List<ViewHistory>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The three view-type codes; the grid value 3 is also checked literally in
     * MyDividerItem.getLeftRight.
     */
    private val noPicType = 1
    private val picType = 2
    private val gridType = 3
    /**
     * Read from preferences once, at construction. getItemViewType reads it again on every call,
     * so a new value only changes rows that RecyclerView binds again after a change notification.
     */
    var useGrid = PreferenceMgr.getBoolean(context, "hisGridMode", false)
    /**
     * Created on first access, with the same context as the adapter.
     */
    val dividerItem: CollectionListAdapter.MyDividerItem by lazy {
        CollectionListAdapter.MyDividerItem(context)
    }
    /**
     * When true, grid mode is ignored and rows are always shown as a list.
     */
    var isWebViewGroup = false
    /**
     * Shared by every Glide load here, so all images get the same placeholder and error drawable.
     */
    private val options: RequestOptions

    interface OnItemClickListener {
        fun onVideoPlay(view: View, position: Int)

        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }

    /**
     * Used for both row layouts. Every id it looks up must exist in item_history and
     * item_history_pic, because its fields are non-null and findViewById runs at construction.
     */
    private class RuleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.item_ad_title)
        var item_result_img_bg: View = itemView.findViewById(R.id.item_result_img_bg)
        var item_reult_img: ImageView = itemView.findViewById(R.id.item_reult_img)
        var title_bg: View = itemView.findViewById(R.id.title_bg)
        var item_history: TextView = itemView.findViewById(R.id.item_history)
        var item_ad_url: TextView = itemView.findViewById(R.id.item_ad_url)
        var item_video_card: View = itemView.findViewById(R.id.item_video_card)
        var item_ad_bg: View = itemView.findViewById(R.id.item_bg)
        var item_video: TextView = itemView.findViewById(R.id.item_video)
    }

    private class GridHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var item_badge: BGABadgeRelativeLayout = itemView.findViewById(R.id.item_bg)
        var item_result_img_bg: CardView = itemView.findViewById(R.id.item_result_img_bg)
        var title: TextView = itemView.findViewById(R.id.item_ad_title)
        var item_reult_img: ImageView = itemView.findViewById(R.id.item_reult_img)
        var item_history: TextView = itemView.findViewById(R.id.item_history)
        var item_update_loading_view: SpinKitView = itemView.findViewById(R.id.spin_kit)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    init {
        this.options = RequestOptions()
        // Shows a plain gray colour while an image loads and home_pic1 if the load fails.
        this.options.placeholder(ColorDrawable(context.resources.getColor(R.color.gray_rice)))
                .error(context.resources.getDrawable(R.drawable.home_pic1))
    }

    override fun getItemViewType(position: Int): Int {
        val pic = list!![position].picUrl
        return if (!this.isWebViewGroup && useGrid) {
            gridType
        } else if (!StringUtil.isEmpty(pic) && pic.startsWith("http")) picType else noPicType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (viewType == picType) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_history_pic, parent, false)
            return RuleHolder(itemView)
        } else if (viewType == gridType) {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_history_pic_vertical, parent, false)
            return GridHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_history, parent, false)
            return RuleHolder(itemView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // An empty or null list binds nothing. getItemCount would already have thrown on null.
        if (list != null && list.isNotEmpty()) {
            val data = list[position]
            if (viewHolder is RuleHolder) {
                val title = list[position].title
                val pic = list[position].picUrl
                // This repeats the check from getItemViewType, so a row whose URL is not http
                // keeps its image area hidden.
                if (!StringUtil.isEmpty(pic)) {
                    if (!pic.startsWith("http")) {
                        viewHolder.item_result_img_bg.visibility = View.GONE
                    } else {
                        viewHolder.item_result_img_bg.visibility = View.VISIBLE
                        Glide.with(context).load(GlideUtil.getGlideUrl(list[position].url, pic)).apply(options).into(viewHolder.item_reult_img)
                    }
                } else {
                    viewHolder.item_result_img_bg.visibility = View.GONE
                }

                viewHolder.title.text = title
                var url = if (list[position].url != null) list[position].url else ""
                if (StringUtil.isNotEmpty(url) && url!!.length > 150) {
                    url = url.substring(0, 150)
                }
                try {
                    url = url!!.split(";")[0]
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                var link = StringUtil.getDom(UrlDetector.clearTag(url))
                if (link.startsWith("www.")) {
                    link = link.replace("www.", "")
                }
                // For these entries, params holds an ArticleListRule as JSON, and its title is put
                // before the domain. A title "Movies" with link "abc.com" gives "Movies |
                // abc.com". A link that is empty or starts with "empty" is replaced by the title
                // alone.
                if ("二级列表" == list[position].type) {
                    val rule = JSON.parseObject(list[position].params, ArticleListRule::class.java)
                    if (rule != null && StringUtil.isNotEmpty(rule.title)) {
                        if (link.isNotEmpty() && !link.startsWith("empty")) {
                            link = rule.title + " | " + link
                        } else {
                            link = rule.title
                        }
                    }
                }
                viewHolder.item_ad_url.text = link
                // These entries show the last-clicked footprint text instead of the resume-video
                // button. Other entries show the button only when a videoUrl is stored.
                if ("二级列表" == list[position].type) {
                    viewHolder.item_history.visibility = View.VISIBLE
                    viewHolder.item_video_card.visibility = View.GONE
                    // lastClick holds the clicked title before the first "@@"
                    val titleHis = DetailUIHelper.getTitleText(list[position].lastClick?.split("@@")?.toTypedArray()?.get(0) ?: "")
                    viewHolder.item_history.text = if (StringUtil.isEmpty(titleHis)) "足迹：无" else "足迹：$titleHis"
                } else {
                    viewHolder.item_history.visibility = View.GONE
                    if (StringUtil.isEmpty(list[position].videoUrl)) {
                        viewHolder.item_video_card.visibility = View.GONE
                    } else {
                        viewHolder.item_video.text = "续播视频"
                        viewHolder.item_video.setBackgroundColor(context.resources.getColor(R.color.redColor))
                        viewHolder.item_video.setTextColor(context.resources.getColor(R.color.white))
                        viewHolder.item_video_card.visibility = View.VISIBLE
                    }
                }

                // Listeners are set again on every bind and read adapterPosition when clicked, so
                // they report the row's current position after moves or removals. A negative
                // position, meaning the row is no longer bound, is ignored.
                viewHolder.item_video_card.setOnClickListener { view ->
                    if (onItemClickListener != null && viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onVideoPlay(view, viewHolder.adapterPosition)
                    }
                }
                viewHolder.item_ad_bg.setOnClickListener { view ->
                    if (onItemClickListener != null && viewHolder.adapterPosition >= 0) {

                        onItemClickListener!!.onClick(view, viewHolder.adapterPosition)
                    }
                }
                viewHolder.item_ad_bg.setOnLongClickListener { v ->
                    if (onItemClickListener != null && viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onLongClick(v, viewHolder.adapterPosition)
                    }
                    // Returning true consumes the long press, so a plain click is not also fired.
                    true
                }

                // The background is set in both branches because holders are recycled and would
                // otherwise keep another entry's selection look.
                if (list[position].isSelected) {
                    viewHolder.item_ad_bg.background = context.resources.getDrawable(R.drawable.ripple_disabled_grey)
                } else {
                    viewHolder.item_ad_bg.background = context.resources.getDrawable(R.drawable.ripple_white)

                }
            } else if (viewHolder is GridHolder) {
                // A null title is shown as an empty string rather than left unset.
                viewHolder.title.text = if (data.title == null) "" else data.title
                var pic = data.picUrl
                if (!StringUtil.isEmpty(pic)) {
                    if (!pic.startsWith("http")) {
                        pic = "hiker://images/home_pic4"
                        viewHolder.item_result_img_bg.setCardBackgroundColor(context.resources.getColor(R.color.gray_rice))
                    } else {
                        viewHolder.item_result_img_bg.setCardBackgroundColor(context.resources.getColor(R.color.white))
                    }
                } else {
                    viewHolder.item_result_img_bg.setCardBackgroundColor(context.resources.getColor(R.color.gray_rice))
                    pic = "hiker://images/home_pic4"
                }

                // Hidden by default because holders are recycled. It is shown again only for
                // "二级列表" entries below.
                viewHolder.item_history.visibility = View.GONE
                //调整竖图显示
                val mParams = viewHolder.item_reult_img.layoutParams as FrameLayout.LayoutParams
                // Three columns share the screen width minus five 10dp gaps, and the height is 4/3
                // of the width. At 1080px wide with 10dp = 30px, the width is (1080 - 150) / 3 =
                // 310 and the height is 1240 / 3 = 413 after integer division.
                mParams.width = (ScreenUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 10) * 5) / 3
                mParams.height = mParams.width * 4 / 3
                viewHolder.item_reult_img.layoutParams = mParams
                // The first argument here is picUrl, while row holders pass the entry's url. The
                // second argument is the possibly replaced image address.
                Glide.with(context).load(GlideUtil.getGlideUrl(data.picUrl, pic)).apply(options).into(viewHolder.item_reult_img)
                if ("二级列表" == data.type) {
                    viewHolder.item_history.visibility = View.VISIBLE
                    val title = DetailUIHelper.getTitleText(data.lastClick?.split("@@")?.toTypedArray()?.get(0) ?: "")
                    // A footprint of three or more characters is shown bare, and a shorter one
                    // gets the "足迹：" prefix. For example "ab" becomes "足迹：ab". An empty footprint
                    // gets the fallback text.
                    val text = if (!StringUtil.isEmpty(title)) if (title.length >= 3) title else "足迹：$title" else "足迹：无"
                    viewHolder.item_history.text = text
                }

                viewHolder.item_badge.setOnClickListener { view ->
                    if (onItemClickListener != null && viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onClick(view, viewHolder.adapterPosition)
                    }
                }
                viewHolder.item_badge.setOnLongClickListener{ view ->
                    if (onItemClickListener != null && viewHolder.adapterPosition >= 0) {
                        onItemClickListener!!.onLongClick(view, viewHolder.adapterPosition)
                    }
                    true
                }
                // Grid cells mark selection by title colour instead of background. Both colours
                // are set so recycled cells do not keep a stale red.
                if (list[position].isSelected){
                    viewHolder.title.setTextColor(context.getResources().getColor(R.color.red))
                }else{
                    viewHolder.title.setTextColor(context.getResources().getColor(R.color.blackText))

                }
            }
        }
    }


    override fun getItemCount(): Int {
        // Throws if the adapter was built with a null list.
        return list!!.size
    }

    /**
     * Supplies side margins to BaseDividerItem for each view type. Only type 3 (grid) gets 10dp,
     * and every other type gets 0. The value is converted to pixels for this context's display.
     */
    class MyDividerItem(var context: Context) : BaseDividerItem() {

        override fun getLeftRight(itemViewType: Int): Int {
            var margin = 0
            if (itemViewType == 3) {
                margin = 10
            }
            return DisplayUtil.dpToPx(context, margin)
        }
    }
}
