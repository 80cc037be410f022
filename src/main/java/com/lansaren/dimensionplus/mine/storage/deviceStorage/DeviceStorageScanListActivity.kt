/*
 * Lists device scans passed in through the intent as JSON and lets the user select some of them
 * and remove them from the device. onCreate parses the list, picks the title, wires the select-all
 * and remove buttons and the adapter, then calls prepareListData. prepareListData fills in preview
 * paths and project names and posts the first refresh. Selection lives on each model's isSelected
 * flag, and updateBottomBar derives every button state from displayList. Deletion sends one remove
 * request per selected scan and refreshes once, when the last response empties selectedList; the
 * deleting flag blocks clicks until then.
 */
package com.lansaren.dimensionplus.mine.storage.deviceStorage

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.net.ProjectSearchServer
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.ProjectManageVModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import kotlinx.android.synthetic.main.activity_device_storage_scan_list.*
import java.io.File

/**
 * onDetailClick from the card delegate is left empty, so only row taps, which toggle selection,
 * react.
 */
class DeviceStorageScanListActivity : BaseRsActivity(), DeviceStorageScanListCard.Delegate {

    private var adapter: RsAdapter? = null

    /**
     * Chooses only the title: 0 uploaded, 1 uploading, any other value the "other" title.
     */
    private var clearType = 0
    private var loadingDialog: CommonLoadingDialog? = null
    private var deleteDialog: CommonLoadingDialog? = null


    private val projectManageVModel: ProjectManageVModel by viewModels()
    private val poincareVModel: PoincareDeviceVModel by rsViewModels()

    /**
     * Every scan from the intent; each successful remove drops its model from this list.
     */
    private var scanList = mutableListOf<DeviceStorageScanModel>()
    /**
     * Stays empty until the first refreshList, which makes it the same list object as scanList,
     * not a copy.
     */
    private var displayList = listOf<DeviceStorageScanModel>()
    /**
     * Scans whose remove request has not yet answered; empty means the delete run is over.
     */
    private val selectedList = mutableListOf<DeviceStorageScanModel>()

    /**
     * While true, selection and delete clicks are ignored.
     */
    private var deleting = false
    private var deleteError: RsException? = null
    private var deletedSize: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        projectManageVModel.setService(object : ServerFactory() {
            override fun createServer(): IServer {
                return ProjectSearchServer()
            }
        })
        // A missing extra gives 0, the uploaded title.
        clearType = intent.getIntExtra("CLEAR_TYPE", 0)
        val json = intent.getStringExtra("SCAN_LIST")
        scanList = JsonUtil.listFromJson(json, DeviceStorageScanModel::class.java).toMutableList()
        loadingDialog = CommonLoadingDialog(this)

        if (clearType == 0) {
            tv_title.text = getString(R.string.rs_text_device_storage_uploaded_scan)
        } else if (clearType == 1) {
            tv_title.text = getString(R.string.rs_text_device_storage_uploading_scan)
        } else {
            tv_title.text = getString(R.string.rs_text_device_storage_other_scan)
        }


