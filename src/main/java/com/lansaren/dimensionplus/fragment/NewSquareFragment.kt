/*
 * Shows a square screen whose tabs and pages come from a server request. onViewCreated starts the
 * load, and the callback either hides the error panel and passes the page models to setupPages, or
 * shows the error panel with a message; tapping that panel retries. setupPages builds one
 * CommonSquarePager per model, puts them in a ViewPager adapter, adds a custom tab view per title
 * and links TabLayout and ViewPager both ways. Views are looked up through findCachedView, whose
 * map lives until onDestroyView clears it, and currentPager, set on tab selection, is the pager
 * told it is visible when this fragment becomes visible.
 */
package com.lansaren.dimensionplus.fragment

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cydetec.common.vr.cache.a.c
import com.cydetec.httpservice.adapter.a.a_2
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.log.AppLogger
import com.lansaren.dimensionplus.fragment.square.BaseSquarePager
import com.lansaren.dimensionplus.fragment.square.CommonSquarePager
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.SquarePageModel
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.RetrofitClient
import com.lansaren.dimensionplus.uitls.ToastUtils
import com.tencent.mm.opensdk.utils.Log
import com.tendcloud.dot.DotFragmentManager
import com.tendcloud.dot.DotOnPageChangeListener
import com.tendcloud.dot.DotOnclickListener

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import retrofit2.Response

class NewSquareFragment : Fragment() {
    /**
     * Used through squareTag as the prefix of every AppLogger line in this class.
     */
    private var mTag = "squareFragment"

    val squareTag:String
        get() {
            return mTag
        }

    /**
     * Maps view ids to views found in the current view hierarchy; it is created lazily by
     * findCachedView and emptied in onDestroyView.
     */
    private var viewCache:HashMap<Int,View>? = null

    /**
     * Holds the pager list built by the latest setupPages call, so setUserVisibleHint can reach
     * every page; it stays null until a load succeeds.
     */
    private var mFragments:ArrayList<BaseSquarePager>? = null

    /**
     * Must run when the view is destroyed, otherwise findCachedView would keep handing out views
     * from the old hierarchy.
     */
    fun clearViewCache() {
        viewCache?.let {
            it.clear()
        }
    }

