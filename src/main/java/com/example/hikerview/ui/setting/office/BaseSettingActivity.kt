/*
 * Hosts any settings page described by an ISettingOfficer. genIntent registers the officer and
 * packs the title and row texts into the intent, and the started activity looks the officer up
 * again by class name. On every resume the officer may refill the rows through inject. Each tap on
 * a text row goes to the officer's handle, with a callback that rewrites that row.
 */
package com.example.hikerview.ui.setting.office

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.hikerview.R
import com.example.hikerview.ui.base.BaseActivity
import com.example.hikerview.utils.DisplayUtil

/**
 * A settings page: a title and rows of text, an empty text being a gap between groups. Its
 * officer fills the rows and handles a tap on one.
 */
class BaseSettingActivity : BaseActivity() {
    private val data = ArrayList<String>()
    private lateinit var officer: ISettingOfficer
    private lateinit var recyclerView: RecyclerView

    companion object {
        /**
         * Officers can't travel in an intent, so they wait here keyed by class name. A second
         * genIntent with another instance of the same class replaces the first.
         */
        private val officers = HashMap<String, ISettingOfficer>()

        fun genIntent(context: Context, title: String, items: List<Any>, officer: ISettingOfficer): Intent {
            officers[officer.javaClass.name] = officer
            return Intent(context, BaseSettingActivity::class.java)
                .putExtra("title", title)
                .putExtra("officer", officer.javaClass.name)
                .putStringArrayListExtra("items", ArrayList(items.map { it.toString() }))
        }

        fun show(context: Activity, title: String, items: List<Any>, officer: ISettingOfficer) {
            context.startActivity(genIntent(context, title, items, officer))
        }
    }

    override fun initLayout(savedInstanceState: Bundle?): Int {
        return R.layout.activity_base_setting
    }

    override fun initView() {
        setSupportActionBar(findView<Toolbar>(R.id.home_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = intent.getStringExtra("title")
        recyclerView = findView(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no officer registered under the name, the page closes before any rows or adapter
        // are set. officer then stays uninitialized, which onResume checks.
        officer = officers[intent.getStringExtra("officer")] ?: run {
            finish()
            return
        }
        data.addAll(intent.getStringArrayListExtra("items") ?: arrayListOf())
        recyclerView.adapter = RowAdapter()
    }

    override fun onResume() {
        super.onResume()
        if (::officer.isInitialized) {
            // This runs on every resume, so rows can change after another page returns. The update
            // lambda redraws the whole list.
            officer.inject(this, data) { recyclerView.adapter?.notifyDataSetChanged() }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class RowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemViewType(position: Int) = if (data[position].isEmpty()) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = if (viewType == 0) {
                View(context).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(context, 12))
                }
            } else {
                LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false)
            }
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Gap rows are plain Views, so the cast fails and they get no text or click handler.
            val textView = holder.itemView as? TextView ?: return
            textView.text = data[position]
            textView.setOnClickListener {
                // The position is taken at tap time rather than bind time, so rows moved since
                // binding still reach the right text. NO_POSITION (-1) during a change is skipped.
                val pos = holder.adapterPosition
                if (pos >= 0) {
                    officer.handle(this@BaseSettingActivity, data[pos]) { text ->
                        data[pos] = text
                        notifyItemChanged(pos)
                    }
                }
            }
        }

        override fun getItemCount() = data.size
    }
}