        iv_back.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                onBackPressed()
            }
        })

        tv_select_all.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (deleting) {
                    return
                }

                // Partial selection counts as not all, so the first tap selects every row and the
                // next clears them all.
                if (isAllSelected()) {
                    displayList.forEach {
                        it.isSelected = false
                    }
                } else {
                    displayList.forEach {
                        it.isSelected = true
                    }
                }

                updateBottomBar()
                adapter?.notifyDataSetChanged()
            }
        })

        tv_remove_selected.setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                if (deleting) {
                    return
                }

                if (isNoneSelected()) {
                    return
                }

                // The count of selected rows appears in the confirm dialog's title.
                val selectedCount = displayList.count {
                    it.isSelected
                }

                ConfirmDialog(this@DeviceStorageScanListActivity).build()
                    .setTitle(getString(R.string.rs_text_device_storage_clear_confirm_title, selectedCount))
                    .setMessage(getString(R.string.rs_text_device_storage_detail_delete_confirm_desc))
                    .setLeftButton(getString(R.string.rs_cancel), null)
                    .setRightButton(
                        getString(R.string.confirm),
                        View.OnClickListener {
                            // A fresh dialog for each run; checkDeletingFinish dismisses it and
                            // sets it back to null.
                            deleteDialog = CommonLoadingDialog(this@DeviceStorageScanListActivity)
                            deleteDialog?.setDesc(getString(R.string.rs_text_device_storage_detail_deleting))
                            deleteDialog?.show2()

                            deleteSelectedScans()
                        }).show()
            }
        })


        adapter = RsAdapter(lv_project_list, ::createHolder)
        adapter?.setItemClickedListener(::onItemClick)
        lv_project_list.adapter = adapter
        lv_project_list.layoutManager = LinearLayoutManager(this)

        prepareListData()
    }

    private fun prepareListData() {
        loadingDialog?.show2()
        // The view model is made here, on the main thread: made on the worker below, it would join the module
        // scope's lifecycles while the activity's resume walks them.
        val poincareVModel = poincareVModel
        runLoggedSafely {
            // Previews are cached by scan ID under the app's external cache directory, so later
            // visits reuse them.
            val previewCacheDir = File(RsBase.application.externalCacheDir, "ScanCloudPreviews")
            previewCacheDir.mkdir()

            val scanID2ProjectName: MutableMap<String, String> = mutableMapOf()
            scanList.forEach {
                // Scans without an ID get no preview path and are left out of the name map.
                val id = it.scanID ?: return@forEach

                // Seeding every ID means the later local project pass fills in only scans from
                // this list. The meta project name is the fallback.
                scanID2ProjectName[id] = ""
                val projectName = it.meta?.projectName
                if (!projectName.isNullOrBlank()) {
                    scanID2ProjectName[id] = projectName
                }

                // get preview image
                val previewFile = File(previewCacheDir, "${id}.jpg")
                it.scanCloudPreviewFilePath = previewFile.absolutePath
                // A cached file is reused as is and nothing is downloaded.
                if (previewFile.exists()) {
                    return@forEach
                }


                poincareVModel.downloadScanCloudPreview(
                    scanId = id,
                    scanCloudPreviewSavePath = previewFile.absolutePath,
                ) { response ->
                    if (response.exception != null) {
                        RsLog.logDefault("downloadScanCloudPreview, exception=${response.exception}")
                        return@downloadScanCloudPreview
                    }

                    // The row is redrawn only if displayList already holds this model. Before the
                    // first refreshList, displayList is empty, indexOf gives -1 and nothing
                    // happens; the path set above is picked up when the list is shown.
                    postWrapped {
                        val pos = displayList.indexOf(it)
                        if (pos != -1) {
                            adapter?.replaceModel(pos, it)
                        }
                    }
                }
            }


            // A name from a local project overrides the meta name for any matching scan ID.
            val projectList = projectManageVModel.loadLocalProjects()
            projectList.forEach { project ->
                project.dynamicScanModels.forEach { scan ->
                    if (scanID2ProjectName.containsKey(scan.scanId)) {
                        scanID2ProjectName[scan.scanId] = project.projectName
                    }
                }
            }
            scanList.forEach {
                // A scan with no ID was never put in the map, so its lookup normally yields null
                // and it ends with an empty project name.
                val id = it.scanID ?: ""

                val projectName = scanID2ProjectName[id] ?: ""
                it.projectName = projectName
            }

            // Both the refresh and the bar update run through postWrapped, after names and preview
            // paths are set.
            postWrapped {
                refreshList()

                updateBottomBar()
            }
        }
    }

    private fun refreshList() {
        // From here on, removing from scanList also shrinks displayList.
        displayList = scanList

        adapter?.setModels(displayList)

        loadingDialog?.dismiss2()
    }

    private fun updateBottomBar() {
        // With nothing selected, the remove button is disabled and dimmed to 0.2 alpha. Otherwise
        // the tip shows the total selected size.
        if (isNoneSelected()) {
            tv_selected_item_size.text = getString(R.string.rs_text_device_storage_detail_clear_item_tip_0)
            tv_remove_selected.isEnabled = false
            tv_remove_selected.alpha = 0.2f
        } else {
            val selectedSize = calcSelectedSize()
            tv_selected_item_size.text =
                getString(R.string.rs_text_device_storage_detail_clear_item_tip, FileSizeUtils.formatSize(selectedSize))
            tv_remove_selected.isEnabled = true
            tv_remove_selected.alpha = 1f
        }

        if (isAllSelected()) {
            tv_select_all.text = getString(R.string.rs_text_deselect_all)
        } else {
            tv_select_all.text = getString(R.string.rs_text_select_all)
        }

        // An empty list shows the empty view and disables select-all, since there is nothing to
        // toggle.
        if (displayList.isEmpty()) {
            cl_empty.visibility = View.VISIBLE
            tv_select_all.isEnabled = false
            tv_select_all.alpha = 0.2f
        } else {
            cl_empty.visibility = View.INVISIBLE
            tv_select_all.isEnabled = true
            tv_select_all.alpha = 1f
        }
    }


    /**
     * An empty list counts as none selected, which keeps the remove button disabled.
     */
    private fun isNoneSelected(): Boolean {
        if (displayList.isEmpty()) {
            return true
        }

        displayList.forEach {
            if (it.isSelected) {
                return false
            }
        }

        return true
    }

    /**
     * An empty list is never all selected, so the button then reads "select all".
     */
    private fun isAllSelected(): Boolean {
        if (displayList.isEmpty()) {
            return false
        }

        displayList.forEach {
            if (!it.isSelected) {
                return false
            }
        }

        return true
    }

    /**
     * A null bSize adds 0. For example, selected sizes 100, null and 50 give 150.
     */
    private fun calcSelectedSize(): Long {
        if (displayList.isEmpty()) {
            return 0
        }

        var size: Long = 0

        displayList.forEach {
            if (it.isSelected) {
                size += (it.bSize ?: 0)
            }
        }

        return size
    }

    /**
     * Resets the counters from any earlier run before collecting the selected scans.
     */
    private fun deleteSelectedScans() {
        deleting = true
        deleteError = null
        deletedSize = 0
        selectedList.clear()

        runLoggedSafely {
            displayList.forEach {
                if (it.isSelected) {
                    selectedList.add(it)
                }
            }

            // With nothing to remove, the finish step runs at once, so the dialog closes and
            // deleting is reset.
            if (selectedList.isEmpty()) {
                checkDeletingFinish()
                return@runLoggedSafely
            }

            // Iterates over a snapshot, because the response callbacks remove entries from
            // selectedList while this loop may still be running.
            synchronized(selectedList) { selectedList.toList() }.forEach {
                val scanID = it.scanID ?: ""

                poincareVModel.requestDeviceScanRemove(scanID) { response ->
                    if (response.exception != null) {
                        RsLog.logFormatted("删除设备点位数据失败，exception=${response.exception}")
                        deleteError = response.exception
                    } else {
                        // For example, a 2048-byte scan and one with a null size add up to 2049.
                        val bSize = it.bSize
                        // Scans without a known size still count, so the success toast is shown
                        deletedSize += if (bSize != null && bSize > 0) {
                            bSize
                        } else {
                            1L
                        }

                        // This also drops the row from displayList, since both names hold the same
                        // list.
                        scanList.remove(it)
                    }

                    synchronized(selectedList) {
                        selectedList.remove(it)
                    }
                    // Every response checks for completion; the finish work runs only once
                    // selectedList is empty.
                    checkDeletingFinish()
                }
            }
        }
    }

    private fun checkDeletingFinish() {
        if (selectedList.isEmpty()) {
            postWrapped {
                deleteDialog?.dismiss2()
                deleteDialog = null

                refreshList()
                updateBottomBar()

                // The error toast shows only when nothing was removed. A partial failure still
                // shows the success toast, with the size that was removed.
                if (deleteError != null && deletedSize == 0L) {
                    ToastUtil.showShortMessage("[${deleteError?.code}]${deleteError?.msg}")
                } else {
                    val sizeText = FileSizeUtils.formatSize(deletedSize)
                    ToastUtil.showShortMessage(getString(R.string.rs_text_storage_detail_delete_success, sizeText))
                }

                // State is reset only after the UI update, so clicks stay blocked until the
                // refreshed list is shown.
                deleting = false
                deleteError = null
                deletedSize = 0
                selectedList.clear()
            }
        }
    }

    private fun createHolder(context: ViewGroup, viewType: Int): RsHolder<DeviceStorageScanModel> {
        return DeviceStorageScanListCard(context, this)
    }

    private fun onItemClick(index: Int, view: RsHolder<*>?) {
        if (deleting) {
            return
        }

        // The model is read from the adapter's own list at the tapped index. A row that is not a
        // scan model is not toggled, but the bar and row are still refreshed.
        val data = adapter?.models?.get(index) as? DeviceStorageScanModel
        if (data != null) {
            data.isSelected = !data.isSelected
        }

        updateBottomBar()

        adapter?.notifyItemChanged(index)
    }

    override fun onDetailClick(data: DeviceStorageScanModel) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_storage_scan_list
    }
}
