/*
 * Hosts a one-page ViewPager that shows the projects list, and drives that list from a time-filter
 * popup and a create-project dialog; a search icon opens SearchActivity. onCreate puts the list
 * fragment into fragmentList, and onViewCreated hands that list to the pager adapter. Each filter
 * choice and each successful project creation ends the same way: projectsListFragment gets its
 * filter set, has its paging reset and loads its next page. resetFilterColors keeps the tv_time
 * label and the popup entries in step, and the list's refresh callback also calls it.
 */
package com.lansaren.dimensionplus.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.ProjectActivity
import com.lansaren.dimensionplus.activity.SearchActivity
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.ProjectModel
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.RetrofitClient
import com.lansaren.dimensionplus.uitls.StorageManager2
import com.lansaren.dimensionplus.uitls.TimeUtils
import com.lansaren.dimensionplus.uitls.ToastUtils
import com.lansaren.dimensionplus.view.InputDialog
import com.tendcloud.dot.DotOnclickListener
import retrofit2.Response

class ProjectsContainerFragment : BaseFragment() {

    private val mProjectHelper = StorageManager2.getInstance()
    private val projectsListFragment: ProjectsListFragment by lazy {
        // Reuse the list the child manager restored, if any, since the pager reattaches that one.
        childFragmentManager.fragments.filterIsInstance<ProjectsListFragment>().firstOrNull()
            ?: ProjectsListFragment()
    }

