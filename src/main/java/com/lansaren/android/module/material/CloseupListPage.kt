/*
 * Shows close-up images in one of four modes chosen by viewState.page: a choose-to-link grid, an
 * all-files grid, a current-scan grid and a single-image detail view. User actions become
 * CloseupListViewIntent objects sent to a CloseupListViewModel held in the activity's
 * ViewModelStore, and results come back through the overridden renderState, renderData and
 * handleEvent. renderState replaces the content of fl_closeup_list with a layout tagged with the
 * page constant and gives it a fresh grid adapter. renderData and handleEvent look up that layout
 * by the tag, so they do nothing until the matching renderState has run. The system back button
 * goes through a callback that moves between modes before closing the page.
 */
package com.lansaren.android.module.material

import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lansaren.android.dpToPxInt
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.FromPage
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.material.Dialog.CloseupDetailDialog
import com.lansaren.android.module.material.card.CloseupListCard
import com.lansaren.android.module.material.card.CloseupListModel
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.BasePage
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.view.RsZoomImageView
import com.ellario.android.viewmodel2.closeup.list.CloseupListDataModel
import com.ellario.android.viewmodel2.closeup.list.CloseupListViewData
import com.ellario.android.viewmodel2.closeup.list.CloseupListViewEvent
import com.ellario.android.viewmodel2.closeup.list.CloseupListViewIntent
import com.ellario.android.viewmodel2.closeup.list.CloseupListViewModel
import com.ellario.android.viewmodel2.closeup.list.CloseupListViewState
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

import java.io.File

/**
 * Page shell for the close-up list. Every screen change is sent as a ChangeState intent rather
 * than done directly, so the visible layout always follows viewState.page.
 */
