/*
 * Shows the icon library screen: a four-column grid filled from ImageUrlMapEnum.list through
 * IconsAdapter, under a toolbar whose up button finishes the activity. The base activity takes the
 * layout id from initLayout, then initView wires up the views. Both initView (after a delay) and
 * onPause pin the collapsing toolbar's height to its measured height.
 */
package com.example.hikerview.ui.rules

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.hikerview.R
import com.example.hikerview.constants.ImageUrlMapEnum
import com.example.hikerview.ui.base.BaseActivity
import com.example.hikerview.utils.MyStatusBarUtil

class IconsActivity : BaseActivity(){
    private lateinit var recyclerView: RecyclerView

    override fun initLayout(savedInstanceState: Bundle?): Int {
        drawStatusBar = false
        return R.layout.activity_base_setting
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        // Lays the content out behind the status bar, whose color is then set to chapter_bottom.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        MyStatusBarUtil.setColorNoTranslucent(this, resources.getColor(R.color.chapter_bottom))
        try {
            // If the toolbar cannot be set as the action bar, the error is only logged and the
            // screen has no up button.
            setSupportActionBar(findView<Toolbar>(R.id.home_toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        recyclerView = findView(R.id.recyclerView)
        title = "图标库"
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        val iconsAdapter = IconsAdapter(context, ImageUrlMapEnum.list)
        recyclerView.adapter = iconsAdapter
        // The divider decoration comes from the adapter itself, so the grid's spacing follows the
        // adapter's setup.
        recyclerView.addItemDecoration(iconsAdapter.dividerItem)
        val collapsingToolbar = findViewById<View>(R.id.collapsingToolbar)
        val layoutParams = collapsingToolbar.layoutParams
        // The 500 ms delay lets a layout pass measure the toolbar first. Before it is measured,
        // measuredHeight is 0, and fixing the height then would collapse the toolbar.
        collapsingToolbar.postDelayed({
            layoutParams.height = collapsingToolbar.measuredHeight
            collapsingToolbar.layoutParams = layoutParams
        },500)
    }

    override fun onPause() {
        val collapsingToolbar = findViewById<View>(R.id.collapsingToolbar)
        val layoutParams = collapsingToolbar.layoutParams
        layoutParams.height = collapsingToolbar.measuredHeight
        collapsingToolbar.layoutParams = layoutParams
        super.onPause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