    /**
     * Pages for the adapter, in page order; onCreate adds the list fragment, so the pager has
     * exactly one page.
     */
    private val fragmentList: MutableList<BaseFragment> = mutableListOf()
    /**
     * Built in setupFilterPopup; the null-safe calls make filter clicks and dismissals no-ops
     * until then.
     */
    private var popupWindow: PopupWindow? = null
    private var filterPopupView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_project_container
    }

    override fun setupViews() {
        setupFilterPopup()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets needsReload on every creation of this container, including when a restored list
        // fragment is reused.
        projectsListFragment.needsReload = true
        fragmentList.add(projectsListFragment)
    }

    /**
     * Runs after onCreate, so fragmentList already holds the list fragment when the adapter is
     * attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 初始化ViewPage
        val viewPager: ViewPager = requireView().findViewById(R.id.vp_project_container)
        // childFragmentManager is used because the pages are nested inside this fragment.
        viewPager.adapter =
            ProjectsPagerAdapter(childFragmentManager, fragmentList)
    }

    /**
     * Inflates the popup with no parent, so its root layout params from XML are not applied. The
     * popup is focusable, so a touch outside it dismisses it.
     */
    fun setupFilterPopup() {
        super.setupViews()
        // 筛选弹出窗口的布局文件
        filterPopupView = LayoutInflater.from(context).inflate(R.layout.layout_filter_popup, null)
        popupWindow = PopupWindow(
            filterPopupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        // Each entry passes its own label and number to applyTimeFilter. The number given for
        // "all" is never used, because that branch clears the filter instead.
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_all)
            ?.setOnClickListener(DotOnclickListener.getDotOnclickListener { v ->
                applyTimeFilter(
                    "时间",
                    259200000,
                    v as TextView
                )
            })
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_weak)
            ?.setOnClickListener(DotOnclickListener.getDotOnclickListener { v ->
                applyTimeFilter(
                    "一周前",
                    604800,
                    v as TextView
                )
            })
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_month)
            ?.setOnClickListener(DotOnclickListener.getDotOnclickListener { v ->
                applyTimeFilter(
                    "一个月前",
                    2592000,
                    v as TextView
                )
            })
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_half_year)
            ?.setOnClickListener(DotOnclickListener.getDotOnclickListener { v ->
                applyTimeFilter(
                    "半年前",
                    15552000,
                    v as TextView
                )
            })

        // When the list refreshes itself, the header goes back to the unfiltered label and every
        // colour is reset to black, so the header matches the list.
        projectsListFragment.setRefreshListener(object :
            ProjectsListFragment.RefreshListener {
            override fun refresh() {
                val textView = requireView().findViewById<TextView>(R.id.tv_time)
                textView.text = "时间"
                resetFilterColors()
            }
        })
    }

    /**
     * Colours everything black, then highlights the chosen entry in blue. The header turns blue
     * only for a real time filter.
     */
    private fun applyTimeFilter(label: String, seconds: Long, view: TextView) {
        resetFilterColors() // 重置其他选项的颜色
        val tvTime = requireView().findViewById<TextView>(R.id.tv_time)
        tvTime.text = label
        if (view.id == R.id.tv_filter_all) {
            requireView().findViewById<TextView>(R.id.tv_time)
                .setTextColor(Color.BLACK)
        } else {
            requireView().findViewById<TextView>(R.id.tv_time)
                .setTextColor(Color.BLUE)
        }
        view.setTextColor(Color.BLUE)
        popupWindow?.dismiss()
        // "All" clears both filter arguments. Any other entry sends "0" as the first argument and
        // currentTime minus seconds as a string as the second. For example, if getCurrentTime
        // returned 1000000, the week entry would send "395200".
        if (view.id == R.id.tv_filter_all) {
            projectsListFragment.filterByTime("", "").resetPaging().loadNextPage()
        } else {
            val currentTime = TimeUtils.getCurrentTime()
            // resetPaging must come before loadNextPage so that the filtered query starts from the
            // first page, not from the old page position.
            projectsListFragment.filterByTime("0", "" + (currentTime - seconds)).resetPaging()
                .loadNextPage()
        }
    }

    /**
     * Uses requireView, so it throws if called when the fragment has no view; the popup lookups
     * only skip when the popup view is null.
     */
    fun resetFilterColors() {
        // 默认的文本颜色
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_all)?.setTextColor(Color.BLACK)
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_weak)?.setTextColor(Color.BLACK)
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_month)?.setTextColor(Color.BLACK)
        filterPopupView?.findViewById<TextView>(R.id.tv_filter_half_year)?.setTextColor(Color.BLACK)
        requireView().findViewById<TextView>(R.id.tv_time).setTextColor(Color.BLACK)
    }

    /**
     * The three click handlers are wrapped with DotOnclickListener.getDotOnclickListener, the same
     * way as the popup entries.
     */
    override fun initListeners() {
        super.initListeners()
        requireView().findViewById<Button>(R.id.btn_create_project)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener { v: View? ->
                InputDialog(context).withDefaults()
                    .setTitle("创建项目")
                    .setConfirmListener { projectName ->
                        createProject(
                            projectName
                        )
                    }.show()
            })
        requireView().findViewById<ImageView>(R.id.iv_search)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener { v: View? ->
                val intent = Intent(activity, SearchActivity::class.java)
                startActivity(intent)
            })
        // The popup is anchored below the filter button that was tapped.
        requireView().findViewById<LinearLayout>(R.id.btn_filter)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener { v ->
                // 显示筛选弹出窗口
                popupWindow?.showAsDropDown(v)
            })
    }

    /**
     * Builds the service from ApiConfig's base URL on each call and sends the entered name with an
     * empty second argument.
     */
    private fun createProject(projectName: String) {
        RetrofitClient.getRetrofit(ApiConfig.getBaseUrl()).create(
            ApiService::class.java
        ).createProjectWithName(projectName, "")
            .a(object : ApiCallback<BaseResultModel<ProjectModel?>?>() {
                override fun a(
                    result: BaseResultModel<ProjectModel?>?,
                    response: Response<BaseResultModel<ProjectModel?>?>?,
                    error: Throwable?
                ) {
                    // The reply may arrive after this fragment has detached; without this check
                    // the toasts would receive a null context.
                    if (context == null) {
                        return
                    }
                    // A missing body, a nonzero code and null data are all treated as failure. The
                    // error and the raw response are not inspected.
                    if (result == null || result.code != 0 || result.data == null) {
                        ToastUtils.showError(context, "创建项目失败")
                        return
                    }
                    val projectModel: ProjectModel = result.data!!
                    // The project is saved locally before ProjectActivity opens, whether or not an
                    // activity is still attached.
                    mProjectHelper.saveProject(projectModel)
                    val activity = activity
                    if (activity != null) {
                        ProjectActivity.Companion.launch(activity, projectModel)
                    }
                    ToastUtils.showSuccess("项目创建成功")
                    // Reloads the list from the first page so that the new project appears. The
                    // current time filter is left as it is.
                    projectsListFragment.resetPaging().loadNextPage()
                }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A FragmentPagerAdapter over a fixed list; each page is the fragment instance stored at its
     * position.
     */
    private class ProjectsPagerAdapter(
        fragmentManager: FragmentManager,
        private val list: List<BaseFragment>
    ) : FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }
    }
}
