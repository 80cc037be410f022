/*
 * Turns the title screen into a list screen: the content view is a layout that holds
 * fragmentContainer, and the subclass's list fragment is added to it at most once.
 */
package com.lansaren.dimensionplus.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lansaren.dimensionplus.R

/**
 * 包含固定返回按钮的Activity
 */
@Deprecated("")
abstract class BaseTitleListActivity : BaseTitleActivity() {

    override fun createContentView(context: Context, root: ViewGroup): View {
        return LayoutInflater.from(context).inflate(
            R.layout.layout_activity_base_title_list, root, false
        )
    }

    override fun loadContentFragment() {
        // After recreation the fragment manager has already restored the earlier fragment, so no
        // second one is added on top of it.
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer) != null) return
        supportFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, createListFragment()).commit()
    }

    abstract fun createListFragment(): BaseListFragment

}
