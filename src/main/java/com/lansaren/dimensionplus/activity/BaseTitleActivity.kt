package com.lansaren.dimensionplus.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.uitls.StatusBarUtil
import com.tendcloud.dot.DotOnclickListener

/**
 * Activity with a title bar and a back button; subclasses supply the content shown below it.
 */
abstract class BaseTitleActivity : RsBaseActivity() {
    /**
     * The status bar is made transparent with dark icons on a white background before the layout
     * is set, so the title bar is drawn under the status bar area.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.makeStatusBarTransparent(this)
        StatusBarUtil.setLightStatusBar(this, true)
        StatusBarUtil.setStatusBarColor(this, this.getResources().getColor(R.color.white))
        setContentView(R.layout.activity_base_title)

        this.findViewById<ImageView>(R.id.backIvView).setOnClickListener(DotOnclickListener.getDotOnclickListener{

            this.onBackClicked()
        })
        val flCont = this.findViewById<FrameLayout>(R.id.contentFlView)
        val flContItem = this.findViewById<FrameLayout>(R.id.contentFlView)
        // The content frame is passed as root only so the subclass can inflate with the right
        // layout params; the view is then added here at full width and height.
        flCont.addView(createContentView(this, flContItem),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        // Runs after the content view is attached, so subclasses can look up their own views with
        // findViewById.
        initContent()
    }

    /** Inflates the content view placed below the title bar. */
    protected abstract fun createContentView(context: Context, root: ViewGroup): View
    /** Called once the content view has been added. */
    protected abstract fun initContent()
    protected fun setPageTitle(title: Int){
        this.findViewById<TextView>(R.id.titleTxView).setText(title)
    }

    /**
     * Subclasses may override this to intercept the back button; by default the page just closes.
     */
    protected open fun onBackClicked(){
        this.finish()
    }
}
