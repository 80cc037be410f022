/*
 * Shows how much storage the connected device uses and lets the user clear scan data from it. Each
 * time the screen resumes, it asks PoincareDeviceVModel for the storage info, parses the JSON into
 * DeviceStorageInfoModel and fills two areas: a header with used and remaining space and a
 * coloured progress bar, and three categories (uploaded, uploading, other) with their sizes and
 * buttons. The one-tap clear dialog works only on uploaded scans. deleteDeletingListScans fills
 * deletingList through a caller-supplied lambda and sends one remove request per scan. Each reply
 * shrinks deletingList and calls checkDeletingFinish, which refreshes the UI and shows a toast
 * once the list is empty. The manage buttons pass a category's list as JSON to
 * DeviceStorageScanListActivity.
 */
package com.lansaren.dimensionplus.mine.storage.deviceStorage

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.setViewInvisible
import com.lansaren.android.showView
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.FileSizeUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.calroto.android.commonutils.SafeClickListener

class DeviceStorageManagerActivity : BaseRsActivity() {
    /**
     * Category totals shown through FileSizeUtils.formatSize. uploadedSize also drops locally as
     * scans are deleted, while the other two change only on the next fetch.
     */
    private var uploadedSize = 0L
    private var uploadingSize = 0L
    private var otherSize = 0L

    /**
     * State of one bulk delete run. It is set up in deleteDeletingListScans, and
     * checkDeletingFinish resets it inside its posted block once the run is done.
     */
    private var loadingDialog: CommonLoadingDialog? = null
    private var isDeleting = false
    private var deleteException: RsException? = null
    private var deletedSize = 0L

