/*
 * Shows a transfer tip dialog while crypted tar data for a list of scans is downloaded from the
 * connected Galois device, and verifies tar files already on disk. The view model creates one
 * Session per showTransferTip call and replaces any earlier one. The Session checks that the
 * connected Wi-Fi matches the scans' device and then starts a download for each scan. It tracks
 * each scan's progress and outcome in a status map, which also feeds a background speed estimate.
 * When every download has ended, it switches the tip to a finishing state or to an error state.
 * The error tip's buttons retry the downloads, cancel them, focus broken scans or exit, depending
 * on the stage; a connection observer retries automatically when a Galois device reconnects while
 * an error is shown.
 */
package com.lansaren.android.module.galois.vm

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.lifecycle.Observer
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.capture.base.RSTransferTipManager
import com.lansaren.android.capture.base.RSTransferTipManager.ButtonConfig
import com.lansaren.android.capture.base.RSTransferTipManager.ErrorTipModel
import com.lansaren.android.capture.base.RSTransferTipManager.FinishingTipModel
import com.lansaren.android.capture.base.RSTransferTipManager.ProgressTipModel
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.galois.R
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.rsViewModels
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.FileUtils2
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.ellario.android.RenderControllerMethodChannelVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.helper.derived.DerivedManager
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.TarDownloadListener
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam
import org.json.JSONObject
import java.io.File

/**
 * Owns the current transfer Session, a connection observer that lives only as long as the shown
 * tip, and a listener that lives for the whole view model and refreshes the rendered scans
 * whenever any tar download ends.
 */