class CloseupListPage :
    BasePage<CloseupListViewModel, CloseupListViewState, CloseupListViewData, CloseupListViewEvent, CloseupListViewIntent>() {

    /**
     * Builds the view model in the activity's ViewModelStore rather than the fragment's, so other
     * fragments of the same activity that ask for CloseupListViewModel this way get the same
     * instance.
     */
    override fun createViewModel(): CloseupListViewModel {
        return ViewModelLazy(CloseupListViewModel::class, { requireActivity().viewModelStore }, {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // Construction is reflective and runs in a fixed order. It calls a constructor
                    // that takes a ModuleScope, then bindStore with the activity store, then
                    // bindCommonViewModel. The view model class must expose all three with exactly
                    // these parameter types.
                    try {
                        // The cast to Class<*> lets getConstructor and getMethod be called without
                        // the generic bound on T getting in the way. The result is cast back to T
                        // at the end.
                        val castModelClass = modelClass as Class<*>
                        @Suppress("UNCHECKED_CAST")
                        return castModelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(
                                this@CloseupListPage.getFragmentModuleScope()
                            ).apply {
                                // bindStore receives the same activity store that holds this view
                                // model.
                                castModelClass.getMethod("bindStore", ViewModelStore::class.java)
                                    .invoke(this, requireActivity().viewModelStore)
                                // commonViewModel comes from BasePage and is handed over after
                                // construction, so the view model cannot use it inside its
                                // constructor.
                                castModelClass.getMethod(
                                    "bindCommonViewModel",
                                    CommonViewModel::class.java
                                ).invoke(this, commonViewModel)
                            } as T
                    } catch (e: InstantiationException) {
                        // Only these two reflective exceptions are wrapped here. Any other failure
                        // from getConstructor, getMethod or invoke propagates as thrown.
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }).value
    }

    override fun layoutRes(): Int = R.layout.fragment_closeup_list


    /**
     * Registers the back callback with this fragment as lifecycle owner before any intent is sent,
     * so back presses are intercepted from the first rendered state on.
     */
    override fun onViewModelAvailable(view: View) {
        super.onViewModelAvailable(view)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // Arguments are turned into intents only after the view model exists, because sendIntent
        // needs it.
        bindArguments()
    }

    /**
     * 绑定界面需要的参数
     */
    private fun bindArguments() {
        // BindPageScanId is sent only when a "scanId" string is present. With no argument, the
        // view model keeps whatever scan id it already has.
        arguments?.getString("scanId")?.let {
            sendIntent(CloseupListViewIntent.BindPageScanId(it))
        }
        // The fallback of 1 applies only when arguments is null. If a Bundle is present without
        // "sourceType", Bundle.getInt returns 0, and that value is sent instead.
        val sourceType = arguments?.getInt("sourceType") ?: 1
        sendIntent(CloseupListViewIntent.ChangeState(sourceType))
    }

    /**
     * Rebuilds the whole container for the current page each time a state arrives. Views,
     * listeners and the adapter from the previous page are discarded, and the list stays empty
     * until renderData fills the new adapter.
     */
    override fun renderState(viewState: CloseupListViewState) {
        val flCloseupList = requireView().findViewById<ViewGroup>(R.id.fl_closeup_list)
        // Swallow clicks on the container
        requireView().findViewById<ViewGroup>(R.id.fl_closeup_list).setOnClickListener {
        }
        // The switch reads this.viewState.page rather than the viewState parameter. Each branch
        // passes the same page constant as the tag, which is how renderData and handleEvent find
        // this layout later.
        when (this.viewState.page) {
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_CHOOSE -> {
                // Choose mode shows a confirm button (tv_closeup_list_top_add) and a cancel button
                // above the same three-column grid used by the list modes.
                val inflateRoot = inflateLayout(
                    R.layout.layout_item_close_up_choose,
                    flCloseupList,
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_CHOOSE
                )
                inflateRoot.findViewById<TextView>(R.id.tv_closeup_list_top_add).setOnClickListener {
                    onChooseConfirmClick(inflateRoot, it)
                }
                inflateRoot.findViewById<TextView>(R.id.tv_closeup_list_top_cancel)
                    .setOnClickListener {
                        onChooseCancelClick(it)
                    }
                // setupRecyclerView installs a new RsAdapter each time, so selections made in an
                // earlier choose session are not kept in the adapter.
                val rvCloseupList = inflateRoot.findViewById<RecyclerView>(R.id.rv_closeup_list)
                setupRecyclerView(rvCloseupList)
            }
            // All-scan mode only offers back and shoot. Unlike current-scan mode, it has no add
            // button into choose mode.
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN -> {
                val inflateRoot = inflateLayout(
                    R.layout.layout_item_close_up_show_all,
                    flCloseupList,
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN
                )
                inflateRoot.findViewById<ImageView>(R.id.iv_closeup_list_top_back)
                    .setOnClickListener { view ->
                        onAllBackClick(view)
                    }
                inflateRoot.findViewById<TextView>(R.id.tv_shoot_closeup)
                    .setOnClickListener { view ->
                        onAllShootClick(view)
                    }
                val rvCloseupList = inflateRoot.findViewById<RecyclerView>(R.id.rv_closeup_list)
                setupRecyclerView(rvCloseupList)
            }
            // Current-scan mode is the only one with tv_add_closeup, which leads into choose mode
            // through onAddClick.
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN -> {
                val inflateRoot = inflateLayout(
                    R.layout.layout_item_close_up_show_current_scan,
                    flCloseupList,
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN
                )
                inflateRoot.findViewById<ImageView>(R.id.iv_closeup_list_top_back)
                    .setOnClickListener { view ->
                        onCurrentBackClick(view)
                    }
                inflateRoot.findViewById<TextView>(R.id.tv_shoot_closeup)
                    .setOnClickListener { view ->
                        onCurrentShootClick(view)
                    }
                inflateRoot.findViewById<TextView>(R.id.tv_add_closeup)
                    .setOnClickListener { view ->
                        onAddClick(view)
                    }
                val rvCloseupList = inflateRoot.findViewById<RecyclerView>(R.id.rv_closeup_list)
                RsLog.logDefault("closeup scan setRecyclerView")
                setupRecyclerView(rvCloseupList)
            }
            // The detail layout has no grid. Its image and buttons are filled in by renderData
            // from the first data item.
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL -> {
                val inflateRoot = inflateLayout(
                    R.layout.layout_item_close_up_detail,
                    flCloseupList,
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL
                )
                inflateRoot.findViewById<ImageView>(R.id.iv_closeup_list_top_back)
                    .setOnClickListener { view ->
                        onDetailBackClick(view)
                    }
            }
        }
    }

    /**
     * Fills the layout built by renderState. If no child of the container carries the current page
     * tag, for example before the first renderState, the data is ignored.
     */
    override fun renderData(viewData: CloseupListViewData) {
        val flCloseupList = requireView().findViewById<ViewGroup>(R.id.fl_closeup_list)
        val page = viewState.page
        val rootView = flCloseupList.findViewWithTag<View>(page) ?: return
        when (page) {
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_CHOOSE -> {
                // The title counts only items whose downloadStatus equals DOWNLOAD_SUCCESS. For
                // example, five items with three downloaded and two still downloading show 3.
                rootView.findViewById<TextView>(R.id.tv_closeup_list_title).text =
                    String.format(
                        getString(R.string.rs_text_closeup_list_title_1),
                        this.viewData.dataList.filter {
                            it.downloadStatus ==
                                    CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value
                        }.size.toString()
                    )
                val rvCloseupList = rootView.findViewById<RecyclerView>(R.id.rv_closeup_list)
                // In choose mode the download status is ignored. An item already linked to a scan
                // (non-empty scanId) is shown as COVER, and every other item is shown as
                // NOT_CHOOSE so it can be picked.
                val newModels = ArrayList<IRsAdapterModel>(viewData.dataList.size).apply {
                    viewData.dataList.forEach { closeupModel ->
                        add(
                            CloseupListModel(
                                name = closeupModel.name,
                                filePath = closeupModel.filePath,
                                linkScanId = closeupModel.scanId,
                                cardState = if (closeupModel.scanId.isNotEmpty()) {
                                    CloseupListModel.CloseupListCardState.COVER
                                } else {
                                    CloseupListModel.CloseupListCardState.NOT_CHOOSE
                                }
                            )
                        )
                    }
                }
                // 获取适配器并更新数据
                val rsAdapter = rvCloseupList.adapter as? RsAdapter
                // Replacing models swaps the whole list. Any CHOOSE marks set on the old models
                // are lost when new data arrives.
                rsAdapter?.models = newModels

            }
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN -> {
                // Same successful-download count as in choose mode. Current-scan mode below has no
                // such title update.
                rootView.findViewById<TextView>(R.id.tv_closeup_list_title).text =
                    String.format(
                        getString(R.string.rs_text_closeup_list_title_1),
                        this.viewData.dataList.filter {
                            it.downloadStatus ==
                                    CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value
                        }.size.toString()
                    )
                // An empty list hides the grid and shows the cv_no_closeup placeholder. Otherwise
                // the placeholder is hidden again.
                if (viewData.dataList.isEmpty()) {
                    rootView.findViewById<ViewGroup>(R.id.rv_closeup_list).visibility = View.GONE
                    rootView.findViewById<ViewGroup>(R.id.cv_no_closeup).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<ViewGroup>(R.id.rv_closeup_list).visibility = View.VISIBLE
                    rootView.findViewById<ViewGroup>(R.id.cv_no_closeup).visibility = View.GONE
                    // 将新的数据填充到 RecyclerView 中
                    val rvCloseupList = rootView.findViewById<RecyclerView>(R.id.rv_closeup_list)
                    // Maps download status to card state: failed becomes RETRY, downloading
                    // becomes LOADING, and success becomes LINK or NOT_LINK depending on whether
                    // scanId is set. Any other status value falls back to NOT_LINK. For example, a
                    // finished file with scanId "" shows NOT_LINK.
                    val newModels = ArrayList<IRsAdapterModel>(viewData.dataList.size).apply {
                        viewData.dataList.forEach { closeupModel ->
                            add(
                                CloseupListModel(
                                    name = closeupModel.name,
                                    filePath = closeupModel.filePath,
                                    linkScanId = closeupModel.scanId,
                                    cardState = when (closeupModel.downloadStatus) {
                                        CloseupListDataModel.DownloadStatus.DOWNLOAD_FAILED.value -> CloseupListModel.CloseupListCardState.RETRY
                                        CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value -> {
                                            if (closeupModel.scanId.isNotEmpty()) CloseupListModel.CloseupListCardState.LINK
                                            else CloseupListModel.CloseupListCardState.NOT_LINK
                                        }
                                        CloseupListDataModel.DownloadStatus.DOWNLOADING.value -> CloseupListModel.CloseupListCardState.LOADING
                                        else -> CloseupListModel.CloseupListCardState.NOT_LINK
                                    }
                                )
                            )
                        }
                    }
                    // 获取适配器并更新数据
                    val rsAdapter = rvCloseupList.adapter as? RsAdapter
                    rsAdapter?.models = newModels
                }
            }
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN -> {
                // Uses the same empty placeholder and status-to-card mapping as all-scan mode,
                // without changing the title.
                if (viewData.dataList.isEmpty()) {
                    rootView.findViewById<ViewGroup>(R.id.rv_closeup_list).visibility = View.GONE
                    rootView.findViewById<ViewGroup>(R.id.cv_no_closeup).visibility = View.VISIBLE
                } else {
                    rootView.findViewById<ViewGroup>(R.id.rv_closeup_list).visibility = View.VISIBLE
                    rootView.findViewById<ViewGroup>(R.id.cv_no_closeup).visibility = View.GONE
                    // 将新的数据填充到 RecyclerView 中
                    val rvCloseupList = rootView.findViewById<RecyclerView>(R.id.rv_closeup_list)
                    val newModels = ArrayList<IRsAdapterModel>(viewData.dataList.size).apply {
                        viewData.dataList.forEach { closeupModel ->
                            add(
                                CloseupListModel(
                                    name = closeupModel.name,
                                    filePath = closeupModel.filePath,
                                    linkScanId = closeupModel.scanId,
                                    cardState = when (closeupModel.downloadStatus) {
                                        CloseupListDataModel.DownloadStatus.DOWNLOAD_FAILED.value -> CloseupListModel.CloseupListCardState.RETRY
                                        CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value -> {
                                            if (closeupModel.scanId.isNotEmpty()) CloseupListModel.CloseupListCardState.LINK
                                            else CloseupListModel.CloseupListCardState.NOT_LINK
                                        }
                                        CloseupListDataModel.DownloadStatus.DOWNLOADING.value -> CloseupListModel.CloseupListCardState.LOADING
                                        else -> CloseupListModel.CloseupListCardState.NOT_LINK
                                    }
                                )
                            )
                        }
                    }
                    // 获取适配器并更新数据
                    val rsAdapter = rvCloseupList.adapter as? RsAdapter
                    rsAdapter?.models = newModels
                }
            }
            CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL -> {
                // Detail mode shows only the first item, and does nothing when the list is empty.
                // The click listeners below capture this item, so they act on the file shown at
                // the time of the last renderData.
                val closeupListDataModel = viewData.dataList.firstOrNull() ?: return
                val rsZoomImageView = rootView.findViewById<RsZoomImageView>(R.id.iv_closeup_detail_image)
                // Glide loads the image from a file Uri built from filePath. It is bound to the
                // activity rather than this fragment, so the request follows the activity's
                // lifecycle.
                Glide.with(requireActivity()).asBitmap()
                    .load(Uri.fromFile(File(closeupListDataModel.filePath)))
                    .into(rsZoomImageView)
                // Caps zoom on the detail image at a multiple of 2.
                rsZoomImageView.setMaxScaleMultiple(2f)
                rootView.findViewById<ImageView>(R.id.iv_closeup_detail_detail).setOnClickListener {
                    onClickDetail(closeupListDataModel, it)
                }
                rootView.findViewById<ViewGroup>(R.id.rv_closeup_detail_link).setOnClickListener {
                    onClickChangeLink(closeupListDataModel, it)
                }
                rootView.findViewById<ImageView>(R.id.iv_closeup_detail_delete).setOnClickListener {
                    onClickDelete(closeupListDataModel, it)
                }
                // A non-empty scanId means the file is linked. The label then shows scanIndex
                // through rs_text_closeup_link_point, the red point is hidden, and the link
                // styling is used. An empty scanId shows the not-linked text, the red point and
                // the muted styling.
                if(closeupListDataModel.scanId.isNotEmpty()){
                    rootView.findViewById<TextView>(R.id.tv_closeup_detail_link).text = String.format(
                        getString(R.string.rs_text_closeup_link_point), closeupListDataModel.scanIndex.toString()
                    )
                    rootView.findViewById<TextView>(R.id.tv_closeup_detail_link).setTextColor(requireContext().getColor(R.color.sys_color_font_black_vs_white_high_light))
                    rootView.findViewById<ImageView>(R.id.iv_closeup_detail_red_point).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.iv_closeup_detail_link).setImageResource(R.drawable.rs_icon_link_simple)
                    rootView.findViewById<ViewGroup>(R.id.rv_closeup_detail_link).background = requireContext().getDrawable(R.drawable.rs_bg_icon_brand_medium_radius17)
                }else{
                    rootView.findViewById<TextView>(R.id.tv_closeup_detail_link).text = getString(
                        R.string.rs_text_closeup_not_link)
                    rootView.findViewById<TextView>(R.id.tv_closeup_detail_link).setTextColor(requireContext().getColor(R.color.sys_color_font_white_vs_black_low_dark))
                    rootView.findViewById<ImageView>(R.id.iv_closeup_detail_red_point).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.iv_closeup_detail_link).setImageResource(R.drawable.rs_icon_not_link_simple)
                    rootView.findViewById<ViewGroup>(R.id.rv_closeup_detail_link).background = requireContext().getDrawable(R.drawable.rs_bg_black_vs_black_radius_2)
                }
            }
        }
    }

    /**
     * Handles one-off events from the view model. Like renderData, it returns early when the
     * tagged root for the current page is missing, so every event, including RemoveShootPage, is
     * dropped in that case.
     */
    override fun handleEvent(viewEvent: CloseupListViewEvent) {
        val flCloseupList = requireView().findViewById<ViewGroup>(R.id.fl_closeup_list)
        val page = viewState.page
        val rootView = flCloseupList.findViewWithTag<View>(page) ?: return
        when (viewEvent) {
            is CloseupListViewEvent.ClickDetailEvent -> {
                val context = requireContext()
                // Opens a dialog with the file's name, timestamp, size and type taken straight
                // from the event, which the view model sends in reply to ClickDetailIntent.
                val closeupDetailDialog = CloseupDetailDialog(context).apply {
                    setDetail(
                        name = viewEvent.name,
                        time = viewEvent.timestamp,
                        size = viewEvent.fileSize,
                        type = viewEvent.type
                    )
                }
                closeupDetailDialog.show2()
            }

            is CloseupListViewEvent.CheckCloudFileEvent -> {
                // The cloud banner exists only in the two list layouts, so the event is ignored in
                // choose and detail modes.
                if (viewState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN || viewState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN) {
                    if (viewEvent.nameList.isEmpty()) {
                        rootView.findViewById<ViewGroup>(R.id.rv_closeup_list_cloud)?.visibility = View.GONE
                    } else {
                        // Shows how many cloud files are available. The download listener captures
                        // this event, so a tap downloads the nameList of the most recent
                        // CheckCloudFileEvent.
                        rootView.findViewById<ViewGroup>(R.id.rv_closeup_list_cloud).visibility = View.VISIBLE
                        // 设置文档数量描述
                        rootView.findViewById<TextView>(R.id.tv_closeup_list_cloud_desc).text =
                            String.format(
                                getString(R.string.rs_text_closeup_list_cloud_desc),
                                viewEvent.nameList.size
                            )
                        // 设置下载按钮点击事件
                        rootView.findViewById<ViewGroup>(R.id.cl_closeup_list_cloud_download)
                            .setOnClickListener {
                                onClickCloudDownload(rootView, viewEvent, it)
                            }
                    }
                }
            }

            is CloseupListViewEvent.ShowShootPage -> {
                // Opens the shooting page only when a scan is selected. selectedScanId is passed
                // as the project id and searchText as the scan id.
                viewData.selectedScanId?.let {
                    showCloseupPage(it, viewData.searchText, viewEvent.fromType)
                }
            }

            is CloseupListViewEvent.HasCloseItemChooseEvent -> {
                // Enables the choose-mode confirm button when at least one card is chosen, and
                // disables and greys it otherwise. The safe calls skip this when the current
                // layout has no such button.
                if(viewEvent.hasChoose){
                    rootView.findViewById<TextView>(R.id.tv_closeup_list_top_add)?.apply{
                        isEnabled = true
                        setTextColor(requireContext().getColor(R.color.sys_color_font_brand_highest_dark))
                    }
                }else{
                    rootView.findViewById<TextView>(R.id.tv_closeup_list_top_add)?.apply{
                        isEnabled = false
                        setTextColor(requireContext().getColor(R.color.sys_color_font_brand_disable_dark))
                    }
                }
            }

            is CloseupListViewEvent.RemoveShootPage -> {
                // Closes this page when the view model asks for it.
                removeSelf()
            }
        }
    }

    /**
     * Lazy, so the callback is created on first use in onViewModelAvailable and the same instance
     * is later removed in onDestroyView.
     */
    private val backPressedCallback by lazy {
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back steps inside the page before leaving it. Choose goes back to current scan,
                // and detail goes to all-scan when searchText is empty or to current-scan
                // otherwise. The two list modes close the page.
                when (viewState.page) {
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_CHOOSE -> {
                        sendIntent(CloseupListViewIntent.ChangeState(CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN))
                    }

                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL -> {
                        if (viewData.searchText.isEmpty()) {
                            sendIntent(CloseupListViewIntent.ChangeState(CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN))
                        } else {
                            sendIntent(CloseupListViewIntent.ChangeState(CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN))
                        }
                    }

                    else -> {
                        removeSelf()
                    }
                }
            }
        }
    }

