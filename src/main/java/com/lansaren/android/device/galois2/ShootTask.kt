/*
 * Runs one shoot-scan job against the native device controller as a message-driven sequence. start
 * posts a START message, and its handler stores the ShootParam and sends the shoot request. It
 * then polls status through delayed STATUS_CHECK messages until progress or status shows
 * completion. Each native call is bridged through a CompletableFuture and joined, so the handling
 * thread blocks until the callback answers. cancel may be called from any thread: it sets the
 * volatile flag and queues CANCEL. Every outcome ends in finish, which tears the task down, runs
 * onFinish and posts the result notices.
 */
package com.lansaren.android.device.galois2

import android.os.Message
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.galois.GaloisDevice
import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.device.galois.model.ScanStatusResult
import com.lansaren.android.device.galois2.params.ShootParam
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.task.BaseHandlerTask
import com.lansaren.android.utils.JsonUtil
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import java.util.concurrent.CompletableFuture
import org.json.JSONObject

/**
 * onFinish is invoked from finish after destroy and before any result notice is posted.
 */
internal class ShootTask(
    private val name: String,
    private val onFinish: () -> Unit
) : BaseHandlerTask(name) {

    /**
     * Set only when START is handled; STATUS_CHECK, CANCEL and finish dereference it with !!, so
     * they rely on START having been handled first.
     */
    private var shootParam: ShootParam? = null
    /**
     * Counts failed status checks over the whole task; a successful check does not reset it, so
     * the failures need not be consecutive.
     */
    private var retryCount = 0

    /**
     * Volatile because cancel may write it from any thread while finish reads it on the handling
     * thread.
     */
    @Volatile
    private var cancelled = false

    private val maxRetries = 3
    /**
     * Used both as the polling interval after a successful check and as the wait before retrying a
     * failed one.
     */
    private val retryDelayMs = 2000L

    private object MessageType {
        const val START = 1
        const val STATUS_CHECK = 2
        const val CANCEL = 3
    }

    override fun onHandleMessage(msg: Message) {
        when (msg.what) {
            MessageType.START -> {
                // START carries the ShootParam in msg.obj; any other payload makes this cast
                // throw.
                shootParam = msg.obj as ShootParam
                doShoot()
            }

            MessageType.STATUS_CHECK -> {
                checkStatus()
            }

            MessageType.CANCEL -> {
                doCancel()
            }
        }
    }

    /**
     * The flag is set before CANCEL is queued, so a check that finishes before CANCEL is handled
     * is still reported by finish as cancelled. CANCEL is sent without delay, so it runs ahead of
     * a STATUS_CHECK still waiting out its delay.
     */
    fun cancel() {
        cancelled = true
        NoticeCenter.sendShootCancelStart()
        val msg = Message.obtain()
        msg.what = MessageType.CANCEL
        sendMessage(msg)
    }

    private fun doCancel() {
        // Clearing the flag keeps finish on its normal failure path, so the cancel is reported
        // through the 400010 RsException passed below plus the explicit cancel-success notice.
        cancelled = false
        // Read outside the try, so a CANCEL handled before START throws here rather than being
        // reported.
        val shootParam = shootParam!!

        try {
            val future = CompletableFuture<RsCppApiJsonResponse>()
            RsGaloisDeviceApiCenter.sharedInstance().cancelShootScan(
                shootParam.scanId,
                DoCancelCallback(future)
            )
            // Blocks until DoCancelCallback completes the future; a failed response makes
            // checkSuccess throw into the catch.
            val result = future.join()
            result.checkSuccess()
            RsLog.logDefault("取消接口调用成功 $result")
            NoticeCenter.sendShootCancelSuccess()
            finish(RsException(400010, "$name canceled"))

        } catch (e: Throwable) {
            // A failing cancel request is treated like a successful one: the cancel-success notice
            // and the 400010 failure are still sent.
            RsLog.logDefault("取消接口调用失败 $e ${e.message} 仍然认为成功")
            NoticeCenter.sendShootCancelSuccess()
            finish(RsException(400010, "$name canceled"))
        }
    }

    /**
     * Every status poll, first or retried, is delayed by retryDelayMs (2000 ms).
     */
    private fun scheduleStatusCheck() {
        val msg = Message.obtain()
        msg.what = MessageType.STATUS_CHECK
        sendMessage(msg, retryDelayMs)
    }

    private fun checkStatus() {
        val shootParam = shootParam!!

        try {
            val future = CompletableFuture<RsCppApiJsonResponse>()
            RsGaloisDeviceApiCenter.sharedInstance()
                .checkScanStatus(shootParam.scanId, DoCheckStatusCallback(future))

            val checkScanStatusResult = future.join()
            checkScanStatusResult.checkSuccess()
            // responseJson is decoded into ScanStatusResult only after checkSuccess, so a failed
            // response never reaches the parser.
            val result = JsonUtil.fromJson(
                checkScanStatusResult.responseJson,
                ScanStatusResult::class.java
            )
            val progress = result.progress
            // Progress is reported on every successful poll, before the completion test.
            NoticeCenter.sendShootProgress(
                shootParam.projectId,
                shootParam.scanId,
                progress
            )

            // Completion is either progress of at least 95 or a status equal to "exposure done"
            // ignoring case. For example, progress 96 with status "scanning" finishes, while
            // progress 40 schedules another poll 2 s later.
            if (progress >= 95 || result.status.lowercase() == EXPOSURE_DONE) {
                finish(null)
            } else {
                scheduleStatusCheck()
            }

        } catch (e: Throwable) {
            // Device errors wrapped as GaloisError end the task at once without retrying.
            if (e is RsException && e.throwable is GaloisError) {
                finish(e)
                return
            }

            // Strict comparison allows four retries: failures seen with retryCount 0 to 3 each
            // increment it and reschedule, and the fifth failure, seeing 4 > 3, finishes.
            if (retryCount > maxRetries) {
                if (e is RsException) {
                    finish(e)
                } else {
                    // Errors that are not RsException are wrapped with code -10000, keeping the
                    // cause and falling back to a fixed message when it has none.
                    finish(
                        RsException(
                            -10000,
                            e.message ?: "ShootTask ${this.name} shoot check status fail",
                            e
                        )
                    )
                }
            } else {
                retryCount++
                scheduleStatusCheck()
            }
        }
    }

    private fun doShoot() {
        val shootParam = shootParam!!
        val scanId = shootParam.scanId
        val shotInputConfig = shootParam.shotInputConfig
        val isAli = shootParam.isAli
        RsLog.logDefault("执行伽罗华拍摄 $shootParam $scanId $shotInputConfig $isAli")

        try {
            // Builds {"httpParam": {...}, "jbusParam": {...}} as the config string for
            // startShootScan.
            val inputConfigJson = JSONObject().apply {
                val httpParam = JSONObject().apply {}
                // Defaults are put first, so shotInputConfig entries with the same key replace
                // them; for example, an entry voxel_size=5 sends 5 while quantization_position
                // stays 13.
                httpParam.put("voxel_size", 10)
                httpParam.put("quantization_position", 13)
                shotInputConfig.forEach { key, value ->
                    httpParam.put(key, value)
                }
                this.put("httpParam", httpParam)

                // A missing pointCloudDensity entry becomes the text "null", which JSONObject
                // rejects with a JSONException that ends the shoot with code -10000.
                val jbusString =
                    shootParam.shotInputConfigWithJubs["pointCloudDensity"].toString()
                this.put("jbusParam", JSONObject(jbusString))
            }

            // True only when extras holds a non-empty String under CUSTOMER_NAME; a missing or
            // non-String value gives false. Together with isAli it selects the CA file.
            val isLocalize = !(RsBase.extras["CUSTOMER_NAME"] as? String).isNullOrEmpty()
            RsLog.logDefault("开始拍摄，scanId=${scanId}, isLocalize = $isLocalize")

            val caFile = GaloisDevice.getCaFile(isLocalize, isAli)
            val future = CompletableFuture<RsCppApiJsonResponse>()
            RsGaloisDeviceApiCenter.sharedInstance().startShootScan(
                scanId, inputConfigJson.toString(), caFile.absolutePath, DoShootCallback(future)
            )
            // Waits for DoShootCallback; polling begins only after a successful response, with the
            // first check 2 s later.
            val result = future.join()
            result.checkSuccess()

            RsLog.logDefault("ShootTask $name shootTask doShoot result $result")
            scheduleStatusCheck()

        } catch (e: Throwable) {
            if (e is RsException) {
                finish(e)
            } else {
                finish(RsException(-10000, e.message ?: "shoot fail", e))
            }
        }
    }

    /**
     * destroy and onFinish run before any notice, on every path.
     */
    private fun finish(throwable: RsException?) {
        destroy()
        onFinish()
        // A pending cancel overrides the real outcome: even a successful shoot is then reported as
        // a cancel success plus a 400010 failure.
        if (cancelled) {
            NoticeCenter.sendShootCancelSuccess()
            NoticeCenter.sendShootFailed(
                shootParam!!,
                RsException(400010, "$name canceled!")
            )
            return
        }
        if (throwable == null) {
            NoticeCenter.sendShootSuccess(shootParam!!)
        } else {
            NoticeCenter.sendShootFailed(shootParam!!, throwable)
        }
    }

    /**
     * Posts the start notice on the calling thread, then queues START so the shoot itself runs in
     * onHandleMessage.
     */
    fun start(shootParam: ShootParam) {
        NoticeCenter.sendShootStart(
            shootParam.projectId,
            shootParam.scanId
        )
        val msg = Message.obtain()
        msg.obj = shootParam
        msg.what = MessageType.START
        sendMessage(msg)
    }

    /**
     * Carries the four native callback arguments unchanged; checkSuccess turns a failure into an
     * RsException with the native code and message, or "unknown error" when the message is null.
     */
    data class RsCppApiJsonResponse(
        val isSuccess: Boolean,
        val responseJson: String?,
        val errorCode: Int,
        val errorMsg: String?
    ) {
        fun checkSuccess() {
            if (!isSuccess) {
                throw RsException(errorCode, errorMsg ?: "unknown error")
            }
        }
    }

    private companion object {

        const val EXPOSURE_DONE = "exposure done"

        /**
         * Loads the RSDeviceController native library when this companion object is initialized.
         */
        init {
            System.loadLibrary("RSDeviceController")
        }
    }
}