class TarTransferTipVModel(
    moduleScope: ModuleScope
) : RsViewModel(moduleScope) {

    companion object {
        internal const val TAG = "TarTransferTip"
    }

    /**
     * Chooses the tip's wording and what its buttons do: SHOOT and FINISH dismiss the tip on
     * cancel, while EXIT leaves through onExit; when the transfer completes, EXIT reports
     * onCancel, FINISH reports onFinish and SHOOT reports nothing.
     */
    enum class Stage { SHOOT, EXIT, FINISH }

    /**
     * One download attempt set for a fixed scan list; the stage is fixed at construction, and
     * start must be called before retryDownload, restartMissingDownloads or checkDeviceMatch,
     * because they all read scanList.
     */
    class Session(
        val stage: Stage,
        val projectDataModel: ProjectDataModel,
        val galoisDeviceModel: GaloisDeviceModel,
        private val sessionCallback: SessionCallback
    ) {
        /**
         * Exposes the callback object so the owning view model can tell by identity whether this
         * session is still the current one.
         */
        val callback: SessionCallback get() = sessionCallback
        /**
         * Set by start and reused by every retry, so a retry downloads the same scans as the first
         * attempt.
         */
        private var scanList = emptyList<ScanModel>()
        /**
         * Listener for the latest downloadTars call; it is replaced on each attempt and
         * unregistered before a new one is registered.
         */
        private var downloadListener: TarDownloadListener? = null

        /**
         * Hooks back to the owner; every member except onScanDownloaded and onTarsChecked has an
         * empty default body.
         */
        interface SessionCallback {
            fun onScanDownloaded(scanId: String)
            fun onExit() {}
            fun onCancel() {}
            fun onTarsChecked()
            fun onFocusScans(scans: List<String>) {}
            fun onDismiss() {}
            fun onFinish() {}
        }

        /**
         * Estimates the combined download speed once a second from progress deltas and pushes the
         * text into the tip through notifyUpdate.
         */
        class TarDownloadSpeedStrategy : RSTransferTipManager.SpeedStrategy() {

            /**
             * Tick length; computeSpeed divides by intervalMs / 1000 in whole seconds, so with
             * 1000 the byte total is used unchanged as bytes per second.
             */
            internal val intervalMs = 1000L
            /**
             * Progress per scan at the previous tick; a scan that is missing counts as 0, so its
             * first tick counts all of its progress so far.
             */
            private val lastDownloadedMap = LinkedHashMap<String, Int>()
            /**
             * Replaced by downloadTars with the live status map of the current attempt, so the
             * speed reads the same objects the listener updates.
             */
            var downloadStatusMap: MutableMap<String, DownLoadStatus> = LinkedHashMap()

            // Background handler that recomputes the speed once per interval
            internal val exeHandler: Handler by lazy {
                // The handler runs on the shared speed thread's looper, so computeSpeed runs off
                // the main thread and posts only the text update back through postWrapped.
                speedThread.run {
                    object : Handler(looper) {
                        /**
                         * Each handled message computes one sample and queues the next, so ticks
                         * repeat until stop or reset removes the pending message; the message code
                         * is not read.
                         */
                        override fun handleMessage(msg: Message) {
                            super.handleMessage(msg)
                            computeSpeed()
                            exeHandler.sendEmptyMessageDelayed(1000, intervalMs)
                        }
                    }
                }
            }

            companion object {
                // One background thread shared by every strategy instance
                private val speedThread: HandlerThread by lazy {
                    // Started once on first use and never quit, so every strategy instance posts
                    // to this one thread.
                    HandlerThread("tarTransferSpeedStrategy").apply { start() }
                }
            }

            override fun start() {
                RsLog.logDefault("$TAG speedStrategy start ")
                // Shows the label with an empty speed at once, before the first sample arrives one
                // interval later.
                notifyUpdate(RsBase.application.getString(R.string.rs_text_tip_close_device_and_speed, ""))
                exeHandler.sendEmptyMessageDelayed(1000, intervalMs)
            }

            override fun stop() {
                RsLog.logDefault("$TAG speedStrategy stop ")
                // Removing every pending message ends the self-rescheduling loop in handleMessage.
                exeHandler.removeCallbacksAndMessages(null)
            }

            /**
             * Sums, over all scans, the bytes that correspond to the percent gained since the last
             * tick. For example, a scan with bytes 200,000,000 that moves from 30 to 35 percent
             * adds 5 / 100 × 200,000,000 = 10,000,000 bytes, shown as that size per second.
             */
            fun computeSpeed() {
                var totalDownloadSize = 0L
                downloadStatusMap.values.forEach {
                    // Uses the progress stored at the previous tick for this scan; a new scan
                    // starts from zero.
                    val lastDownloaded = lastDownloadedMap[it.scanId] ?: 0
                    val p = it.progress - lastDownloaded

                    // bytes downloaded since the last tick, derived from the progress delta
                    val s = 1f * it.bytes * (p * 1f / 100)
                    // Truncates fractional bytes per scan before adding them to the total.
                    totalDownloadSize += (s.toLong())

                    // Stores this tick's progress as the baseline for the next tick.
                    lastDownloadedMap[it.scanId] = it.progress
                }

                // The total is divided by the interval in whole seconds.
                val speed = totalDownloadSize / (intervalMs / 1000)
                val speedShort = FileUtils2.formatSizeShort(speed)

                RsLog.logDefault("$TAG computeSpeed ${downloadStatusMap.size} totalDownloadSize = $totalDownloadSize speed = $speedShort")
                // Posts the label update through postWrapped because this code runs on the speed
                // thread.
                postWrapped {
                    notifyUpdate(RsBase.application.getString(R.string.rs_text_tip_close_device_and_speed, "$speedShort/s"))
                }
            }

            /**
             * Clears both maps and any pending tick, so a new attempt starts with fresh baselines
             * and no timer left over from the last one.
             */
            fun reset() {
                lastDownloadedMap.clear()
                downloadStatusMap.clear()
                exeHandler.removeCallbacksAndMessages(null)
            }
        }

        /**
         * Mutable outcome of one scan's download; error and finished are set by the listener
         * callbacks in downloadTars.
         */
        class DownLoadStatus(val scanId: String) {
            var progress: Int = 0
            var bytes: Long = 0
            var error: RsException? = null
            var finished = false

            /**
             * True once the download has either finished or failed; checkAllTasksDoneWithFailure
             * uses it to decide that nothing is still running.
             */
            fun isTerminal(): Boolean {
                return finished || error != null
            }

            fun isFinished(): Boolean {
                return finished
            }
        }

        /**
         * One strategy per session, handed to the tip manager through speedStrategy() and driven
         * directly by downloadTars.
         */
        private val speedStrategy: TarDownloadSpeedStrategy = TarDownloadSpeedStrategy()

        /**
         * Created lazily on first use and bound to this session's stage; every dialog text and
         * button action for the transfer is built here.
         */
        internal val tipManager: RSTransferTipManager by lazy { RSTransferTipManager(object : RSTransferTipManager.TransferTipDependency {
            // Called when the tip's transfer ends; it maps the stage to onCancel for EXIT,
            // onFinish for FINISH and no callback for SHOOT.
            override fun onFinished() {
                super.onFinished()
                when (stage) {
                    Stage.EXIT -> sessionCallback.onCancel()
                    Stage.FINISH -> sessionCallback.onFinish()
                    else -> {
                    }
                }
            }

            // The same success text is used for every stage.
            override fun finishingTip(): RSTransferTipManager.FinishingTipModel {
                return FinishingTipModel(RsBase.application.getString(R.string.rs_text_transfer_success))
            }

            // The single progress button always first stops listening and runs
            // restartMissingDownloads, which cancels the derived download for scans still lacking
            // a tar and then reports onTarsChecked; only the final step differs by stage.
            override fun progressTip(): RSTransferTipManager.ProgressTipModel {
                return when (stage) {
                    Stage.SHOOT -> {
                        ProgressTipModel(
                            RsBase.application.getString(R.string.rs_text_title_transfer_when_shoot),
                            ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_cancel_transfer)
                            ) {
                                // Unregistering first means late progress callbacks no longer
                                // reach this session's status map after the user cancels.
                                unregisterDownloadListener()
                                restartMissingDownloads()
                                tipManager.dismiss()
                            }
                        )
                    }

                    // In EXIT the button leaves through onExit instead of just dismissing the tip.
                    Stage.EXIT -> {
                        ProgressTipModel(
                            RsBase.application.getString(R.string.rs_text_title_transfer_ing),
                            ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_exit_directly)
                            ) {
                                unregisterDownloadListener()
                                restartMissingDownloads()
                                sessionCallback.onExit()
                            }
                        )
                    }

                    Stage.FINISH -> {
                        ProgressTipModel(
                            RsBase.application.getString(R.string.rs_text_title_transfer_ing),
                            ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_cancel_transfer)
                            ) {
                                unregisterDownloadListener()
                                restartMissingDownloads()
                                tipManager.dismiss()
                            }
                        )
                    }
                }
            }

            // Returns the session's own strategy, so the tip manager and downloadTars drive the
            // same instance.
            override fun speedStrategy(): RSTransferTipManager.SpeedStrategy {
                return speedStrategy
            }

            // Builds the error dialog from the stage and the exception type. A ScanBrokenException
            // lists the broken scan ids and offers to focus them; any other error offers retry
            // later, which cancels the missing downloads, or retry now. A DeviceNotMatchException
            // then overrides every field that the stage branch set.
            override fun errorTip(e: RsException): RSTransferTipManager.ErrorTipModel {
                // Joins the ids with commas, so ["a","b"] becomes "a,b".
                fun getBrokenDesc(brokenScans: List<String>): String {
                    return brokenScans.joinToString(",")
                }

                // Declared without initial values; the exhaustive when over Stage assigns all four
                // in every branch, which lets the compiler accept the return.
                var title: String
                var des: String
                var leftButton: ButtonConfig
                var rightButton: ButtonConfig
                var toast = ""
                var showTransferDv = false

                // Button order differs by stage: in SHOOT and FINISH, broken scans put cancel on
                // the left and focus on the right, while EXIT puts focus on the left and exit on
                // the right.
                when (stage) {
                    Stage.SHOOT -> {
                        // Only ScanBrokenException carries brokenScans, so the smart cast gives
                        // access to the ids.
                        if (e is ScanBrokenException) {
                            title = RsBase.application.getString(R.string.rs_text_title_scan_broken)
                            des = getBrokenDesc(e.brokenScans)
                            leftButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_cancel)
                            ) {
                                tipManager.dismiss()
                            }
                            rightButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_deal_directly)
                            ) {
                                sessionCallback.onFocusScans(e.brokenScans)
                                tipManager.dismiss()
                            }
                        } else {
                            // SHOOT uses a different title string from EXIT and FINISH for the
                            // generic failure.
                            title = RsBase.application.getString(R.string.rs_text_title_data_quary_failed)
                            des = RsBase.application.getString(R.string.rs_text_desc_transfer_retry_change_wifi_to_5g)
                            leftButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_retry_later)
                            ) {
                                // Retry later cancels the downloads whose tars are still absent
                                // and refocuses the view before closing the tip.
                                restartMissingDownloads()
                                tipManager.dismiss()
                            }
                            // retryDownload acts only while the tip is showing in ERROR state,
                            // which is the state that shows this dialog.
                            rightButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_rety)
                            ) {
                                retryDownload()
                            }
                        }
                    }

                    // In EXIT, each button that does not focus scans leaves the flow through
                    // onExit instead of just dismissing the tip.
                    Stage.EXIT -> {
                        if (e is ScanBrokenException) {
                            title = RsBase.application.getString(R.string.rs_text_title_scan_broken)
                            des = getBrokenDesc(e.brokenScans)
                            leftButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_deal_directly)
                            ) {
                                sessionCallback.onFocusScans(e.brokenScans)
                                tipManager.dismiss()
                            }
                            rightButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_exit)
                            ) {
                                // Cancels the missing downloads before exiting, so nothing keeps
                                // downloading after the user leaves.
                                restartMissingDownloads()
                                sessionCallback.onExit()
                            }
                        } else {
                            // EXIT and FINISH share the generic failure title and description.
                            title = RsBase.application.getString(R.string.rs_text_title_data_quary_fail)
                            des = RsBase.application.getString(R.string.rs_text_desc_transfer_retry_change_wifi_to_5g)
                            leftButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_retry_later)
                            ) {
                                restartMissingDownloads()
                                sessionCallback.onExit()
                            }
                            rightButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_rety)
                            ) {
                                retryDownload()
                            }
                        }
                    }

                    // FINISH uses the same layout as SHOOT apart from the generic title string.
                    Stage.FINISH -> {
                        if (e is ScanBrokenException) {
                            title = RsBase.application.getString(R.string.rs_text_title_scan_broken)
                            des = getBrokenDesc(e.brokenScans)
                            leftButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_cancel)
                            ) {
                                tipManager.dismiss()
                            }
                            rightButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_deal_directly)
                            ) {
                                sessionCallback.onFocusScans(e.brokenScans)
                                tipManager.dismiss()
                            }
                        } else {
                            title = RsBase.application.getString(R.string.rs_text_title_data_quary_fail)
                            des = RsBase.application.getString(R.string.rs_text_desc_transfer_retry_change_wifi_to_5g)
                            leftButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_retry_later)
                            ) {
                                restartMissingDownloads()
                                tipManager.dismiss()
                            }
                            rightButton = ButtonConfig(
                                RsBase.application.getString(R.string.rs_text_rety)
                            ) {
                                retryDownload()
                            }
                        }
                    }
                }
                // A device mismatch overrides the stage-specific text and buttons, sets a toast
                // and shows the transfer view. These buttons carry no actions; the retry after the
                // user reconnects comes from onDeviceConnected instead.
                if (e is DeviceNotMatchException) {
                    val wifiName = e.targetDeviceName
                    toast = RsBase.application.getString(R.string.rs_text_toast_connect_the_shoot_device)
                    title = RsBase.application.getString(R.string.rs_text_galois_tar_error_dialog_title)
                    // targetDeviceName is empty when start found no camera connection at all, so
                    // the dialog then falls back to a generic connect text; it may also hold
                    // several comma-joined names from dealFinishWithFail.
                    if (wifiName.isNotEmpty()) {
                        des = RsBase.application.getString(R.string.rs_text_connect_device_to, wifiName)
                    } else {
                        des = RsBase.application.getString(R.string.rs_text_connect_device_to2)
                    }
                    // The left button has an empty label and no action for this case.
                    leftButton = ButtonConfig("") {}
                    rightButton = ButtonConfig(
                        RsBase.application.getString(R.string.rs_text_connect_to_device)
                    ) {}
                    // Set only on the mismatch path; every other error leaves it false.
                    showTransferDv = true
                }

                // The toast is an empty string unless the mismatch branch set it.
                return ErrorTipModel(title, des, leftButton, rightButton, toast, showTransferDv)
            }

            // Forwards dismissal to the owner, which uses it to drop the connection observer if
            // this session is still current.
            override fun onDismiss() {
                super.onDismiss()
                sessionCallback.onDismiss()
            }
        }) }

        /**
         * Shows the tip before any checks so that errors have a dialog to appear in. It then tries
         * the checks in order: wrong device by Wi-Fi name, then any camera connection at all, and
         * only then starts the downloads.
         */
        fun start(context: Context, needDownloadTarScans: List<ScanModel>) {
            // Must be set before checkDeviceMatch, which filters this list.
            this.scanList = needDownloadTarScans
            tipManager.show(context)

            // A non-null result means no scan that still lacks a tar matches the connected Wi-Fi.
            val deviceNotMatchException = checkDeviceMatch()
            if (deviceNotMatchException != null) {
                tipManager.onError(deviceNotMatchException)
            } else {
                // When scans have no device name, or names match, the camera connection is still
                // checked; if it fails, the reported mismatch has an empty target name.
                val connectedToCamera = NetWorkUtil.isConnectedToCamera(context)
                if (!connectedToCamera) {
                    tipManager.onError(
                        DeviceNotMatchException(
                            "", NetWorkUtil.getConnectedWifiName(context) ?: ""
                        )
                    )
                } else {
                    // Passes the full list; downloadTars builds the status map from this list.
                    downloadTars(needDownloadTarScans)
                }
            }
        }

        /**
         * Stops listening before dismissing, so no callback updates the tip after it closes.
         */
        fun dismiss() {
            unregisterDownloadListener()
            tipManager.dismiss()
        }

        /**
         * Called by the owner's connection observer whenever a Galois device connects; it acts
         * only while this session's tip is showing an error.
         */
        fun onDeviceConnected() {
            // A connection that arrives during progress or after dismissal is ignored.
            if (tipManager.isShowing()) {
                // A still-wrong device shows only a toast and keeps the error dialog; a matching
                // one restarts all downloads.
                if (tipManager.state == RSTransferTipManager.State.ERROR) {
                    val deviceNotMatchException = checkDeviceMatch()
                    if (deviceNotMatchException != null) {
                        ToastUtil.showShortMessage(
                            RsBase.application.getString(R.string.rs_text_toast_connect_the_shoot_device)
                        )
                    } else {
                        retryDownload()
                    }
                }
            }
        }

        /**
         * Looks only at scans whose tar is missing and whose device name is non-empty, in list
         * order. It returns null if any of them matches the connected Wi-Fi name, and otherwise an
         * exception for the last one checked. For example, with pending scans on devices A and B
         * and Wi-Fi B, A sets an exception and B clears it and stops the search, giving null. With
         * Wi-Fi C the result names B. An empty filtered list gives null.
         */
        fun checkDeviceMatch(): DeviceNotMatchException? {
            var deviceNotMatchException: DeviceNotMatchException? = null
            val connectedWifiName = NetWorkUtil.getConnectedWifiName(RsBase.application)
            RsLog.logDefault("checkDeviceMatch connectedWifiName = $connectedWifiName ${scanList.map { it.deviceName }.joinToString(",")}")

            // Scans whose tar already exists on disk are skipped because they need no download.
            scanList.filter { !ProjectDataManager.isTarExist(projectDataModel.serverProjectId, projectDataModel.projectId, it.scanId, projectDataModel.deviceType) }
                    .filter { it.deviceName.isNotEmpty() }.firstOrNull {
                        // Overwritten for each scan visited, so a later match clears an earlier
                        // mismatch.
                        deviceNotMatchException = if (it.deviceName == connectedWifiName) {
                            null
                        } else {
                            DeviceNotMatchException(it.deviceName, connectedWifiName ?: "")
                        }
                        // Returning true on a match ends the search, leaving the variable at null.
                        return@firstOrNull it.deviceName == connectedWifiName
                    }

            // The firstOrNull result itself is discarded; only the variable it set is used.
            return deviceNotMatchException
        }

        /**
         * Retries only from a shown ERROR tip; any other state makes this a no-op, so repeated
         * reconnect events during progress cannot restart downloads.
         */
        fun retryDownload() {
            if (tipManager.isShowing()) {
                if (tipManager.state == RSTransferTipManager.State.ERROR) {
                    // Posted, so the switch back to progress and the new download start run after
                    // the current call returns.
                    postWrapped {
                        tipManager.showProgressState()
                        RsLog.logDefault("$TAG 重试下载")
                        // Re-downloads every scan in the session's list, not only the ones that
                        // failed.
                        downloadTars(scanList)
                    }
                }
            }
        }

        /**
         * Despite what the name suggests, this cancels the derived download for every scan whose
         * tar is still absent and then lets the owner recheck the tars and refocus; it is run by
         * every cancel, exit and retry-later action.
         */
        internal fun restartMissingDownloads() {
            // Existence is checked again now, so scans that finished in the meantime are not
            // cancelled.
            val missingTarScans =
                scanList.filter { !ProjectDataManager.isTarExist(projectDataModel.serverProjectId, projectDataModel.projectId, it.scanId, projectDataModel.deviceType) }
            missingTarScans.forEach {
                galoisDeviceModel.cancelDerivedScan(it.scanId)
            }
            // Called even when nothing was missing, so the owner always runs its tar check
            // afterwards.
            sessionCallback.onTarsChecked()
        }

        /**
         * Does nothing if no download has started yet; the field keeps its value, so a second call
         * unregisters the same listener again.
         */
        private fun unregisterDownloadListener() {
            downloadListener?.let {
                DerivedNoticeCenter.unRegisterTarDownloadListener(projectDataModel.projectId, it)
            }
        }

        /**
         * Starts one download per scan and follows it through a new listener and status map. Each
         * attempt gets its own map, allDone flag and listener, so callbacks from an earlier
         * attempt cannot reach this one once its listener is unregistered. The attempt ends
         * exactly once: in the finishing state if every scan is finished, or through
         * dealFinishWithFail if every scan is terminal and at least one failed.
         */
        private fun downloadTars(needDownloadTarScans: List<ScanModel>) {
            RsLog.logDefault("$TAG needDownloadTarScans = ${needDownloadTarScans.map { it.scanId }.joinToString(",")}")

            // Keyed by scanId in insertion order; only scans put here are tracked, and callbacks
            // for other ids are ignored through the safe calls.
            val statusMap = LinkedHashMap<String, DownLoadStatus>()
            var allDone = false
            // Reset clears the previous baselines and any pending tick before start queues the
            // first tick of this attempt.
            speedStrategy.reset()
            speedStrategy.start()
            // Handed to the speed strategy so that it samples this attempt's statuses.
            speedStrategy.downloadStatusMap = statusMap
            // Drops the previous attempt's listener before registering the new one, so only one
            // session listener is live at a time.
            unregisterDownloadListener()

            // The overall progress is the plain mean of per-scan percents, not weighted by size:
            // scans at 40 and 80 give (40 + 80) / 2 = 60.
            fun updateProgress() {
                var p = 0
                statusMap.values.forEach {
                    p += it.progress
                }
                // The mean is taken over every tracked scan, so scans that have not reported yet
                // pull it down as 0.
                val progress = p.toFloat() / statusMap.size
                postWrapped {
                    tipManager.setProgress(progress)
                }
            }

            // Sorts the failed scans into broken, device-mismatched or other, and shows one error.
            // Broken scans take priority over a mismatch, which takes priority over a generic
            // failure with code -1. For example, scan A failing with 65210 and scan B failing with
            // another code on device X while the Wi-Fi is Y reports ScanBrokenException([A]), even
            // though B was also recorded as mismatched.
            fun dealFinishWithFail() {
                val errFixScans = mutableListOf<String>()
                val deviceNotMatchScans = mutableListOf<ScanModel>()
                val deviceWifiName = NetWorkUtil.getConnectedWifiName(RsBase.application) ?: ""

                // Only entries with an error are visited; finished scans are skipped by the elvis
                // return.
                statusMap.forEach { (scanId, downLoadStatus) ->
                    val exception = downLoadStatus.error ?: return@forEach
                    // Requires every tracked scanId to exist in the project data; a missing one
                    // throws here.
                    val scanModel = projectDataModel.findScanById(scanId)!!
                    RsLog.logDefault("点位 ${scanId} 的异常为 $exception scanModel.deviceName = ${scanModel.deviceName} deviceWifiName = $deviceWifiName")

                    // With both names known, a mismatch is a plain name difference; with either
                    // name empty, the scan counts as mismatched only when no camera connection is
                    // present.
                    if (scanModel.deviceName.isNotEmpty() && deviceWifiName.isNotEmpty()) {
                        if (scanModel.deviceName != deviceWifiName) {
                            deviceNotMatchScans.add(scanModel)
                        }
                    } else {
                        // Re-read for each failed scan.
                        val connectedToCamera = NetWorkUtil.isConnectedToCamera(RsBase.application)
                        if (!connectedToCamera) {
                            deviceNotMatchScans.add(scanModel)
                        }
                    }

                    // These numeric codes are matched as given; other codes leave the scan out of
                    // the broken list.
                    when (exception.code) {
                        // These two codes always mark the scan as broken.
                        65211, 65210 -> {
                            errFixScans.add(scanId)
                        }

                        // These two codes mark the scan as broken only when it was downloaded from
                        // the device that is connected now.
                        65303, 40170404 -> {
                            RsLog.logDefault("点位 ${scanId} 的device为 ${scanModel.deviceName} 当前为 $deviceWifiName")
                            // An empty device name never counts as a match here.
                            if (scanModel.deviceName.isNotEmpty() && scanModel.deviceName == deviceWifiName) {
                                errFixScans.add(scanId)
                            }
                        }
                    }
                }

                // Posted through postWrapped because this can be reached from listener callbacks.
                postWrapped {
                    when {
                        // The first matching branch wins, so a mismatch is reported only when no
                        // scan is broken.
                        errFixScans.isNotEmpty() -> {
                            tipManager.onError(
                                ScanBrokenException(
                                    errFixScans
                                )
                            )
                        }

                        // All mismatched device names are joined with commas into
                        // targetDeviceName.
                        deviceNotMatchScans.isNotEmpty() -> {
                            tipManager.onError(
                                DeviceNotMatchException(
                                    deviceNotMatchScans.map { it.deviceName }.joinToString(","), deviceWifiName
                                )
                            )
                        }

                        else -> {
                            // Fallback when failures fit neither group.
                            tipManager.onError(RsException(-1, "tar download failed"))
                        }
                    }
                }
            }

            // True only when every status is terminal and at least one is not finished, which
            // means it has an error. An empty map gives false, and any scan still running gives
            // false.
            fun checkAllTasksDoneWithFailure(): Boolean {
                // A scan counts as still running when it is neither finished nor in error.
                val notFinished = statusMap.values.firstOrNull { it.isTerminal().not() }
                if (null == notFinished) {
                    // Once all are terminal, any unfinished one must have failed.
                    val err = statusMap.values.firstOrNull { it.isFinished().not() }
                    return err != null
                }
                return false
            }

            // Registered for the whole project, so it receives callbacks for every scan; statusMap
            // lookups filter them to this attempt's scans.
            downloadListener = object : TarDownloadListener {
                // Each ready scan is first reported to the owner, which refreshes its rendering
                // and may purge it on the device, before the completion checks run.
                override fun onDownloadReady(tarDownloadParam: TarDownloadParam) {
                    // Called even for scan ids this attempt does not track.
                    sessionCallback.onScanDownloaded(tarDownloadParam.scanId)
                    statusMap[tarDownloadParam.scanId]?.progress = 100
                    statusMap[tarDownloadParam.scanId]?.finished = true

                    // Sampled before updateProgress so the completion decision uses the state
                    // right after this scan was marked finished.
                    val firstNotDone: DownLoadStatus? = statusMap.values.firstOrNull { it.isFinished().not() }
                    updateProgress()
                    // allDone guards against handling completion twice if more callbacks arrive
                    // before the listener is removed.
                    if (firstNotDone == null && allDone.not()) {
                        allDone = true
                        unregisterDownloadListener()
                        RsLog.logDefault("$TAG 所有tar下载完成")
                        postWrapped { tipManager.showFinishingState() }
                        return
                    }

                    // A ready event can be the last one to end, while another scan has already
                    // failed, so the failure path is checked here too.
                    val checkDone = checkAllTasksDoneWithFailure()
                    if (checkDone && allDone.not()) {
                        allDone = true
                        unregisterDownloadListener()
                        RsLog.logDefault("$TAG 所有tar下载完成,有失败情况")
                        dealFinishWithFail()
                    }
                }

                // A failure also ends a scan; the same failure check runs here so that the last
                // event to end, success or failure, triggers the result.
                override fun onDownloadError(tarDownloadParam: TarDownloadParam, rsException: RsException) {
                    statusMap[tarDownloadParam.scanId]?.error = rsException
                    // Clearing finished keeps a scan that failed after a ready event counted as
                    // failed.
                    statusMap[tarDownloadParam.scanId]?.finished = false

                    // Does nothing while any scan is still running.
                    val checkDone = checkAllTasksDoneWithFailure()
                    if (checkDone && allDone.not()) {
                        allDone = true
                        unregisterDownloadListener()
                        RsLog.logDefault("$TAG 所有tar下载完成,有失败情况")
                        dealFinishWithFail()
                    }
                }

                // Only updates the status and the overall bar; completion is decided in the ready
                // and error callbacks.
                override fun onDownloadProgress(projectId: String, scanId: String, progress: Int, bytes: Long) {
                    super.onDownloadProgress(projectId, scanId, progress, bytes)
                    // Stores the latest percent and the bytes value that computeSpeed multiplies
                    // by the percent delta.
                    statusMap[scanId]?.progress = progress
                    statusMap[scanId]?.bytes = bytes
                    updateProgress()
                }
            }

            // Registered before any download is queued, so early callbacks are not missed.
            DerivedNoticeCenter.registerTarDownloadListener(projectDataModel.projectId, downloadListener!!)

            // Each status entry is created just before its download is queued.
            needDownloadTarScans.forEach { scanModel ->
                statusMap[scanModel.scanId] = DownLoadStatus(scanModel.scanId)
                // The fourth and fifth arguments are the tar source and, only when the device
                // supports it, a digest source; otherwise null is passed.
                DerivedManager.downloadTar(
                    TarDownloadParam(
                        projectDataModel.projectId,
                        scanModel.scanId,
                        false,
                        "http://10.10.0.1/download/${scanModel.scanId}/crypted_data.tar",
                        if (galoisDeviceModel.supportsCryptedDigest()) "http://10.10.0.1/download/${scanModel.scanId}/crypted_data.tar.digest" else null
                    )
                )
            }
        }
    }

    /**
     * Carries the ids of scans whose data must be repaired; errorTip shows them comma-joined and
     * offers to focus them.
     */
    data class ScanBrokenException(
        val brokenScans: List<String>
    ) : RsException(
            -10036, "file broken"
        )

    /**
     * The target name may be a single device name, several names joined by commas, or empty when
     * no camera connection was found.
     */
    data class DeviceNotMatchException(
        val targetDeviceName: String,
        val currentDeviceName: String
    ) : RsException(
            -10029, "device not match"
        )

    /**
     * Shared view models supply the project data, the device operations and the render channel
     * used by every session.
     */
    private val projectDataModel: ProjectDataModel by rsViewModels()
    private val galoisDeviceModel: GaloisDeviceModel by rsViewModels()
    internal val renderControllerModel: RenderControllerMethodChannelVModel by rsViewModels()

    /**
     * At most one session exists at a time; showTransferTip dismisses the old one before replacing
     * it.
     */
    private var session: Session? = null
    /**
     * Stays registered with observeForever until it is removed on dismissal of the current session
     * or on destroy.
     */
    private var connectObserver: Observer<ConnectResult?>? = null
    /**
     * Lives for the whole view model and refreshes a scan's rendering whenever its tar download
     * ends, successfully or not, whether or not a tip is shown.
     */
    private val tarDownloadListener = object : TarDownloadListener {
        override fun onDownloadReady(tarDownloadParam: TarDownloadParam) {
            postWrapped {
                renderControllerModel.sendUpdateScans(listOf(tarDownloadParam.scanId)) {}
            }
        }

        override fun onDownloadError(tarDownloadParam: TarDownloadParam, rsException: RsException) {
            postWrapped {
                renderControllerModel.sendUpdateScans(listOf(tarDownloadParam.scanId)) {}
            }
        }
    }

    /**
     * Returns a pair: scans with no tar on disk, and scans whose tar is present but fails
     * verification. Verification compares a SHA-256 stored in the neighbouring ".meta" JSON with
     * the file's hash. Without a meta file, the file is rejected only when
     * MD5Util.isFileDataAllNull reports true. A rejected file is renamed aside and its scan goes
     * into the second list.
     */
    fun checkTarFiles(): Pair<List<ScanModel>, List<ScanModel>> {
        val needUpdateScans = mutableListOf<ScanModel>()
        val errFixScans = mutableListOf<ScanModel>()
        // A scan whose tar is missing goes only into the first list and is not verified.
        projectDataModel.scanModels.forEach { scanModel ->
            if (false == ProjectDataManager.isTarExist(
                    projectDataModel.serverProjectId, projectDataModel.projectId, scanModel.scanId, projectDataModel.deviceType
                )
            ) {
                needUpdateScans.add(scanModel)
                return@forEach
            }
            // Any exception during verification puts the scan into the broken list without
            // renaming its file.
            try {
                // Always looks up the GALOIS file type, whatever the project's device type; a null
                // file or a file that does not exist is skipped and counts as neither missing nor
                // broken.
                ProjectFileManager.getCryptedDataFile(projectDataModel.projectId, scanModel.scanId, DeviceType.GALOIS)?.let { file ->
                    if (file.exists()) {
                        // The rename target adds the current milliseconds, so a file named
                        // data.tar becomes data.tar.<millis>.deleted and repeated rejections do
                        // not collide.
                        val deletedFile = File(file.absolutePath + "." + System.currentTimeMillis() + ".deleted")
                        val metaFile = File(file.absolutePath + ".meta")
                        // A meta file takes precedence; the all-zero content check runs only when
                        // no meta file exists.
                        if (metaFile.exists()) {
                            // A missing "sha256" key gives an empty string from optString, which
                            // counts as blank and fails the check.
                            val isMatch = FileUtils.readFileContentByPath(metaFile.absolutePath).run {
                                JSONObject(this).optString("sha256")
                            }.let { sha256 ->
                                if (sha256.isNullOrBlank()) {
                                    RsLog.logDefault("checkTarComplete: sha256 is null or black, scanId=${scanModel.scanId}")
                                    false
                                } else {
                                    val fileSha256 = MD5Util.getFileSha256(file.absolutePath)
                                    if (fileSha256 == sha256) {
                                        true
                                    } else {
                                        RsLog.logDefault(
                                            "checkTarComplete: fileSha256(${fileSha256}) != sha256(${sha256}), scanId=${scanModel.scanId}"
                                        )
                                        false
                                    }
                                }
                            }

                            // A blank or different hash both lead to the rename and the broken
                            // list.
                            if (!isMatch) {
                                file.renameTo(deletedFile)
                                errFixScans.add(scanModel)
                            }
                        } else {
                            // Without a meta file, a file that MD5Util.isFileDataAllNull flags is
                            // rejected; any other content is accepted.
                            if (MD5Util.isFileDataAllNull(file.absolutePath)) {
                                RsLog.logDefault("checkTarComplete: file data is all null, scanId=${scanModel.scanId}")
                                file.renameTo(deletedFile)
                                errFixScans.add(scanModel)
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                // Errors are logged and the scan is treated as broken.
                e.printStackTrace()
                RsLog.logDefault("checkTarComplete: scanId=${scanModel.scanId}, exception=$e")
                errFixScans.add(scanModel)
            }
        }
        return Pair(needUpdateScans, errFixScans)
    }

    /**
     * Keeps only scans whose device name equals the connected Wi-Fi name exactly; the input order
     * is kept.
     */
    fun filterDeviceMatchedScans(needDownloadTarScans: List<ScanModel>): List<ScanModel> {
        val connectedWifiName = NetWorkUtil.getConnectedWifiName(RsBase.application)
        RsLog.logDefault("getDeviceMatchedScans -- connectedWifiName = $connectedWifiName ${needDownloadTarScans.map { it.deviceName }.joinToString(",")}")
        // Exact, case-sensitive comparison.
        return needDownloadTarScans.filter { it.deviceName == connectedWifiName }
    }

    /**
     * Opens a new transfer tip for the given scans, replacing any session already open. The
     * optional actions are run from the session's exit, cancel and finish callbacks.
     */
    fun showTransferTip(
        context: Context,
        stage: Stage,
        needDownloadTarScans: List<ScanModel>,
        onExitAction: (() -> Unit)? = null,
        onCancelAction: (() -> Unit)? = null,
        onFinishAction: (() -> Unit)? = null
    ) {
        // Refreshes the rendering of all requested scans before the download starts.
        renderControllerModel.sendUpdateScans(needDownloadTarScans.map { it.scanId }) {}

        // Dismisses the old session while the field still points to it, so its onDismiss identity
        // check still matches and it can drop the current observer before a new one is registered.
        session?.dismiss()

        // The callback captures the three optional actions; identity with session?.callback later
        // tells whether this session is still current.
        session = Session(stage, projectDataModel, galoisDeviceModel, object : Session.SessionCallback {
            // Besides refreshing the rendered scan, the scan is purged on the device only when
            // CaptureGlobal.isAllPanoramaReady() returns true.
            override fun onScanDownloaded(scanId: String) {
                postWrapped {
                    renderControllerModel.sendUpdateScans(listOf(scanId)) {}
                }
                // Otherwise the device copy is kept and only a log line is written.
                if (CaptureGlobal.isAllPanoramaReady()) {
                    galoisDeviceModel.purgeScan(scanId)
                } else {
                    RsLog.logDefault("不用清理机身scan数据")
                }
            }

            override fun onExit() {
                super.onExit()
                onExitAction?.invoke()
            }

            override fun onCancel() {
                super.onCancel()
                onCancelAction?.invoke()
            }

            // Rechecks every tar in the project, which may rename broken files, and then centers
            // the view on the first scan found in each result list.
            override fun onTarsChecked() {
                val checkTarFiles = checkTarFiles()
                // Missing scans are focused first, so when both lists are non-empty, the second
                // call, for broken scans, is the last to move the view.
                focusFirstScan(checkTarFiles.first.map { it.scanId })
                focusFirstScan(checkTarFiles.second.map { it.scanId })
            }

            // Centers the view on the first of the given scans that exists in the project.
            override fun onFocusScans(scans: List<String>) {
                super.onFocusScans(scans)
                focusFirstScan(scans)
            }

            // Reached from the tip's dismissal.
            override fun onDismiss() {
                super.onDismiss()
                RsLog.logDefault("transfer tip dismiss")
                // A replaced session's late dismissal must not remove the observer that belongs to
                // the new session.
                if (session?.callback === this) {
                    unregisterConnectObserver()
                }
            }

            override fun onFinish() {
                super.onFinish()
                onFinishAction?.invoke()
            }
        })

        // Registered before start, so a reconnect that happens while the first error is shown is
        // already observed.
        registerConnectObserver()
        session?.start(context, needDownloadTarScans)
    }

    /**
     * Replaces any earlier observer, so at most one observer stays attached to the in-use device
     * LiveData.
     */
    fun registerConnectObserver() {
        // observeForever does not remove itself, so the old observer is removed explicitly before
        // a new one is added.
        unregisterConnectObserver()
        // A null value is ignored; only a connected Galois device is forwarded to the current
        // session.
        connectObserver = Observer {
            it ?: return@Observer
            // Other device types or a disconnect do not trigger a retry.
            if (it.isConnected() && it.deviceType == DeviceType.GALOIS) {
                session?.onDeviceConnected()
            }
        }

        // observeForever has no lifecycle owner, so it stays active until
        // unregisterConnectObserver removes it.
        DeviceVModel.inUsedDevice.observeForever(connectObserver!!)
    }

    /**
     * Picks the first match in the project's scan order, not in the order of the given list; an
     * empty list or unknown ids do nothing.
     */
    private fun focusFirstScan(list: List<String>) {
        // Ids not found among the project scans are ignored.
        val firstOrNull = projectDataModel.scanModels.filter { list.contains(it.scanId) }.firstOrNull()
        if (null != firstOrNull) {
            // The floor is switched before centering, and only when the scan lies on a different
            // floor.
            if (projectDataModel.currentFloor != firstOrNull.floorIndex) {
                projectDataModel.selectFloor(firstOrNull.floorIndex)
            }
            renderControllerModel.moveScanToCenter(firstOrNull.scanId)
        }
    }

    /**
     * Closes the session and removes the observer and the lifetime listener registered in
     * onViewModelAvailable.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the session also removes its own download listener.
        session?.dismiss()
        unregisterConnectObserver()
        // Pairs with the registration in onViewModelAvailable for the same project id.
        DerivedNoticeCenter.unRegisterTarDownloadListener(projectDataModel.projectId, tarDownloadListener)
        RsLog.logDefault("$TAG onDestroy unRegisterTarDownloadListener")
    }

    /**
     * Starts the lifetime listener once the view model's dependencies are available, since the
     * registration needs the project id.
     */
    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // Removed again in onDestroy.
        DerivedNoticeCenter.registerTarDownloadListener(projectDataModel.projectId, tarDownloadListener)
        RsLog.logDefault("$TAG onViewModelAvailable registerTarDownloadListener")
    }

    /**
     * Removes the observer but keeps the field, so a later call removes the same observer again,
     * and registerConnectObserver uses the same path before adding a new one.
     */
    private fun unregisterConnectObserver() {
        connectObserver?.let { DeviceVModel.inUsedDevice.removeObserver(it) }
    }
}