//region 事件响应和intent发送
    private fun onChooseCancelClick(view: View) {
        // Cancelling leaves choose mode without sending any link intent. The chosen marks are
        // dropped with the adapter on the next render.
        sendIntent(
            CloseupListViewIntent.ChangeState(
                CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN
            )
        )
    }

    /**
     * Collects the names of cards marked CHOOSE in the choose grid's adapter. LinkCloseup is sent
     * only when at least one name was found, and nothing happens if the adapter is missing or
     * nothing is chosen.
     */
    private fun onChooseConfirmClick(inflateRoot: View, view: View) {
        val chooseList = inflateRoot.findViewById<RecyclerView>(R.id.rv_closeup_list).adapter
            ?.let {
                (it as RsAdapter).data.filter { model ->
                    (model as? CloseupListModel)?.cardState == CloseupListModel.CloseupListCardState.CHOOSE
                }.map { model -> (model as CloseupListModel).name }
            }
        if (!chooseList.isNullOrEmpty()) {
            sendIntent(CloseupListViewIntent.LinkCloseup(chooseList))
        }
    }

    private fun onAddClick(view: View) {
        // The button code 1 is reported before the switch to choose mode.
        sendIntent(CloseupListViewIntent.ClickButtonIntent(1))
        sendIntent(
            CloseupListViewIntent.ChangeState(
                CloseupListPageConfig.CLOSEUP_LIST_PAGE_CHOOSE
            )
        )
    }

    private fun onCurrentShootClick(view: View) {
        // Without a selected scan the shoot button does nothing. With one, the button code 2 is
        // sent before ShootCloseup, whose reply is the ShowShootPage event.
        if (viewData.selectedScanId != null) {
            sendIntent(CloseupListViewIntent.ClickButtonIntent(2))
            sendIntent(CloseupListViewIntent.ShootCloseup)
        }
    }

    private fun onCurrentBackClick(view: View) {
        removeSelf()
    }

    private fun onAllShootClick(view: View) {
        // Same guard and intent order as the current-scan shoot button.
        if (viewData.selectedScanId != null) {
            sendIntent(CloseupListViewIntent.ClickButtonIntent(2))
            sendIntent(CloseupListViewIntent.ShootCloseup)
        }
    }

    private fun onAllBackClick(view: View) {
        removeSelf()
    }

    private fun onClickCloudDownload(
        rootView: View,
        viewEvent: CloseupListViewEvent.CheckCloudFileEvent,
        view: View
    ) {
        // Hides the banner right away so it cannot be tapped twice. The false flag here differs
        // from the true sent when a single RETRY card is retried.
        rootView.findViewById<ViewGroup>(R.id.rv_closeup_list_cloud).visibility = View.GONE
        sendIntent(
            CloseupListViewIntent.DownLoadCloudFile(
                viewData.searchText,
                viewEvent.nameList,
                false
            )
        )
    }

    private fun onClickDelete(closeupListDataModel: CloseupListDataModel, view: View) {
        // Sends the path, name and scan id of the file shown in detail mode. What happens to the
        // page after deletion is decided by the view model.
        sendIntent(CloseupListViewIntent.DeleteCloseupIntent(closeupListDataModel.filePath, closeupListDataModel.name, closeupListDataModel.scanId))
    }

    private fun onClickChangeLink(closeupListDataModel: CloseupListDataModel, view: View) {
        // Hides this page before asking the view model to relink the file. onHiddenChanged sends
        // HideChange when the page is shown again.
        hideSelf()
        sendIntent(CloseupListViewIntent.ChangeLinkScanIdIntent(File(closeupListDataModel.filePath)))
    }

    private fun onClickDetail(closeupListDataModel: CloseupListDataModel, view: View) {
        sendIntent(CloseupListViewIntent.ClickDetailIntent(File(closeupListDataModel.filePath)))
    }

    private fun onDetailBackClick(view: View) {
        // Routes through the activity's back handling, so the registered callback decides between
        // all-scan and current-scan, the same as a system back press.
        requireActivity().onBackPressed()
    }

    /**
     * Adds a CloseupPage over layout_shoot_content with the tag "closeup". Its arguments are the
     * three strings, with fromPage stored as the enum name.
     */
    private fun showCloseupPage(projectId: String, scanId: String, fromPage: FromPage) {
        requireActivity().supportFragmentManager.beginTransaction().apply {
            add(R.id.layout_shoot_content, CloseupPage().apply {
                arguments = Bundle().apply {
                    putString("projectId", projectId)
                    putString("fromPage", fromPage.name)
                    putString("scanId", scanId)
                }
            }, "closeup")
        }.commit()
        // The list page closes itself only when the shoot page was opened from FromPage.LIST. For
        // other origins it stays under the shoot page.
        if (fromPage == FromPage.LIST) {
            removeSelf()
        }
    }
