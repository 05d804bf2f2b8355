/*
 * Binds each ImageUrlMapEnum entry, in list order, to a row showing its drawable and image name.
 * The dividerItem it exposes spaces items 6dp left and right, converted to pixels for this
 * context.
 */
package com.example.hikerview.ui.rules

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.hikerview.R
import com.example.hikerview.constants.ImageUrlMapEnum
import com.example.hikerview.ui.view.BaseDividerItem
import com.example.hikerview.utils.ClipboardUtil
import com.example.hikerview.utils.DisplayUtil

/**
 * The built-in icons with their names; a tap copies the icon's "hiker://images/NAME".
 */
class IconsAdapter(private val context: Context, private val list: List<ImageUrlMapEnum>) :
    RecyclerView.Adapter<IconsAdapter.Holder>() {

    val dividerItem: BaseDividerItem = object : BaseDividerItem() {
        override fun getLeftRight(itemViewType: Int): Int = DisplayUtil.dpToPx(context, 6)
    }

    /**
     * Looks the two views up once per created row, so binding only has to set them.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.icon_img)
        val name: TextView = itemView.findViewById(R.id.icon_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_icon, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val icon = list[position]
        holder.img.setImageResource(icon.drawable)
        holder.name.text = icon.imageName
        holder.itemView.setOnClickListener {
            ClipboardUtil.copyToClipboard(context, "hiker://images/" + icon.imageName)
        }
    }

    override fun getItemCount(): Int = list.size
}
