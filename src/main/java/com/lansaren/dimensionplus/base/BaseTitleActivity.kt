/*
 * Base Activity with a fixed back button above a content area. It uses the shared title layout
 * through RsBaseActivity, puts the subclass's content view into contentFlView, asks the subclass
 * to load its fragment, then sets the content's top margin. Back-button clicks go through
 * finishPage.
 */
package com.lansaren.dimensionplus.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.lansaren.android.dpToPxInt
import com.lansaren.dimensionplus.R

/**
 * 包含固定返回按钮的Activity
 */
@Deprecated("")
abstract class BaseTitleActivity : RsBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must stay first, because RsBaseActivity's onCreate sets the layout from
        // getLayoutId, and the views looked up below exist only after that; its initView and
        // loadData hooks run before the content view is added.
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.backIvView).setOnClickListener {
            finishPage()
        }

        findViewById<FrameLayout>(R.id.contentFlView).addView(
            createContentView(this, findViewById(R.id.contentFlView)), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        loadContentFragment()

        val marginLayoutParams = findViewById<FrameLayout>(R.id.contentFlView).layoutParams
        // Only MarginLayoutParams carry a top margin; with any other params type,
        // getContentTopMargin is ignored.
        if (marginLayoutParams != null && marginLayoutParams is ViewGroup.MarginLayoutParams) {
            marginLayoutParams.apply {
                topMargin = getContentTopMargin()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_base_title
    }

    /**
     * 返回title与内容区间的距离
     */
    open fun getContentTopMargin(): Int {
        return dpToPxInt(20)
    }

    open fun finishPage() {
        finish()
    }

    abstract fun createContentView(context: Context, root: ViewGroup): View

    abstract fun loadContentFragment()

}