//endregion


//region RecyclerView相关
    private fun setupRecyclerView(rvCloseupList: RecyclerView) {
        // Three-column grid whose gutter is built from a 4 dp margin.
        val margin = 4.dpToPxInt()
        rvCloseupList.layoutManager = GridLayoutManager(requireContext(), 3)
        rvCloseupList.adapter = RsAdapter(rvCloseupList, ::createCard)
        rvCloseupList.addItemDecoration(object : RecyclerView.ItemDecoration() {
            val spanCount = 3
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Rows after the first get a top gap, and inner column edges get half a margin
                // each, so neighbours end up one full margin apart while the outer edges stay
                // flush. With 4 dp, position 4 (column 1) gets top 4 and 2 on each side, and
                // position 2 gets left 2 and right 0.
                val position = parent.getChildAdapterPosition(view)
                val column = position % spanCount
                outRect.top = if (position < spanCount) {
                    0
                } else {
                    margin
                }
                outRect.left = if (column == 0) {
                    0
                } else {
                    margin / 2
                }
                outRect.right = if (column == spanCount - 1) {
                    0
                } else {
                    margin / 2
                }
            }
        })
        val rsAdapter = rvCloseupList.adapter as? RsAdapter
        RsLog.logDefault("closeup scan setRecyclerView rsAdapter ${(rsAdapter == null)}")
        if (rsAdapter != null) {
            // Card taps drive the mode logic. LINK and NOT_LINK cards open detail mode, NOT_CHOOSE
            // and CHOOSE cards toggle selection, and RETRY cards download again. COVER, LOADING
            // and any other state ignore taps.
            rsAdapter.itemViewClickedListener = object : RsAdapter.OnItemViewClickedListener {
                override fun onItemViewClick(
                    view: View?,
                    model: IRsAdapterModel?,
                    positionInAdapter: Int,
                    holder: RsHolder<*>?
                ) {
                    val closeupListModel = model as? CloseupListModel ?: return
                    when (closeupListModel.cardState) {
                        CloseupListModel.CloseupListCardState.LINK, CloseupListModel.CloseupListCardState.NOT_LINK -> {
                            // The detail state carries the file name, path and linked scan id in
                            // the intent's label, detail and hint text fields.
                            val intent = CloseupListViewIntent.ChangeState(CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL)
                            intent.labelText = closeupListModel.name
                            intent.detailText = closeupListModel.filePath
                            intent.hintText = closeupListModel.linkScanId
                            sendIntent(intent)
                        }
                        CloseupListModel.CloseupListCardState.NOT_CHOOSE -> {
                            // Selection is kept by changing the card model in place and redrawing
                            // just that item. There is no separate selection list, which is why
                            // onChooseConfirmClick reads the adapter data.
                            closeupListModel.cardState = CloseupListModel.CloseupListCardState.CHOOSE
                            rsAdapter.notifyItemChanged(positionInAdapter)
                            // Sent on every new choice, even when the confirm button is already
                            // enabled.
                            sendIntent(CloseupListViewIntent.HasCloseItemChoose(true))
                        }
                        CloseupListModel.CloseupListCardState.CHOOSE -> {
                            closeupListModel.cardState = CloseupListModel.CloseupListCardState.NOT_CHOOSE
                            rsAdapter.notifyItemChanged(positionInAdapter)
                            // The confirm button is disabled only once no card is left in CHOOSE.
                            // Unchoosing one of two chosen cards keeps it enabled.
                            if(rsAdapter.data?.none { (it as? CloseupListModel)?.cardState == CloseupListModel.CloseupListCardState.CHOOSE } == true){
                                sendIntent(CloseupListViewIntent.HasCloseItemChoose(false))
                            }
                        }
                        CloseupListModel.CloseupListCardState.RETRY -> {
                            // Retries a single failed file by name for the current searchText,
                            // with the flag set to true.
                            sendIntent(CloseupListViewIntent.DownLoadCloudFile(viewData.searchText, listOf(closeupListModel.name), true))
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun createCard(parent: ViewGroup, viewType: Int): RsHolder<*> {
        // Every view type gets the same card, so CloseupListCard must render all card states.
        return CloseupListCard(parent)
    }

//endregion

//region 初始化界面相关

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback was registered with this fragment as owner and lives longer than the view,
        // so it is removed explicitly here to stop back presses from reaching a page without a
        // view.
        backPressedCallback.remove()
    }

    /**
     * Replaces the container's content with a single freshly inflated layout and tags it with the
     * page constant.
     */
    private fun inflateLayout(@LayoutRes res: Int, rootGroup: ViewGroup, tag: Int): View {
        rootGroup.removeAllViews()
        // Inflating with attachToRoot false returns the layout itself rather than the parent, so
        // the tag is set on the layout before it is added by hand.
        return LayoutInflater.from(requireContext()).inflate(res, rootGroup, false).apply {
            this.tag = tag
            rootGroup.addView(this)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only the change to visible is reported, which pairs with the hideSelf call made before
        // relinking.
        if (!hidden) {
            sendIntent(CloseupListViewIntent.HideChange)
        }
    }

//endregion
}