    // The view model is built through its ModuleScope constructor, then bound to this activity's store and common view model
    private val poincareModel: PoincareDeviceVModel by ViewModelLazy(
        PoincareDeviceVModel::class,
        { viewModelStore },
        {
            // The factory uses reflection, so the model class needs a public constructor taking
            // ModuleScope and public bindStore and bindCommonViewModel methods. Only
            // InstantiationException and IllegalAccessException are wrapped here; any other
            // reflection error propagates unchanged.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@DeviceStorageManagerActivity.getActivityModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@DeviceStorageManagerActivity.viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, this@DeviceStorageManagerActivity.commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )
    /**
     * Kept mutable because successful deletes remove entries from it. The other two lists are only
     * replaced as a whole when storage info is fetched.
     */
    private var uploadedList = mutableListOf<DeviceStorageScanModel>()
    private var uploadingList = listOf<DeviceStorageScanModel>()
    private var otherList = listOf<DeviceStorageScanModel>()

    // 删除中的扫描数据列表
    private val deletingList = mutableListOf<DeviceStorageScanModel>()
    /**
     * Every delete reply calls this method, but only the call that finds deletingList empty
     * refreshes the categories and ends the run.
     */
    private fun checkDeletingFinish() {
        if (deletingList.isEmpty()) {
            reloadScanListUI()
            postWrapped {
                loadingDialog?.dismiss2()
                loadingDialog = null
                // The error toast shows only if nothing was freed. With three scans where one
                // fails and two free 1 MB, the success toast reports 1 MB.
                if (deleteException != null && deletedSize == 0L) {
                    val toastString = "[${deleteException?.code}]${deleteException?.msg}"
                    ToastUtil.showShortMessage(toastString)
                } else {
                    val tempDeleteSize = deletedSize
                    val tempSizeString = FileSizeUtils.formatSize(tempDeleteSize)
                    val toastString =
                        getString(R.string.rs_text_storage_detail_delete_success, tempSizeString)
                    ToastUtil.showShortMessage(toastString)
                }
                isDeleting = false
                deleteException = null
                deletedSize = 0L
                // Clearing happens inside the posted block, together with the flag and error
                // reset, so the whole run ends in one UI-thread step.
                deletingList.clear()
            }
        }
    }

    /**
     * The caller's lambda chooses which scans go into deletingList. This method shows the loading
     * dialog, resets the run state and sends one remove request per chosen scan.
     */
    private fun deleteDeletingListScans(prepareDeletingList: () -> Unit) {
        // loading
        loadingDialog?.dismiss2()
        loadingDialog = CommonLoadingDialog(this)
        loadingDialog?.setDesc(getString(R.string.rs_text_device_storage_detail_deleting))
        loadingDialog?.show2()

        // isDeleting
        isDeleting = true
        deleteException = null
        deletedSize = 0L
        // The list is cleared before prepareDeletingList runs, so only the scans picked in this
        // call are sent.
        deletingList.clear()
        runLoggedSafely {
            prepareDeletingList()
            // With nothing selected, the run finishes at once; deleteException is null, so the
            // success toast shows a size of 0.
            if (deletingList.isEmpty()) {
                checkDeletingFinish()
                return@runLoggedSafely
            }
            deletingList.forEach { scanModel ->
                val scanId = scanModel.scanID ?: ""
                poincareModel.requestDeviceScanRemove(scanId) { response ->
                    if (response.exception != null) {
                        RsLog.logE("删除设备点位数据失败，exception=${response.exception}")
                        deleteException = response.exception
                    } else {
                        // A successful delete adds at least 1 to deletedSize. For example, a scan
                        // whose bSize is null or 0 adds 1, so a run that only removed empty scans
                        // still counts as a success rather than an error.
                        deletedSize += if ((scanModel.bSize ?: 0) > 0) scanModel.bSize
                            ?: 0 else 1L
                        // Removing the scan and its size here lets reloadScanListUI show the lower
                        // total and disable the buttons once nothing is left.
                        uploadedList.remove(scanModel)
                        uploadedSize -= scanModel.bSize ?: 0
                    }
                    // The removal is synchronized on deletingList itself, so replies from
                    // different threads do not change the list at the same time.
                    synchronized(deletingList) {
                        deletingList.remove(scanModel)
                    }
                    // This runs after both success and failure, so a failed scan still leaves the
                    // list and the run can finish.
                    checkDeletingFinish()
                }
            }
        }
    }

    /**
     * For each category, an empty list shows a size of 0 and disables and dims (alpha 0.3) its
     * buttons. A non-empty list shows the stored total and turns the buttons back on. Emptiness is
     * judged by the list, not by the size value.
     */
    private fun reloadScanListUI() {
        postWrapped {
            if (uploadedList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_uploaded_scan_storage).text =
                    FileSizeUtils.formatSize(0)
                findViewById<TextView>(R.id.tv_uploaded_scan_all_clear).isEnabled = false
                findViewById<TextView>(R.id.tv_uploaded_scan_all_clear).alpha = 0.3f
                findViewById<TextView>(R.id.tv_uploaded_scan_manage).isEnabled = false
                findViewById<TextView>(R.id.tv_uploaded_scan_manage).alpha = 0.3f
            } else {
                findViewById<TextView>(R.id.tv_uploaded_scan_storage).text =
                    FileSizeUtils.formatSize(uploadedSize)

                findViewById<TextView>(R.id.tv_uploaded_scan_all_clear).isEnabled = true
                findViewById<TextView>(R.id.tv_uploaded_scan_all_clear).alpha = 1f
                findViewById<TextView>(R.id.tv_uploaded_scan_manage).isEnabled = true
                findViewById<TextView>(R.id.tv_uploaded_scan_manage).alpha = 1f
            }


            if (uploadingList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_uploading_scan_storage).text =
                    FileSizeUtils.formatSize(0)
                findViewById<TextView>(R.id.tv_uploading_scan_manage).isEnabled = false
                findViewById<TextView>(R.id.tv_uploading_scan_manage).alpha = 0.3f
            } else {
                findViewById<TextView>(R.id.tv_uploading_scan_storage).text =
                    FileSizeUtils.formatSize(uploadingSize)
                findViewById<TextView>(R.id.tv_uploading_scan_manage).isEnabled = true
                findViewById<TextView>(R.id.tv_uploading_scan_manage).alpha = 1f
            }


            if (otherList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_other_scan_storage).text =
                    FileSizeUtils.formatSize(0)
                findViewById<TextView>(R.id.tv_other_scan_manager).isEnabled = false
                findViewById<TextView>(R.id.tv_other_scan_manager).alpha = 0.3f
            } else {
                findViewById<TextView>(R.id.tv_other_scan_storage).text =
                    FileSizeUtils.formatSize(otherSize)
                findViewById<TextView>(R.id.tv_other_scan_manager).isEnabled = true
                findViewById<TextView>(R.id.tv_other_scan_manager).alpha = 1f
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_device_storage_manager
    }

    /**
     * Sets up click handling only; data loads in onResume. The spinner stays visible and the
     * header hidden until a fetch succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<View>(com.calroto.android.R.id.iv_back).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                finish()
            }
        })
        // 清理一键清理按钮
        findViewById<View>(R.id.tv_uploaded_scan_all_clear).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                val dialog = DeviceCleanCacheDialog(this@DeviceStorageManagerActivity)
                // Each dialog option passes deleteDeletingListScans a different rule for picking
                // uploaded scans.
                dialog.setClearOneMonthCallback {
                    deleteDeletingListScans {
                        // 清理一个月前的数据
                        uploadedList.forEach { model ->
                            val timeStart = model.date?.start
                            if (timeStart != null) {
                                // date.start is compared in seconds. 30 days is 2,592,000 s, so a
                                // scan that started 31 days ago is picked. Scans without a start
                                // date are never picked by the time-based options.
                                val currentTime = System.currentTimeMillis() / 1000
                                if (currentTime - timeStart > 30 * 24 * 3600) {
                                    deletingList.add(model)
                                }
                            }
                        }
                    }
                }.setClearThreeMonthCallback {
                    deleteDeletingListScans {
                        // 清理三个月前的数据
                        uploadedList.forEach { model ->
                            val timeStart = model.date?.start
                            if (timeStart != null) {
                                val currentTime = System.currentTimeMillis() / 1000
                                // Same check with 90 days, which is 7,776,000 s.
                                if (currentTime - timeStart > 90 * 24 * 3600) {
                                    deletingList.add(model)
                                }
                            }
                        }
                    }
                }.setClearAllCallback {
                    deleteDeletingListScans {
                        // Unlike the time-based options, this picks every uploaded scan, including
                        // those without a date.
                        deletingList.addAll(uploadedList)
                    }
                }.show2()
            }
        })

        // 已上传清理按钮
        findViewById<View>(R.id.tv_uploaded_scan_manage).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                // The list screen receives the category as ClearType.value under CLEAR_TYPE and
                // the scans as a JSON string under SCAN_LIST.
                val intent =
                    Intent(this@DeviceStorageManagerActivity, DeviceStorageScanListActivity::class.java)
                intent.putExtra("CLEAR_TYPE", ClearType.UPLOADED.value)
                intent.putExtra("SCAN_LIST", JsonUtil.toJson(uploadedList))
                startActivity(intent)
            }
        })
        // 待上传清理按钮
        findViewById<View>(R.id.tv_uploading_scan_manage).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent =
                    Intent(this@DeviceStorageManagerActivity, DeviceStorageScanListActivity::class.java)
                intent.putExtra("CLEAR_TYPE", ClearType.UPLOADING.value)
                intent.putExtra("SCAN_LIST", JsonUtil.toJson(uploadingList))
                startActivity(intent)
            }
        })

        // 其他清理按钮
        findViewById<View>(R.id.tv_other_scan_manager).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent =
                    Intent(this@DeviceStorageManagerActivity, DeviceStorageScanListActivity::class.java)
                intent.putExtra("CLEAR_TYPE", ClearType.OTHER.value)
                intent.putExtra("SCAN_LIST", JsonUtil.toJson(otherList))
                startActivity(intent)
            }
        })

        showView(findViewById(R.id.pb_total_storage))
        setViewInvisible(findViewById(R.id.cl_device_storage_manager_header))
    }

    /**
     * Storage info is fetched again on every resume, so coming back from the list screen shows
     * fresh data.
     */
    override fun onResume() {
        super.onResume()
        poincareModel.fetchDeviceStorageInfo { response ->
            if (response.exception != null) {
                RsLog.logE("fetchDeviceStorageInfo response exception = ${response.exception}")
                val toastString = "[${response.exception?.code}]${response.exception?.msg}"
                ToastUtil.showShortMessage(toastString)
                return@fetchDeviceStorageInfo
            }

            // A reply with no error but blank data is logged and shown as a toast, and the screen
            // keeps its previous state.
            if (response.data.isNullOrBlank()) {
                RsLog.logE("fetchDeviceStorageInfo response json is blank = ${response.data}")
                ToastUtil.showShortMessage("设备返回空信息")
                return@fetchDeviceStorageInfo
            }

            try {
                val model =
                    JsonUtil.fromJson(response.data, DeviceStorageInfoModel::class.java)
                // Missing fields fall back to zero, so a status of 0 gives the green state and a
                // progress of 0.0 gives an empty bar.
                val storageUsed = model.storageUsed ?: 0L
                val storageAvailable = model.storageAvailable ?: 0L
                val storageProgress = model.storageProgress ?: 0.0
                val storageStatus = model.storageStatus ?: 0

                postWrapped {
                    // header数据
                    findViewById<TextView>(R.id.tv_used_storage).text =
                        getString(R.string.rs_text_device_storage_manager_used_storage_prefix) + FileSizeUtils.formatSize(
                            storageUsed
                        )

                    val tempHeader = FileSizeUtils.formatSize(storageAvailable)

                    // The formatted text is split at its first space into number and unit; "12.5
                    // GB" becomes "12.5" and "GB". If there is no space, both views show the whole
                    // string, because the substring calls return the input when the delimiter is
                    // missing.
                    val tempHeaderNumber = tempHeader.substringBefore(" ")
                    val tempHeaderSuffix = tempHeader.substringAfter(" ")

                    findViewById<TextView>(R.id.tv_remained_storage).text = tempHeaderNumber
                    findViewById<TextView>(R.id.tv_remained_storage_surfix).text =
                        tempHeaderSuffix

                    val storageProgressBgWidth =
                        findViewById<ConstraintLayout>(R.id.cl_storage_progress).width

                    // If the bar's container has not been laid out yet, its width is 0. Returning
                    // here skips the colours and the bar, but the texts above are already set, and
                    // the category lists below still update because they run outside this block.
                    if (storageProgressBgWidth == 0) {
                        RsLog.logE("storageProgressBgWidth == 0, 需要等ui布局后再来一次")
                        return@postWrapped
                    }


                    // 容量状态
                    if (storageStatus == 2) {
                        findViewById<TextView>(R.id.tv_used_storage).setTextColor(
                            getColor(
                                R.color.sys_color_feed_error_red_6_highest_light
                            )
                        )
                        findViewById<View>(R.id.v_storage_progress).setBackgroundResource(
                            R.drawable.bg_storage_progress_red
                        )
                    } else if (storageStatus == 1) {
                        findViewById<TextView>(R.id.tv_used_storage).setTextColor(
                            getColor(
                                R.color.sys_color_feed_warning_orange_6_highest_light
                            )
                        )
                        findViewById<View>(R.id.v_storage_progress).setBackgroundResource(
                            R.drawable.bg_storage_progress_orange
                        )
                    } else {
                        findViewById<TextView>(R.id.tv_used_storage).setTextColor(
                            getColor(
                                R.color.sys_color_feed_success_green_6_highest_light
                            )
                        )
                        findViewById<View>(R.id.v_storage_progress).setBackgroundResource(
                            R.drawable.bg_storage_progress_green
                        )
                    }

                    // v_storage_progress的width
                    val targetWidth = (storageProgressBgWidth * storageProgress).toInt()
                    val lp = findViewById<View>(R.id.v_storage_progress).layoutParams
                    lp.width = targetWidth
                    findViewById<View>(R.id.v_storage_progress).layoutParams = lp
                }

                // The lists and sizes are set on the callback's thread, and reloadScanListUI then
                // posts the view updates.
                uploadedList =
                    model.uploadedDataList?.toMutableList() ?: mutableListOf()
                uploadedSize = model.uploadedDataSize ?: 0
                uploadingList = model.uploadingDataList ?: listOf()
                uploadingSize = model.uploadingDataSize ?: 0
                otherList = model.otherDataList ?: listOf()
                otherSize = model.otherDataSize ?: 0
                reloadScanListUI()

                // The header replaces the spinner only after parsing succeeds; if an exception is
                // caught below, the spinner stays.
                setViewInvisible(findViewById(R.id.pb_total_storage))
                showView(findViewById(R.id.cl_device_storage_manager_header))

            } catch (e: Exception) {
                RsLog.logE("fetchDeviceStorageInfo exception = ${e.message}")
                ToastUtil.showShortMessage(e.message)
            }
        }
    }

    /**
     * value is the integer sent as CLEAR_TYPE to DeviceStorageScanListActivity.
     */
    enum class ClearType(val value: Int) {
        // 已上传清理
        UPLOADED(0),

        // 数据待上传
        UPLOADING(1),

        // 其他文件
        OTHER(2)
    }

}