    /**
     * Returns the cached view for the id, or else searches the fragment's root view and caches any
     * hit. It returns null before onCreateView or after the view is gone, and a miss is not
     * cached, so the id is searched again on the next call.
     */
    fun findCachedView(viewId:Int):View? {
        viewCache?.let {

        } ?: let {
            viewCache = HashMap()
        }

        viewCache!![viewId]?.let {
            return it
        } ?: let {
            view?.let {
                it.findViewById<View>(viewId)
            }?.let {
                viewCache!![viewId] = it
                return it
            } ?: let {
                return null
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fragment_square,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The load starts before the retry click is wired, so the first request runs even if the
        // error panel is missing from the layout.
        loadSquareInitData2()

        var view = findCachedView(R.id.llError);
        view?.let {
            (it as LinearLayout).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
                // A tap on the error panel repeats the same request; the callback then hides or
                // shows the panel again.
                loadSquareInitData2()
            }))
        }
    }

    private fun loadSquareInitData2() {
        // The callback can arrive after the view or context is gone, so every handler below
        // reaches views only through findCachedView and null checks.
        RetrofitClient.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService::class.java).loadSquareInitData().a(object : ApiCallback<BaseResultModel<List<SquarePageModel>>>() {
            override fun a(result: BaseResultModel<List<SquarePageModel>>?, response: Response<BaseResultModel<List<SquarePageModel>>>?, e: Throwable?) {
                super.a(result, response, e)

                (findCachedView(R.id.viewPager) as? ViewPager)?.let {

                } ?: let {
                    return
                }

                // A detached fragment has no context, which the tab inflation and the toast both
                // need, so the handler stops there.
                context?.let {

                } ?: let {
                    return
                }

                // Only a non-null result with code 0 and non-null data counts as success; anything
                // else, including a successful HTTP call with another code, goes to the error
                // branch.
                if (result != null && result.code == 0 && result.data != null) {
                    setupPages(result.data)

                    var view = findCachedView(R.id.llError)
                    view?.visibility = View.GONE
                } else {
                    var view = findCachedView(R.id.llError)
                    view?.visibility = View.VISIBLE

                    // With a throwable, the panel text becomes the generic error, and the message
                    // is shown as a toast only while the fragment is visible to the user;
                    // otherwise it is only logged.
                    e?.let {
                        var view = findCachedView(R.id.llError)
                        (view as LinearLayout).findViewById<TextView>(R.id.tvError)?.setText(R.string.error_others)

                        if (userVisibleHint) {
                            ToastUtils.showToast(context, it.message)
                        } else {
                            Log.e("loadSquareInitData", it.message)
                        }
                    }


                    // This check runs after the throwable branch, so its network message replaces
                    // the generic one whenever c.isConnected returns false.
                    if (!c.isConnected(context)) {
                        var view = findCachedView(R.id.llError)
                        (view as LinearLayout).findViewById<TextView>(R.id.tvError)?.setText(R.string.cl_network_error)
                    }
                }
            }

            // This override only makes the error panel visible and leaves the panel text as it is.
            override fun a(runtimeException: IOException?, info: a_2?) {
                super.a(runtimeException, info)
                var view = findCachedView(R.id.llError)
                view?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Set in onTabSelected and swapped in instantiateItem when the adapter supplies a different
     * instance; setUserVisibleHint uses it to tell the visible page.
     */
    var currentPager:BaseSquarePager? = null
    /**
     * Holds the default text colors of a tab label, captured while the tabs are inflated, so
     * onTabUnselected can restore a label after it was given the selected color.
     */
    private var tabTextColors: ColorStateList? = null
    private fun setupPages(pageModels:List<SquarePageModel>) {
        var viewPager:ViewPager? = (findCachedView(R.id.viewPager) as? ViewPager)
        viewPager?: let {
            return
        }

        // Titles and pagers are added in the same loop, so index i of squareTitles names the page
        // at index i of pagers.
        val pagers:ArrayList<BaseSquarePager> = ArrayList()
        var squareTitles:ArrayList<String> = ArrayList()

        pageModels?.forEach {
            squareTitles.add((it as? SquarePageModel)!!.title)
            pagers.add(CommonSquarePager().withPageModel(it).withParentFragment(this@NewSquareFragment))
        }

        mFragments = pagers

        (findCachedView(R.id.viewPager) as ViewPager).let {
            // The adapter reads pagers and squareTitles, which this closure captures, so later
            // changes to those lists show up in the adapter.
            it.adapter = object : FragmentPagerAdapter(childFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return pagers[position]
                }

                // FragmentPagerAdapter can return a fragment the child FragmentManager already
                // holds under the same tag, for example after the view is recreated. Storing that
                // instance in pagers, and in currentPager when it held the old one, keeps later
                // visibility calls aimed at the attached fragment.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val f = super.instantiateItem(container, position)
                    if (f is BaseSquarePager && f !== pagers[position]) {
                        if (currentPager === pagers[position]) currentPager = f
                        pagers[position] = f
                    }
                    return f
                }

                override fun getCount(): Int {
                    return pagers.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return squareTitles[position]
                }
            }
        }

        // Each tab gets an inflated custom view and is added unselected (the false argument), so
        // no selection styling runs until page 0 is selected below.
        squareTitles.forEach { title ->
            var tabView = LayoutInflater.from(context).inflate(R.layout.layout_tab_square_item,null);
            var tvTabName = tabView.findViewById<TextView>(R.id.tvTabName)
            tvTabName.text = title
            tabTextColors = tvTabName.textColors
            (findCachedView(R.id.tabLayout) as TabLayout).addTab((findCachedView(R.id.tabLayout) as TabLayout).newTab().setCustomView(tabView),false)
        }


        (findCachedView(R.id.tabLayout) as TabLayout).addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(findCachedView(R.id.viewPager) as ViewPager) {
            // The superclass call moves the ViewPager to the tapped tab. The label then turns bold
            // in the selected color, and a 200 ms animation takes the text from 19 to 20 and the
            // dot from invisible to full size; at an animated value of 0.5 the text is 19.5 and
            // the dot has alpha and scale 0.5.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                AppLogger.log("%s onTabSelected %s", squareTag, tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.text)

                context?.let { ctx ->
                    tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.let {
                        it.setTextColor(ctx.getColor(R.color.tab_selected))
                        it.textSize = 19f;

                        it.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    }

                    //字体放大动画
                    tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.visibility = View.VISIBLE

                    val valueAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    valueAnim.addUpdateListener { valueAnimator ->
                        val floatValue = valueAnimator.animatedValue as Float
                        tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.setTextSize(19f + floatValue)
                        tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.alpha = floatValue
                        tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.scaleX = floatValue
                        tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.scaleY = floatValue
                    }
                    valueAnim.interpolator = FastOutSlowInInterpolator()
                    valueAnim.duration = 200
                    valueAnim.start()
                }

                tab?.let {
                    // Tab positions match the pagers indices because both come from the same loop
                    // over the page models.
                    currentPager = pagers[tab.position]
                }

            }

            // This mirrors onTabSelected: the label gets its stored default colors and normal
            // weight, and the animation takes the text from 20 down to 19 and the dot from full
            // size to hidden. The label is first set to 19 and then jumps to 20 on the first
            // frame.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                super.onTabUnselected(tab)
                AppLogger.log("%s onTabUnselected %s", squareTag, tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.text)
                context?.let { ctx ->
                    tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.let {
                        tabTextColors?.let { colors -> it.setTextColor(colors) }
                        it.textSize = 19f;

                        it.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    }

                    val valueAnim: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
                    valueAnim.addUpdateListener { valueAnimator ->
                        val floatValue = valueAnimator.animatedValue as Float
                        tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.setTextSize(20f - floatValue)
                        tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.alpha = 1f - floatValue
                        tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.scaleX = 1f - floatValue
                        tab?.customView?.findViewById<ImageView>(R.id.ivDot)?.scaleY = 1f - floatValue
                    }
                    valueAnim.interpolator = FastOutSlowInInterpolator()
                    valueAnim.duration = 200
                    valueAnim.start()
                }
            }
        })

        // This listener forwards ViewPager swipes to the TabLayout, which completes the two-way
        // link with the tab-selected listener above.
        var onTab = TabLayout.TabLayoutOnPageChangeListener((findCachedView(R.id.tabLayout) as TabLayout))

        ((findCachedView(R.id.viewPager) as ViewPager)).offscreenPageLimit = pagers.size

        (findCachedView(R.id.viewPager) as ViewPager).let {
            it.addOnPageChangeListener(DotOnPageChangeListener.getDotOnPageChangeListener(it,onTab))
        }

        ((findCachedView(R.id.viewPager) as ViewPager)).currentItem = 0

        // Calling onPageSelected(0) selects tab 0 in the TabLayout, which runs onTabSelected for
        // its styling and sets currentPager. The tabs were added unselected, so nothing else would
        // style the first tab.
        onTab.onPageSelected(0)
    }

    /**
     * A visible hint reaches only currentPager, so the hidden pages stay unaware. A hidden hint
     * reaches every pager in mFragments. Before any successful load, both are null and only the
     * report and the log run.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // This runs only while the fragment is resumed; when the fragment is not resumed, onResume
        // and onPause report instead, so each change is reported by one path only.
        if (isResumed) DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true) //给talking data用

        AppLogger.log("%s setUserVisibleHint %s", squareTag, isVisibleToUser)

        if (isVisibleToUser) {
            currentPager?.setUserVisibleHint(true)
        } else {
            mFragments?.forEach {
                it.setUserVisibleHint(isVisibleToUser)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // A pause is reported as hidden only if the hint said the fragment was visible; a fragment
        // that is already hidden by hint has nothing to report.
        if (userVisibleHint) DotFragmentManager.onVisibilityChangedToUser(this, false, false)
    }

    override fun onResume() {
        super.onResume()
        // This is the mirror of onPause: the fragment is reported as visible again on resume, but
        // only while its hint marks it visible to the user.
        if (userVisibleHint) DotFragmentManager.onVisibilityChangedToUser(this, true, false)
    }
}
