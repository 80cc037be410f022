package com.lansaren.dimensionplus.fragments

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.manage.project.SortOption
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.cards.ProjectListBannerCard
import com.lansaren.dimensionplus.cards.ProjectListCardNew
import com.lansaren.dimensionplus.model.BannerResult
import com.lansaren.dimensionplus.share.ShareHelper
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.ellario.android.viewmodel.ProjectUploadRecorder
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class ProjectListFragment : BaseFragment() {
    private fun handleItemAction(
        view: View,
        rsAdapterModel: IRsAdapterModel,
        position: Int,
        holder: RsHolder<*>
    ) {
        if (rsAdapterModel is ProjectMixResult) {
            val mixResult = rsAdapterModel
            // A null resolvedProject makes every click on this item do nothing, including the
            // remembered-result step below.
            val project = mixResult.resolvedProject ?: return
            when (view.id) {
                R.id.tv_add_shot -> {
                    DigHelper.getInstance().reportAddShotClick(project.serverProjectId, project.projectId)
                    // Without a server project, -1 is passed as the status.
                    toggleActive(true, project, mixResult.serverProject?.status ?: -1)
                }

                R.id.tv_func -> {
                    when (project.status) {
                        // These statuses, and 1031 and 1032 below, always open the shooting page.
                        // Statuses not listed open nothing but still reach the remembered-result
                        // step.
                        0, 7, 1020, 2, 3 -> openShotPage(project)

                        // Finished projects open their VR page
                        4, 5 -> {
                            DigHelper.getInstance().reportProjectShortcutClick(
                                project.offLineId,
                                project.projectId,
                                project.resourceCode,
                                searchType
                            )
                            val userModel = UserCenter.getInstance().userModel
                            // A null user model fails this comparison and takes the detail-URL
                            // branch.
                            if (TextUtils.equals(userModel?.vr_template, "prirevio")) {
                                if (project.projectPreviewUrl.isNullOrEmpty()) {
                                    // This return leaves the whole handler, so this.mixResult is
                                    // not updated for a missing preview URL. The same holds for
                                    // the empty detail URL below.
                                    return
                                }
                                WebViewActivity.startWebViewActivity(
                                    requireContext(),
                                    project.projectPreviewUrl,
                                    false
                                )
                            } else {
                                if (project.projectDetailUrl.isNullOrEmpty()) {
                                    return
                                }
                                // Only an explicit loadingType of "0" opens without the
                                // transition. A missing parameter yields null and takes the
                                // animated path from the item's iv_select view.
                                if (Uri.parse(project.projectDetailUrl).getQueryParameter("loadingType") == "0") {
                                    WebViewActivity.startWebViewActivity(
                                        requireActivity(),
                                        project.projectDetailUrl,
                                        true
                                    )
                                } else {
                                    val transitionImageView =
                                        view.findViewById<View>(R.id.iv_select)
                                    WebViewActivity.startWebviewActivityWithAnimator(
                                        requireActivity(),
                                        project.projectDetailUrl,
                                        project.titlePictureUrl,
                                        transitionImageView,
                                        true
                                    )
                                }
                            }
                        }

                        // With an offline record present, nothing opens, but the result is still
                        // remembered below.
                        1030 -> if (!ProjectUploadRecorder.hasOffLineRecord(project.projectId)) {
                            openShotPage(project)
                        }

                        1031, 1032 -> openShotPage(project)
                    }
                    // Remembered so the project is refreshed when the shooting page closes
                    this.mixResult = mixResult
                    RsLog.logDefault("退出拍摄页面时，要刷新项目 " + mixResult)
                }

                R.id.tv_generate_vr -> {
                    DigHelper.getInstance().reportGenerateVrClick(project)
                    generateVR(mixResult, project)
                }

                R.id.btn_select_lansaren_model -> {
                    projectListViewModel.processMixResult(mixResult) { localProject ->
                        suspendUpload(localProject)
                    }
                }

                R.id.iv_share -> {
                    ShareHelper.showSharePopWindow(
                        requireContext(),
                        ShareHelper.ShareFrom.APP,
                        emptyList(),
                        project
                    ) {
                        // Runs once the share window's callback fires, reloading with the keyword
                        // in use.
                        projectManageVModel.refreshProjects(currentKeyword)
                    }
                }

                R.id.tv_upload -> {
                    suspendUpload(project)
                }

                R.id.tv_upload_again -> {
                    poincareUploadRetry(
                        mixResult.localProject,
                        mixResult.serverProject,
                        false
                    )
                }

                R.id.tv_upload_continue -> {
                    DigHelper.getInstance().reportUploadResumeClick(project)
                    suspendUpload(project)
                }
            }
        }
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // With no last project id there is nothing to page from, so no request is made. Pages are
        // requested 10 at a time.
        val projectId = projectManageVModel.lastProjectId
        if (projectId != null) {
            projectManageVModel.loadMoreProjects(
                currentProjectId,
                projectId,
                10
            )
        }
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // Dropped so a later return from the shooting page does not trigger a second, stale
        // refresh.
        mixResult = null
        projectManageVModel.refreshProjects(currentKeyword)
        // The banner and unread-notification updates apply only when hosted by MainActivity.
        if (activity is MainActivity) {
            loadBannerList()
            val fragment = (activity as MainActivity).supportFragmentManager.findFragmentByTag("main_fragment")
            if (fragment is MainFragment) {
                fragment.updateUnreadNotification()
            }
        }
    }

    private fun onRemoveClick(model: ProjectModel, view: View) {
        projectManageVModel.removeProject(model)
    }

    /**
     * Any view type other than the banner's gets a project card.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): RsHolder<*> {
        return if (viewType == ProjectModel.type) {
            ProjectListCardNew(parent)
        } else if (viewType == BannerResult.type) {
            ProjectListBannerCard(parent)
        } else {
            ProjectListCardNew(parent)
        }
    }

    private fun onProjectListLoaded(mixResultList: List<ProjectMixResult>) {
        setRefreshEnabled(false)

        val result = ArrayList<IRsAdapterModel>()

        // The banner always comes first so it sits above the projects in the adapter list.
        if (activity is MainActivity && bannerResult.imageList.isNotEmpty()) {
            result.add(bannerResult)
        }

        if (mixResultList.isEmpty()) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).w(true)
            setRefreshEnabled(true)
            if (activity is MainActivity) {
                // Exactly one empty view is shown, picked by current connectivity. Outside
                // MainActivity neither is touched.
                if (NetWorkUtil.isNetworkConnected(requireContext())) {
                    requireView().findViewById<View>(R.id.emptyViewLayout)
                        .showView()
                    requireView().findViewById<View>(R.id.emptyViewLayoutNoNetwork)
                        .setViewGone()
                } else {
                    requireView().findViewById<View>(R.id.emptyViewLayoutNoNetwork)
                        .showView()
                    requireView().findViewById<View>(R.id.emptyViewLayout).setViewGone()
                }
            }
        } else {
            requireView().findViewById<View>(R.id.emptyViewLayout).setViewGone()
            requireView().findViewById<View>(R.id.emptyViewLayoutNoNetwork).setViewGone()
        }

        if (currentKeyword.isNotBlank()) {
            // Reports 0 for an empty search result and 1 otherwise, only while a keyword is
            // active.
            DigHelper.getInstance().reportSearchResultExpose(if (mixResultList.isEmpty()) 0 else 1)
        }
        setRefreshEnabled(false)

        RsLog.logDefault("\n---------所有项目列表--------\n")
        for (mixResult in mixResultList) {
            RsLog.logDefault(mixResult.describeStatus())
        }
        result.addAll(mixResultList)
        // An empty result never calls saveLocalHomeList.
        if (mixResultList.isNotEmpty()) {
            saveLocalHomeList(mixResultList)
        }
        adapter.setModels(result)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).w(true)

        // The prompt targets the first project needing continued shooting. isFiltered is cleared
        // only when one is found, so later loads keep checking until then.
        if (isFiltered) {
            val mixResult =
                result.find { it is ProjectMixResult && it.localProject?.isNeedShootContinue == true } as? ProjectMixResult
            mixResult?.localProject?.let { localProject ->
                isFiltered = false

                val dialog = RsUiCommonBottomLightDialog(requireContext())
                    .withTitle(getString(R.string.rs_text_title_find_uncomplete_project))
                    .withDesc(getString(R.string.rs_text_desc_find_uncomplete_project))
                    .withCancelable(true)
                    .withCloseButton(true) {

                    }
                    .withConfirmButton(getString(R.string.rs_text_go_ahead)) {
                        openShotPage(localProject)
                    }
                dialog.showDialog()
            }
        }

        // Sort orders other than create or modify time show no toast, but isLoading is still
        // reset.
        if (isLoading) {
            if (projectManageVModel.sortOption.sortBy == SortOption.SortBy.CREATE_TIME) {
                ToastUtil.showShortMessage(
                    RsBase.instance.application.getString(
                        R.string.app_sort_as,
                        RsBase.instance.application.getString(R.string.created)
                    )
                )
            } else if (projectManageVModel.sortOption.sortBy == SortOption.SortBy.MODIFY_TIME) {
                ToastUtil.showShortMessage(
                    RsBase.instance.application.getString(
                        R.string.app_sort_as,
                        RsBase.instance.application.getString(R.string.modified)
                    )
                )
            }
            isLoading = false
        }
        for (mixResult in mixResultList) {
            mixResult.serverProject?.let {
                // Only server statuses 1 and 10 are queued for polling. This runs on every load of
                // the list.
                if (it.status == 1 || it.status == 10) {
                    projectQueueVModel.addToPolling(mixResult.serverId, it.status)
                }
            }
        }
    }
}
