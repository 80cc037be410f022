/*
 * Builds the app's home screen: a header with user name, avatar, notification and low-storage
 * banners, above a tabbed pager holding a project list page and, when the favorites permission is
 * granted, a favorites page. `onViewModelAvailable` lays out the headers, builds the tabs and
 * subscribes to account, identity and network LiveData. `onViewCreated` wires the click handlers,
 * the network monitor and a once-a-day storage check. The `fragments` list is shared by
 * `initTabs`, the tab listener and `updateAppBarScroll`, which all treat index 1 as the favorites
 * page. Unread counts are refreshed on resume and whenever an `OnPushShowEvent` arrives over
 * EventBus.
 */
package com.lansaren.dimensionplus.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.lansaren.android.dpToPxInt
import com.lansaren.android.execute.Executor
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.model.DeviceType
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.StatusBarUtils
import com.lansaren.android.view.CircleImageView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.NotificationCenterActivity
import com.lansaren.dimensionplus.event.OnPushShowEvent
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.mine.UserCenterActivity
import com.lansaren.dimensionplus.mine.storage.StorageManageActivity
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.model.UserModel
import com.lansaren.dimensionplus.net.ProjectSearchServer
import com.lansaren.dimensionplus.net.cache.NetWorkMonitor
import com.lansaren.dimensionplus.search.SearchProjectActivity
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.view.DisableableViewPager
import com.lansaren.dimensionplus.vmodel.NotificationServiceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.ellario.android.viewmodel.ProjectPermissionVModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class MainFragment : BaseFragment() {
    private var identityChecking = false

    private var loggedIn = false//是否登录

    /**
     * Written only after a successful overview fetch while the view exists. It keeps the last
     * known value otherwise, and is passed to the notification-click report.
     */
    private var unreadTotal = 0//未读消息总数

    override fun layoutRes(): Int {
        return R.layout.fragment_main
    }

    /**
     * Created in `onViewCreated` on the fragment's `lifecycleScope`. Its callback shows or hides
     * the same no-network banner that `updateNetworkStatus` drives.
     */
    private var networkMonitor: NetWorkMonitor? = null
    private val notificationVModel: NotificationServiceVModel by viewModels()
    /**
     * Activity-scoped, so its sort option and network status are the same instance seen by other
     * fragments of the hosting activity.
     */
    private val projectManageVModel: ProjectManageVModel by activityViewModels()
    /**
     * Pages given to `ViewPagerAdapter`. Index 0 is always the project list; index 1 exists only
     * when the favorites permission held during the last `initTabs` call. Other code casts index 1
     * to `FavoriteListFragment`.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page restored with this fragment loses its view when initTabs gives the pager a new adapter, so it is made
        // again.
        childFragmentManager.beginTransaction().apply {
            // `FragmentPagerAdapter` attaches its pages with the pager's id as container id, so
            // this filter catches exactly the restored pager pages. `commitNow` removes them
            // synchronously, so the first `initTabs` finds no existing instances and creates fresh
            // ones.
            childFragmentManager.fragments.filter { it.id == R.id.vp_project_container }.forEach { remove(it) }
        }.commitNow()
    }

    override fun onViewModelAvailable(view: View) {
        // The expanded header is pushed below the status bar by a top margin equal to the status
        // bar height. The second header gets the same offset as top padding, plus 8dp at the
        // bottom.
        val layoutParams = view.findViewById<LinearLayout>(R.id.layout_header).layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(requireContext())
        }
        view.findViewById<FrameLayout>(R.id.layout_header2).setPadding(
            0, StatusBarUtils.getStatusBarHeight(requireContext()), 0, dpToPxInt(8)
        )

        initTabs()

        // `createServer` returns a new `ProjectSearchServer` on each call, so the view model
        // builds its servers through this factory rather than a fixed instance.
        projectManageVModel.setService(object : ServerFactory() {
            override fun createServer(): IServer {
                return ProjectSearchServer()
            }
        })

        val accountVModel = AccountVModel.instance
        accountVModel.userModel.observe(this) {
            updateUserInfo(it)

        }
        // Unlike the user observer above, this one is bound to the activity's lifecycle rather
        // than the fragment's. It runs its view lookups through `requireView()`.
        accountVModel.currentIdentity.observe(requireActivity(), object : Observer<IdentityModel?> {
            override fun onChanged(identityModel: IdentityModel?) {
                identityChecking = false

                // A non-null identity whose `teamType` is anything other than 1 gets the
                // organization background and badge. A null identity or `teamType` 1 gets the
                // personal background, with the badge made INVISIBLE so it keeps its space.
                if (identityModel != null && identityModel.teamType != 1) {
                    requireView().findViewById<AppBarLayout>(R.id.layout_bar).setBackgroundResource(R.drawable.bg_main_activity_organization_top)

                    requireView().findViewById<LinearLayout>(R.id.layout_bg_identify_organization).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<AppBarLayout>(R.id.layout_bar).setBackgroundResource(R.drawable.bg_main_activity_personal_top)

                    requireView().findViewById<LinearLayout>(R.id.layout_bg_identify_organization).visibility = View.INVISIBLE
                }

                // Tabs are rebuilt because the favorites permission is checked inside `initTabs`.
                // After an identity switch the favorites tab may appear or disappear, and the
                // previous selection is kept only if it is still allowed.
                initTabs()

                // 当身份变化且当前在收藏tab时，刷新收藏列表数据
                if (requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 1) {
                    val favFragment = fragments.getOrNull(1) as? FavoriteListFragment
                    if (favFragment?.isAdded == true) {
                        favFragment.viewModel.refresh()
                    }
                }
            }
        })

        projectManageVModel.getNetworkStatus().observe(this) { updateNetworkStatus(it) }
    }

    /**
     * A null model means logged out: both name labels (expanded and pinned header) show the
     * not-logged-in text and permissions are rechecked. A user copies name and `identityHanZi`
     * into both headers.
     */
    private fun updateUserInfo(userModel: UserModel?) {
        if (userModel == null) {
            requireView().findViewById<TextView>(R.id.tvName).text = getText(R.string.not_login)
            requireView().findViewById<TextView>(R.id.tvName2).text = getText(R.string.not_login)

            RsLog.logPermission("用户退出，更新权限")
            loggedIn = false
            identityChecking = false
            ProjectPermissionVModel.checkPermissions()
        } else {
            requireView().findViewById<TextView>(R.id.tvName).text = userModel.name
            requireView().findViewById<TextView>(R.id.tvName2).text = userModel.name
            requireView().findViewById<TextView>(R.id.tv_identify_organization).text = userModel.identityHanZi
            requireView().findViewById<TextView>(R.id.tv_identify_organization2).text = userModel.identityHanZi
        }
    }

    /**
     * Rebuilds pages and tabs from scratch on each call. Existing page instances are taken back
     * from the child fragment manager so their state survives a rebuild. Example: `previousTab` 1
     * with the favorites permission revoked gives one page and `targetIndex` 0.
     */
    private fun initTabs() {
        // `TabLayout` reports -1 when no tab is selected, as on the first call, which leads to
        // `targetIndex` 0 below.
        val previousTab = requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        fragments.clear()
        requireView().findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        // Clearing here stops each rebuild from stacking another copy of the tab-selected listener
        // added further down.
        requireView().findViewById<TabLayout>(R.id.tabLayout).clearOnTabSelectedListeners()
        val hasFavPermission =
            PermissionManager.getInstance().checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:favorites_list")
                .gained
        fragments.add(childFragmentManager.fragments.firstOrNull { it is ProjectListFragment } ?: ProjectListFragment())
        if (hasFavPermission) {
            fragments.add(childFragmentManager.fragments.firstOrNull { it is FavoriteListFragment } ?: FavoriteListFragment())
        }

        // A new adapter per rebuild makes the pager re-query `getCount`, so a changed page count
        // takes effect.
        requireView().findViewById<DisableableViewPager>(R.id.vp_project_container).adapter = ViewPagerAdapter(childFragmentManager, fragments)

        val tabItems = if (hasFavPermission) {
            listOf(
                getString(R.string.rs_text_main_tab_project),
                getString(R.string.rs_text_main_tab_favorites),
            )
        } else {
            listOf(getString(R.string.rs_text_main_tab_project))
        }

        // Only the first tab shows its indicator and is added as selected. The selection listener
        // is attached after this loop, so these initial selections do not fire it.
        tabItems.forEachIndexed { idx, name ->
            val item = LayoutInflater.from(context).inflate(R.layout.layout_tab_project_item, null)
            item.findViewById<TextView>(R.id.tvTabName).text = name
            val indicator = item.findViewById<View>(R.id.indicator)
            indicator.setVisibleOrGoneByFlag(idx == 0)
            requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
                requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(item), idx == 0
            )
        }

        // The two listeners link both directions: a page change selects the matching tab, and a
        // tab selection moves the pager.
        val tabLayoutOnPageChangeListener = TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById<TabLayout>(R.id.tabLayout))
        val onTabSelectedListener = object : TabLayout.ViewPagerOnTabSelectedListener(requireView().findViewById<DisableableViewPager>(R.id.vp_project_container)) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                // Selected tabs use bold 16 style, the highest-contrast color and a visible
                // indicator. `onTabUnselected` reverses this to T14, medium color, and a gone
                // indicator.
                tab.customView?.findViewById<TextView>(R.id.tvTabName)?.apply {
                    setTextColor(requireContext().getColor(R.color.sys_color_font_black_vs_black_highest_light))
                    setTextAppearance(R.style.T16_Bold)
                }
                tab.customView?.findViewById<View>(R.id.indicator)?.showView()

                // 根据tab更新toolbar区域的UI
                val tabName = tab.customView?.findViewById<TextView>(R.id.tvTabName)?.text
                // The tab kind is decided by comparing the label text with the project-tab string,
                // not by position. Every tab other than the project tab is handled as favorites.
                val isProjectTab = tabName == getString(R.string.rs_text_main_tab_project)

                if (isProjectTab) {
                    DigHelper.getInstance().reportTabSelected("project")
                    requireView().findViewById<ImageView>(R.id.cvSearch).showView()
                    requireView().findViewById<ImageView>(R.id.cvSort).showView()
                    // 恢复AppBarLayout的滚动标志，让Toolbar可以正常滚动
                    val appBar = requireView().findViewById<AppBarLayout>(R.id.layout_bar)
                    // The toolbar is taken as the AppBarLayout's first child. `SCROLL_FLAG_SCROLL`
                    // lets it scroll away with the list, and the layout params must be set back
                    // for the change to apply.
                    val toolbar = appBar?.getChildAt(0)
                    (toolbar?.layoutParams as? AppBarLayout.LayoutParams)?.let { params ->
                        params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                        toolbar.layoutParams = params
                    }
                } else {
                    DigHelper.getInstance().reportTabSelected("collects")
                    requireView().findViewById<ImageView>(R.id.cvSearch).setViewGone()
                    requireView().findViewById<ImageView>(R.id.cvSort).setViewGone()

                    // 收藏页空态禁止Toolbar滚动，有内容恢复滚动
                    val favFragment = fragments.getOrNull(1) as? FavoriteListFragment
                    if (favFragment != null) {
                        if (favFragment.isAdded) {
                            // A null or empty `refreshResult` yields flags 0, pinning the toolbar
                            // so an empty favorites page cannot collapse it. One or more items
                            // restores scrolling.
                            val isEmpty = favFragment.viewModel.refreshResult.value.let { it == null || it.isEmpty() == true }
                            requireView().findViewById<AppBarLayout>(R.id.layout_bar)?.let { appBar ->
                                val toolbar = appBar.getChildAt(0)
                                (toolbar?.layoutParams as? AppBarLayout.LayoutParams)?.let { params ->
                                    params.scrollFlags = if (isEmpty) 0 else AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                    toolbar.layoutParams = params
                                }
                            }
                        } else {
                            // fragment尚未加载，先启用滚动
                            requireView().findViewById<AppBarLayout>(R.id.layout_bar)?.let { appBar ->
                                val toolbar = appBar.getChildAt(0)
                                (toolbar?.layoutParams as? AppBarLayout.LayoutParams)?.let { params ->
                                    params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                    toolbar.layoutParams = params
                                }
                            }
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                super.onTabUnselected(tab)
                tab?.customView?.findViewById<TextView>(R.id.tvTabName)?.apply {
                    setTextColor(requireContext().getColor(R.color.sys_color_font_black_vs_black_medium_light))
                    setTextAppearance(R.style.T14)
                }
                tab?.customView?.findViewById<View>(R.id.indicator)?.setViewGone()
            }
        }

        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(onTabSelectedListener)

        // Keeps every page alive when switching: 2 with favorites, otherwise 1.
        requireView().findViewById<DisableableViewPager>(R.id.vp_project_container).offscreenPageLimit = fragments.size
        requireView().findViewById<DisableableViewPager>(R.id.vp_project_container).addOnPageChangeListener(tabLayoutOnPageChangeListener)
        // Only the favorites tab is restored. Any other previous position, including -1 on first
        // build, falls back to the project tab.
        val targetIndex = if (previousTab == 1 && hasFavPermission) 1 else 0
        requireView().findViewById<DisableableViewPager>(R.id.vp_project_container).currentItem = targetIndex
        // For index 1 this selects the favorites tab and so fires the listener above, updating
        // style and toolbar. For index 0 the tab is already selected, so nothing changes.
        tabLayoutOnPageChangeListener.onPageSelected(targetIndex)
        requireView().findViewById<DisableableViewPager>(R.id.vp_project_container).isScrollable = false

        // 当前为收藏Tab时，刷新收藏列表数据
        if (targetIndex == 1) {
            (fragments.getOrNull(1) as? FavoriteListFragment)?.let { f ->
                if (f.isAdded) f.viewModel.refresh()
            }
        }
    }

    /**
     * @desc: 根据网络状态显示或隐藏无网络提示
     * @param cacheData 是否有网络
     */
    private fun updateNetworkStatus(cacheData: Boolean?) {
        // Shows the no-network banner when the value is false and hides it when true. Without a
        // view the call does nothing.
        RsLog.logDefault("首页无网络状态网络: %s", "正常刷新接口，是否有网络呀: $cacheData")
        view?.findViewById<LinearLayout>(R.id.ll_net_work_status)?.apply {
            visibility = if (cacheData!!) View.GONE else View.VISIBLE
        }
    }

    /**
     * @desc: 重新判断收藏页当前列表是否为空，更新toolbar的滚动行为
     */
    fun updateAppBarScroll() {
        // Only acts while the favorites tab is selected and its page is attached; otherwise it
        // returns without changing the app bar.
        if (requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition != 1) return

        val favFragment = fragments.getOrNull(1) as? FavoriteListFragment ?: return
        if (!favFragment.isAdded) return

        val list = favFragment.viewModel.refreshResult.value
        val isEmpty = list == null || list.isEmpty()
        val flags = if (isEmpty) 0 else AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL

        requireView().findViewById<AppBarLayout>(R.id.layout_bar)?.let { appBar ->
            val toolbar = appBar.getChildAt(0)
            (toolbar?.layoutParams as? AppBarLayout.LayoutParams)?.let { params ->
                params.scrollFlags = flags
                toolbar.layoutParams = params
            }
            // With scrolling disabled, a toolbar already scrolled away could not come back.
            // Expanding with animation brings it into view.
            if (isEmpty) {
                appBar.setExpanded(true, true)
            }
        }
    }

    /**
     * `FragmentPagerAdapter` tags pages by container id and position and calls `getItem` only when
     * no fragment with that tag is attached yet. `onCreate` relies on this when it removes
     * restored pages.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            return fragments.get(position)
        }
    }

    override fun onResume() {
        super.onResume()

        // Only `tvName` is refreshed here. `tvName2` is updated by the `userModel` observer.
        val mAccountVModel = AccountVModel.instance
        mAccountVModel.userModel.value?.let {
            requireView().findViewById<TextView>(R.id.tvName).text = it.name
        } ?: run {
            requireView().findViewById<TextView>(R.id.tvName).text = getString(R.string.not_login)
        }

        // Both avatars load the same URL from `UserCenter`. The placeholder drawable fills the
        // view while loading.
        Glide.with(this).load(UserCenter.getInstance().userModel?.avatarUrl).apply(RequestOptions().placeholder(R.drawable.ic_avatar)).into(requireView().findViewById<CircleImageView>(R.id.ivIcon))
        Glide.with(this).load(UserCenter.getInstance().userModel?.avatarUrl).apply(RequestOptions().placeholder(R.drawable.ic_avatar)).into(requireView().findViewById<CircleImageView>(R.id.ivIcon2))

        updateUnreadNotification()
    }

    /**
     * @desc: 更新未读消息数量
     */
    fun updateUnreadNotification() {
        // Failed fetches leave the badge and `unreadTotal` as they were. Success work is posted to
        // the main thread and skipped if the view or red dot is gone.
        notificationVModel.getOverviewNotificationList { success, overviewModel ->
            if (!success) return@getOverviewNotificationList
            (Executor.getInstance().postToMain {
                if (overviewModel != null && view?.findViewById<ImageView>(R.id.ivRedDot) != null) {
                    unreadTotal = overviewModel.unread_total
                    // Example: `unread_total` 3 with message permission makes the dot visible; 0,
                    // or no permission, makes it invisible.
                    requireView().findViewById<ImageView>(R.id.ivRedDot).setVisibleOrInvisible((overviewModel.unread_total > 0 && hasMessagePermission))

                    view?.findViewById<ImageView>(R.id.ivRedDot2)?.let {
                        it.setVisibleOrInvisible(overviewModel.unread_total > 0 && hasMessagePermission)
                    }
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()

    }

    /**
     * Evaluated once when the fragment object is constructed, so a permission change takes effect
     * only in a new instance.
     */
    private val hasMessagePermission =
        PermissionManager.getInstance().checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:mine:message").gained

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in `onDestroy`; while registered, push events refresh the
        // unread badge.
        EventBus.getDefault().register(this)

        loggedIn = false
        identityChecking = false

        //实例化
        networkMonitor = NetWorkMonitor(lifecycleScope) { cacheData ->
            RsLog.logDefault("首页无网络状态网络: %s", "无网络状态监听，是否有网络呀: $cacheData")
            getView()?.findViewById<LinearLayout>(R.id.ll_net_work_status)?.apply {
                visibility = if (cacheData) View.GONE else View.VISIBLE
            }
        }

        //跳转个人中心页面
        requireView().findViewById<CircleImageView>(R.id.ivIcon).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                DigHelper.getInstance().onUserCenterClick()
                val intent = Intent(requireActivity(), UserCenterActivity::class.java)
                startActivity(intent)
                requireActivity().overridePendingTransition(R.anim.theme_usercenter_activity_in, R.anim.theme_main_activity_out)
                requireActivity().overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out)
            }
        })

        requireView().findViewById<CircleImageView>(R.id.ivIcon2).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                DigHelper.getInstance().onUserCenterClick()
                val intent = Intent(requireActivity(), UserCenterActivity::class.java)
                startActivity(intent)
                requireActivity().overridePendingTransition(R.anim.theme_usercenter_activity_in, R.anim.theme_main_activity_out)
                requireActivity().overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out)
            }
        })

        //吸顶区消费点击事件，不做处理
        requireView().findViewById<ConstraintLayout>(R.id.header2_layout).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
            }
        })

        //排序按钮
        requireView().findViewById<ImageView>(R.id.cvSort).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The dialog opens with the current sort option. Either choice applies a
                // descending sort on the chosen time field through the shared view model.
                SortProjectDialog(requireContext(), projectManageVModel.getCurrentSortOption()).setCreateTimeCallback {
                    projectManageVModel.updateSortOption(SortOption(SortOption.SortBy.CREATE_TIME, SortOption.SortMethod.DESC, true))
                }.setModifyTimeCallback {
                    projectManageVModel.updateSortOption(SortOption(SortOption.SortBy.MODIFY_TIME, SortOption.SortMethod.DESC, true))
                }.show2()
            }
        })

        //搜索按钮
        requireView().findViewById<ImageView>(R.id.cvSearch).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                DigHelper.getInstance().reportSearchClick()
                startActivity(Intent(requireActivity(), SearchProjectActivity::class.java))
            }
        })

        //通知消息
        requireView().findViewById<ImageView>(R.id.ivNotification).setVisibility(if (hasMessagePermission) View.VISIBLE else View.GONE)
        requireView().findViewById<ImageView>(R.id.ivNotification2).setVisibility(if (hasMessagePermission) View.VISIBLE else View.GONE)

        //未读标志
        requireView().findViewById<ImageView>(R.id.ivRedDot).setVisibility(if (hasMessagePermission) View.VISIBLE else View.GONE)
        requireView().findViewById<ImageView>(R.id.ivRedDot2).setVisibility(if (hasMessagePermission) View.VISIBLE else View.GONE)

        requireView().findViewById<ImageView>(R.id.ivNotification2).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(requireActivity(), NotificationCenterActivity::class.java))
                DigHelper.getInstance().reportNotificationClick(unreadTotal)
            }
        })
        requireView().findViewById<ImageView>(R.id.ivNotification).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(requireActivity(), NotificationCenterActivity::class.java))
                DigHelper.getInstance().reportNotificationClick(unreadTotal)
            }
        })
        //内存不足提醒
        val spDate = SPUtils.get("storageLowTipsShowTime", "").toString()
        val curDate = SimpleDateFormat("yyyy/MM/dd").format(Date(System.currentTimeMillis()))
        var storageLowTipsPopupType = 0//内存提醒弹框场景类型： 0-没有权限 1-有权限
        val isAutoDeleteCaptureData = SPUtils.get("${UserCenter.getInstance().userId}-auto_delete_capture_data", false) as Boolean
        RsLog.logDefault("内存提醒检测逻辑 autoDeleteCaptureData=$isAutoDeleteCaptureData curDate=$curDate spDate=$spDate")
        if (!isAutoDeleteCaptureData && curDate != spDate) {
            PermissionManager.getInstance().checkPermissionAsync<Any?>(
                "lansaren.permission.GALOIS_SHOOT",
                DeviceType.GALOIS
            ) { element, code, des, extra ->
                val gaLeac = element

                // With the permission the threshold is 10 GiB (10 × 1024³ = 10,737,418,240 bytes);
                // without it, 5 GiB (5,368,709,120 bytes). The title text changes to match.
                var storageLowTipSize = 10L * 1024 * 1024 * 1024
                var tipTitle = getString(R.string.rs_text_storage_low_tips_title_10G)

                if (!gaLeac) {
                    storageLowTipSize = 5L * 1024 * 1024 * 1024
                    tipTitle = getString(R.string.rs_text_storage_low_tips_title_5G)
                }
                // Shared with the "go to manager" click below, which reports whatever type the
                // latest callback set; it stays 0 until a callback runs.
                storageLowTipsPopupType = if (gaLeac) 1 else 0
                val stat = StatFs(Environment.getDataDirectory().path)
                // Free space is read from the data partition. The date is saved only when the
                // banner is shown, so a day with enough space is checked again on the next view
                // creation.
                val freeBytes = stat.freeBytes
                RsLog.logDefault("内存提醒检测逻辑 freeBytes=$freeBytes storageLowTipSize=$storageLowTipSize")
                if (freeBytes < storageLowTipSize) {

                    (findViewById(R.id.tv_storage_low_tips_title) as TextView?)?.apply {
                        text = tipTitle
                    }

                    findViewById<View>(R.id.cl_storage_low_tips)?.visibility = View.VISIBLE

                    SPUtils.put("storageLowTipsShowTime", curDate)

                    DigHelper.getInstance().reportStorageLowTipsShow(storageLowTipsPopupType)
                }
            }
        }

        //内存不足提醒立即前往
        findViewById<View>(R.id.tv_storage_low_tips_goto_manager).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                startActivity(Intent(requireActivity(), StorageManageActivity::class.java))
                DigHelper.getInstance().reportStorageLowTipsGotoClick(storageLowTipsPopupType)
            }
        })

        //内存不足提醒关闭
        findViewById<View>(R.id.iv_storage_low_tips_close).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {

                val cl_storage_low_tips = findViewById<View>(R.id.cl_storage_low_tips)
                val vp_project_container = findViewById<View>(R.id.vp_project_container)

                // The pager moves up by exactly the banner's height while the banner shrinks and
                // fades, both over 200 ms.
                vp_project_container.animate().translationY(-cl_storage_low_tips.height.toFloat()).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Resetting translation pairs with the banner becoming GONE below: the
                        // layout then places the pager where the animation left it.
                        vp_project_container.translationY = 0f
                    }
                })

                cl_storage_low_tips.animate().scaleY(0f).alpha(0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        cl_storage_low_tips.visibility = View.GONE
                    }
                })


            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters here rather than in `onDestroyView`, so the subscriber outlives the view.
        // `updateUnreadNotification` checks the view before touching it.
        EventBus.getDefault().unregister(this)
    }


    /**
     * Runs on the main thread and refreshes the unread badge on each push shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPushShowEvent(event: OnPushShowEvent) {
        updateUnreadNotification()
    }

}
