/*
 * Backs the closeup (close-range photo) list screen. It merges closeups bound to scan points with
 * image files found in the project folder, filters and sorts them, and reacts to user intents by
 * updating view data, posting events to the view, and sending tracking records. ProjectDataModel
 * holds the project state that the other steps read and change, RenderViewModel is refreshed after
 * each binding change, and DigVModel receives the tracking records. currentData.searchText holds
 * the scan id that page-scoped branches read, so BindPageScanId must arrive before those branches
 * can find their scan.
 */
package com.ellario.android.viewmodel2.closeup.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.Material
import com.lansaren.android.module.material.CloseupListPageConfig
import com.lansaren.android.model.CloseupModel
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.FromPage
import com.lansaren.android.model.FromType
import com.lansaren.android.model.MediaType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.DigVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.R
import java.io.File
import org.json.JSONObject

/**
 * Intents enter through handleIntent; several branches re-enter it with a ChangeState intent so
 * that the list is rebuilt after a change.
 */
class CloseupListViewModel(moduleScope: ModuleScope) : BaseViewModel<CloseupListViewState, CloseupListViewData, CloseupListViewEvent, CloseupListViewIntent>(moduleScope) {

    /**
     * Each of the three companion models is built lazily on first access by moduleFactory, against
     * the store that storeByLazy() supplies.
     */
    private val projectDataModel: ProjectDataModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(ProjectDataModel::class, { storeLazy.value }, { moduleFactory(moduleScope, storeLazy) })
    }

    private val renderViewModel: RenderViewModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(RenderViewModel::class, { storeLazy.value }, { moduleFactory(moduleScope, storeLazy) })
    }

    val digVModel: DigVModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(DigVModel::class, { storeLazy.value }, { moduleFactory(moduleScope, storeLazy) })
    }

    //以模块作用域构造 ViewModel，并绑定到共享的 store
    private fun moduleFactory(moduleScope: ModuleScope, storeLazy: Lazy<ViewModelStore>): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            // Reflection requires the model class to have a public constructor that takes a
            // ModuleScope and a public bindStore(ViewModelStore) method. Only the two caught
            // exceptions are wrapped; other reflection exceptions, such as a missing method,
            // propagate unchanged.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                    // The new model is bound to the same lazily resolved store that the provider
                    // uses.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, storeLazy.value)
                    return model
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }

    override fun createState() = CloseupListViewState()
    override fun createData() = CloseupListViewData()

    //获取未下载到本地的特写照片名称列表
    private fun findUndownloadedCloseups(scanId: String): List<String> {
        val closeups = mutableListOf<String>()
        // A null project model yields an empty list. A name bound at several points is added once
        // for each point whose file is missing.
        projectDataModel.projectModelLive.value?.bindCloseupPoints?.forEach { item ->
            if (scanId.isNotEmpty() && item.scanId != scanId) {
                return@forEach
            }
            item.closeupPoints.forEach { closeup ->
                val cachePath = Material.getSourcePath(projectDataModel.projectId2, closeup.name)
                if (!File(cachePath).exists()) closeups.add(closeup.name)
            }
        }
        return closeups
    }

    //合并已绑定的特写与本地文件，按条件过滤后按修改时间倒序排列
    private fun buildCloseupList(
        filterScanId: String = "",
        filterName: String = "",
        hideUndownloaded: Boolean = true
    ): List<CloseupListDataModel> {
        // Each bound closeup is matched by file name against the local files. Files matched to no
        // binding are appended afterwards as unbound entries.
        val bindPoints = projectDataModel.projectModelLive.value?.bindCloseupPoints
        val localFiles = Material.listProjectFiles(projectDataModel.projectId2).toMutableList()
        val dataList = mutableListOf<CloseupListDataModel>()
        bindPoints?.forEach { point ->
            point.closeupPoints.forEach { closeup ->
                val scanIndex = projectDataModel.projectModelLive.value?.scanModels
                    ?.indexOfFirst { it.scanId == point.scanId }
                // indexOfFirst returns -1 when no scan matches, so scanNumber becomes 0 in that
                // case and -1 only when scanModels is null. For example, a scan at index 2 gives
                // scan number 3.
                val scanNumber = if (scanIndex != null) scanIndex + 1 else -1
                // Only the first file with the same name is taken.
                val file = localFiles.firstOrNull { it.name == closeup.name }
                if (file != null) {
                    dataList.add(
                        CloseupListDataModel(
                            closeup.name,
                            point.scanId,
                            scanNumber,
                            file.absolutePath,
                            CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value
                        )
                    )
                    // Removing the matched file consumes it, so a second binding with the same
                    // name gets no path and is marked DOWNLOADING. It also keeps the file out of
                    // the unbound pass below.
                    localFiles.remove(file)
                } else {
                    dataList.add(
                        CloseupListDataModel(
                            closeup.name,
                            point.scanId,
                            scanNumber,
                            "",
                            CloseupListDataModel.DownloadStatus.DOWNLOADING.value
                        )
                    )
                }
            }
        }
        // Leftover files have scanId "" and scan number -1, so any non-empty filterScanId drops
        // them.
        localFiles.forEach { file ->
            dataList.add(
                CloseupListDataModel(
                    file.name,
                    "",
                    -1,
                    file.absolutePath,
                    CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value
                )
            )
        }
        if (filterScanId.isNotEmpty()) {
            dataList.removeAll { it.scanId != filterScanId }
        }
        if (filterName.isNotEmpty()) {
            // The name filter is an exact match on the file name.
            dataList.removeAll { it.name != filterName }
        }
        if (hideUndownloaded) {
            // Entries without a local path are the pending ones; only the download flow passes
            // false to keep them visible.
            dataList.removeAll { it.filePath.isEmpty() }
        }
        // Entries with no existing file sort as Long.MAX_VALUE, so they come first, followed by
        // the newest files. For example, a pending entry and files modified at 100 and 200 come
        // out as pending, 200, 100.
        dataList.sortByDescending {
            if (it.filePath.isNotEmpty() && File(it.filePath).exists()) File(it.filePath).lastModified() else Long.MAX_VALUE
        }
        return dataList
    }

    /**
     * Every tracker builds a JSON payload with project_id and offline_id and passes it to
     * DigVModel under an event name that is used both as the request name and as its key. This one
     * also records the current searchText as scanID.
     */
    private fun trackClickButton(clickName: Int) {
        val action = JSONObject()
        action.put("project_id", projectDataModel.projectId)
        action.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        // searchText holds the bound page scan id, which is empty when no scan is bound.
        action.put("scanID", currentData.searchText)
        action.put("click_name", clickName)
        digVModel.dig(DigRequest("onBindCloseupListButtonClick", action.toString(), "onBindCloseupListButtonClick"))
    }

    private fun trackCloseupListButtonClick() {
        val action = JSONObject()
        action.put("project_id", projectDataModel.projectId)
        action.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        digVModel.dig(DigRequest("onCloseupListButtonClick", action.toString(), "onCloseupListButtonClick"))
    }

    private fun trackDetailClick(picId: String, clickName: Int) {
        val action = JSONObject()
        action.put("project_id", projectDataModel.projectId)
        action.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        action.put("pic_id", picId)
        action.put("click_name", clickName)
        digVModel.dig(DigRequest("onCloseupDetailButtonClick", action.toString(), "onCloseupDetailButtonClick"))
    }

    /**
     * pageType is the current page constant, so reports can tell which list started the download.
     */
    private fun trackDownloadCheckCloudFile(picCount: Int, pageType: Int) {
        val action = JSONObject()
        action.put("project_id", projectDataModel.projectId)
        action.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        action.put("pic_cnt", picCount)
        action.put("page_type", pageType)
        digVModel.dig(DigRequest("onDownloadCheckCloudFile", action.toString(), "onDownloadCheckCloudFile"))
    }

    /**
     * status is 1 on success and 0 on failure, as passed by the download callback.
     */
    private fun trackDownloadCheckCloudFileResult(picId: String, status: Int, pageType: Int) {
        val action = JSONObject()
        action.put("project_id", projectDataModel.projectId)
        action.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        action.put("pic_id", picId)
        action.put("status", status)
        action.put("page_type", pageType)
        digVModel.dig(
            DigRequest("onDownloadCheckCloudFileResult", action.toString(), "onDownloadCheckCloudFileResult")
        )
    }

    private fun trackShowCheckCloudFile(picCount: Int, pageType: Int) {
        val action = JSONObject()
        action.put("project_id", projectDataModel.projectId)
        action.put("offline_id", projectDataModel.projectModel.projectOfflineId)
        action.put("pic_cnt", picCount)
        action.put("page_type", pageType)
        digVModel.dig(DigRequest("onShowCheckCloudFile", action.toString(), "onShowCheckCloudFile"))
    }

    /**
     * updateDataList replaces the list reference and then publishes it. Callers that change item
     * status in place still pass the list through here so that the view refreshes.
     */
    private fun updateDataList(list: List<CloseupListDataModel>) {
        currentData.dataList = list
        currentData.update()
    }

    override fun handleIntent(intent: CloseupListViewIntent) {
        when (intent) {
            is CloseupListViewIntent.ChangeState -> {
                when (intent.state) {
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_CHOOSE -> {
                        // On the choose page, a missing scan or a full scan returns before the
                        // page changes, so the page stays where it was.
                        val scan = projectDataModel.findScanById(currentData.searchText) ?: return
                        if (!Material.hasCloseupSpace(scan.scanId, projectDataModel.projectModel)) return
                        currentState.page = intent.state
                        // The list is unfiltered, and undownloaded entries are hidden, so every
                        // downloaded closeup in the project can be offered for choosing.
                        updateDataList(buildCloseupList())
                    }
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN -> {
                        currentState.page = intent.state
                        // The list itself is unfiltered, but the cloud check below is scoped to
                        // searchText, where an empty value means all scans.
                        updateDataList(buildCloseupList())
                        //展示需要校准的照片
                        val checkNames = findUndownloadedCloseups(currentData.searchText)
                        // The check event is posted even when the name list is empty; only the
                        // tracking record is skipped then.
                        postEvent(CloseupListViewEvent.CheckCloudFileEvent(currentData.searchText, checkNames))
                        if (checkNames.isNotEmpty()) {//埋点
                            trackShowCheckCloudFile(checkNames.size, intent.state)
                        }
                    }
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN -> {
                        currentState.page = intent.state
                        // The positional argument is filterScanId, so only closeups bound to the
                        // page scan remain.
                        updateDataList(buildCloseupList(currentData.searchText))
                        //展示需要校准的照片
                        val checkNames =
                            findUndownloadedCloseups(currentData.searchText)
                        postEvent(CloseupListViewEvent.CheckCloudFileEvent(currentData.searchText, checkNames))
                        if (checkNames.isNotEmpty()) {//埋点
                            trackShowCheckCloudFile(checkNames.size, intent.state)
                        }
                    }
                    CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL -> {
                        currentState.page = intent.state
                        // The detail list shows only entries whose name equals labelText, and it
                        // is empty if that file is not on disk.
                        updateDataList(
                            buildCloseupList(
                                filterName = intent.labelText
                            )
                        )
                    }
                }
            }
            is CloseupListViewIntent.HasCloseItemChoose -> {
                postEvent(CloseupListViewEvent.HasCloseItemChooseEvent(intent.hasChoose))
            }
            is CloseupListViewIntent.BindPageScanId -> {
                // The id stored here is read as a scan id by the choose, current-scan, link,
                // delete and shoot branches.
                currentData.searchText = intent.scanId
            }
            is CloseupListViewIntent.HideChange -> {
                // In detail view the shown item's name is reused to rebuild the list. An empty
                // list returns, and the current-scan check below is then skipped too.
                if (currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_DETAIL) {
                    val data = currentData.dataList.firstOrNull() ?: return
                    updateDataList(buildCloseupList(filterName = data.name))
                }
                // This refresh repeats the current-scan branch of ChangeState, but passes page
                // type 2 as a literal.
                if (currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN) {
                    updateDataList(buildCloseupList(currentData.searchText))
                    //展示需要校准的照片
                    val checkNames =
                        findUndownloadedCloseups(currentData.searchText)
                    postEvent(CloseupListViewEvent.CheckCloudFileEvent(currentData.searchText, checkNames))
                    if (checkNames.isNotEmpty()) {//埋点
                        trackShowCheckCloudFile(checkNames.size, 2)
                    }
                }
            }
            is CloseupListViewIntent.ClickDetailIntent -> {
                // The view receives the file's name, modification time, size and extension, not
                // the File itself.
                postEvent(
                    CloseupListViewEvent.ClickDetailEvent(
                        intent.file.name,
                        intent.file.lastModified(),
                        intent.file.length(),
                        intent.file.extension
                    )
                )
                // click_name 1 marks opening a detail; 2 and 3 are used for delete and relink
                // below.
                trackDetailClick(intent.file.name, 1)
            }
            is CloseupListViewIntent.DownLoadCloudFile -> {
                // A first attempt rebuilds the list for the scan with pending entries kept. A
                // retry keeps the shown list and marks the requested names as DOWNLOADING again.
                val newList = if (!intent.isRetry) {
                    buildCloseupList(filterScanId = intent.scanId, hideUndownloaded = false)
                } else {
                    // toMutableList copies only the list, so the status changes below apply to the
                    // same item objects that are shown now.
                    val list = currentData.dataList.toMutableList()
                    list.forEach {
                        if (intent.nameList.contains(it.name)) {
                            it.downloadStatus =
                                CloseupListDataModel.DownloadStatus.DOWNLOADING.value
                        }
                    }
                    list
                }
                updateDataList(newList)
                trackDownloadCheckCloudFile(intent.nameList.size, currentState.page)
                // Without a selectedScanId the list is still updated and the download is tracked,
                // but no download starts.
                val selectedScanId = currentData.selectedScanId ?: return
                projectDataModel.downloadCloseupFiles(selectedScanId, intent.nameList) { isSuccess, closeupFiles ->
                    newList.filter {
                        closeupFiles.contains(it.name)
                    }.forEach {
                        // If selectedScanId becomes null during the callback, the lambda exits
                        // before the final list update.
                        val scanId = currentData.selectedScanId ?: return@downloadCloseupFiles
                        // selectedScanId is set to projectId2 in onViewModelAvailable, so this
                        // path matches the cache path that the list builders check.
                        val file = File(
                            Material.getSourcePath(
                                scanId,
                                it.name
                            )
                        )
                        if (isSuccess) {
                            it.downloadStatus =
                                CloseupListDataModel.DownloadStatus.DOWNLOAD_SUCCESS.value
                            it.filePath = file.absolutePath
                            trackDownloadCheckCloudFileResult(it.name, 1, currentState.page)
                        } else {
                            it.downloadStatus =
                                CloseupListDataModel.DownloadStatus.DOWNLOAD_FAILED.value
                            // A failed download deletes whatever was written at the target path,
                            // so a later existence check does not count it as downloaded.
                            file.delete()
                            trackDownloadCheckCloudFileResult(it.name, 0, currentState.page)
                            if (intent.isRetry) {
                                // The network toast appears only on retries; a failure on the
                                // first attempt only shows the FAILED status.
                                ToastUtil.showShortMessage(getString2(R.string.rs_text_closeup_check_network))
                            }
                        }
                    }
                    updateDataList(newList)
                }
            }
            is CloseupListViewIntent.LinkCloseup -> {
                // Linking needs the page scan and room for the whole batch. If either check fails,
                // nothing is bound and no toast is shown.
                val scan = projectDataModel.findScanById(currentData.searchText) ?: return
                if (!Material.canAddCloseup(
                        scan.scanId,
                        intent.nameList.size,
                        projectDataModel.projectModel
                    )
                ) return
                ToastUtil.showShortMessage(getString2(R.string.rs_text_closeup_added))
                intent.nameList.forEach {
                    // A closeup already known for this resource is bound again as is. Otherwise a
                    // new image closeup is created with the current time and the EXIF rotation
                    // read from its cache file.
                    val closeup = projectDataModel.findCloseupByResource(it)
                    if (closeup == null) {
                        val cachePath =
                            Material.getSourcePath(projectDataModel.projectId2, it)
                        projectDataModel.bindCloseupToPoint(
                            scan,
                            CloseupModel(
                                MediaType.IMAGE.type,
                                null,
                                null,
                                System.currentTimeMillis(),
                                FileUtils.getExifRotation(cachePath),
                                it,
                                null,
                                FromType.PHONE.from,
                                null
                            )
                        )
                    } else {
                        projectDataModel.bindCloseupToPoint(scan, closeup)
                    }

                    // The render display type is refreshed after each binding, not once per batch.
                    renderViewModel.setDisplayType(
                        projectDataModel.deviceType,
                        projectDataModel.projectModel
                    )
                }
                // Re-entering ChangeState rebuilds the list so that it shows the new bindings.
                handleIntent(CloseupListViewIntent.ChangeState(2))
            }
            is CloseupListViewIntent.DeleteCloseupIntent -> {
                // The dialog is not dismissed by a touch outside it. The negative action carries
                // the confirm label and does the deletion; the positive action only gets the
                // cancel label.
                showCommonDialog {
                    title = getString2(R.string.rs_text_closeup_delete_title)
                    message = getString2(R.string.rs_text_closeup_delete_content)
                    touchOutside = false
                    positiveAction = {
                        it.text = getString2(R.string.rs_text_cancel)
                    }
                    negativeAction = {
                        it.text = getString2(R.string.rs_text_confirm)
                        it.onClick = {
                            projectDataModel.removeLocalCloseupAndUnbind(intent.scanId, intent.name)
                            renderViewModel.setDisplayType(
                                projectDataModel.deviceType,
                                projectDataModel.projectModel
                            )
                            val file = File(intent.filePath)
                            if (file.exists()) {
                                // The delete record is tracked only when the local file existed.
                                trackDetailClick(intent.name, 2)
                                file.delete()
                            }
                            if (currentData.searchText.isEmpty()) {
                                // With no bound scan, the flow returns to the page state numbered
                                // 1; otherwise to state 2, rebuilding that list.
                                handleIntent(CloseupListViewIntent.ChangeState(1))
                            } else {
                                handleIntent(CloseupListViewIntent.ChangeState(2))
                            }
                            ToastUtil.showDialogToast(getString2(R.string.rs_text_closeup_delete_toast))
                        }
                    }
                }
            }
            is CloseupListViewIntent.ClickButtonIntent -> {
                // On the all-scan page the list-button event is sent without a click name; other
                // pages send the given click name.
                if (currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN){
                    trackCloseupListButtonClick()
                }else{
                    trackClickButton(intent.clickName)
                }
            }
            is CloseupListViewIntent.ChangeLinkScanIdIntent -> {
                // With no scans in the project, the shoot page is closed and the relink is
                // skipped.
                if (projectDataModel.scanModels2.isEmpty()) {
                    ToastUtil.showShortMessage(getString2(R.string.rs_text_closeup_no_sacn_bind))
                    postEvent(CloseupListViewEvent.RemoveShootPage)
                    return
                }
                // When a scan is bound, the list is refreshed before the link change is announced.
                if (currentData.searchText.isNotEmpty()) {
                    handleIntent(CloseupListViewIntent.ChangeState(2))
                }
                // The closeup's position comes from the scan it belongs to. If no scan is found,
                // the position is null, and an existing closeup's position is overwritten with
                // null.
                val scan = projectDataModel.findCloseupScan(intent.file.name)
                val closeup = projectDataModel.findCloseupByResource(intent.file.name)
                if (closeup == null) {
                    projectDataModel.notifyCloseupLinkChanged(
                        CloseupModel(
                            MediaType.IMAGE.type,
                            null,
                            scan?.getFloat3(),
                            intent.file.lastModified(),
                            FileUtils.getExifRotation(intent.file.absolutePath),
                            intent.file.name,
                            null,
                            FromType.PHONE.from,
                            null
                        )
                    )
                } else {
                    closeup.position = scan?.getFloat3()
                    projectDataModel.notifyCloseupLinkChanged(closeup)
                }

                trackDetailClick(intent.file.name, 3)
            }
            is CloseupListViewIntent.ShootCloseup -> {
                // On the two list pages a new shot first needs the project to allow another item
                // of its device type.
                if ((currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN || currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN) && !Material.canAddProjectOfType(projectDataModel.projectId2, projectDataModel.projectModel.deviceType))return
                if (currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN) {
                    // On the current-scan page the bound scan must also have closeup space left;
                    // otherwise no shoot page opens.
                    if (!Material.hasCloseupSpace(
                            currentData.searchText,
                            projectDataModel.projectModel
                        )
                    )
                        return
                }
                // Every page other than all-scan, including detail and choose, opens the shoot
                // page with FromPage.POINT.
                val fromPage =
                    if (currentState.page == CloseupListPageConfig.CLOSEUP_LIST_PAGE_ALL_SCAN) FromPage.LIST else FromPage.POINT
                postEvent(CloseupListViewEvent.ShowShootPage(fromPage))
            }
        }
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // The download flow reads selectedScanId as its target folder id.
        currentData.selectedScanId = projectDataModel.projectId2

        // Shots started from SHOOT or LIST are ignored here, so only other origins such as POINT
        // are bound by this observer.
        projectDataModel.closeupShootFinishLive.observe {
            it ?: return@observe
            if (it.fromPage == FromPage.SHOOT) return@observe
            if (it.fromPage == FromPage.LIST) return@observe
            //仅在点位特写列表页处理拍摄结果
            if (currentState.page != CloseupListPageConfig.CLOSEUP_LIST_PAGE_CURRENT_SCAN) return@observe
            val scan =
                projectDataModel.findScanById(currentData.searchText) ?: return@observe
            //数量达上限时丢弃本次拍摄
            if (!Material.hasCloseupSpace(
                    currentData.searchText,
                    projectDataModel.projectModel
                )
            ) {
                // When the bound scan is full, the shot is discarded and not bound.
                projectDataModel.discardCloseupShoot(true)
                return@observe
            }
            // After binding, rendering is refreshed, the list is rebuilt for the bound scan, and
            // the renderer is told the closeups changed.
            projectDataModel.bindCloseupToPoint(scan, it.closeupModel)
            renderViewModel.setDisplayType(
                projectDataModel.deviceType,
                projectDataModel.projectModel
            )
            ToastUtil.showShortMessage(getString2(R.string.rs_text_closeup_added))
            updateDataList(buildCloseupList(currentData.searchText))
            renderViewModel.notifyCloseupChanged()
        }
    }

}
