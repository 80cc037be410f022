/*
 * Runs the top-fill pass of a pan shoot and blocks its thread throughout. For each pending angle
 * it moves the pan device, waits 200 ms, captures, rotates and reports the picture. In debug mock
 * mode it first regenerates the top and recover angle lists. Any failure inside the loop ends the
 * pass and is reported as error -10000 with the shooting id. Afterwards it posts
 * RecoverAndStopAction to recover the pan and run the stop transition.
 */
package com.lansaren.android.module.pan.fragments

import androidx.camera.view.PreviewView
import com.lansaren.android.Debug
import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.module.pan.R
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import java.io.File

class TopFillAction(
    private val frag: PanShootFrag,
    private val startAngle: Float,
    private val shootingId: String,
    private val result: PanMoveResult,
    private val recoverPan: () -> Unit
) : () -> Unit {
    override fun invoke() {

        //补天
        frag.pendingAngleEntities?.apply {
            // The loop below re-reads frag.pendingAngleEntities, so in mock mode it iterates the
            // regenerated top list rather than this receiver.
            if (Debug.isMockEnabled()) {
                postWrapped(SensorToastAction)
                frag.panShootVModel.generateTopAndRecoverAngles(startAngle).apply {
                    frag.pendingAngleEntities = this.first
                    frag.angleEntities = this.second
                }
            }

            try {
                RsLog.logDefault("======= topAngles =${frag.pendingAngleEntities}")
                frag.panDigVModel.markStartTime()
                frag.panShootVModel.clearTopImuInfo()
                for (angleEntity in frag.pendingAngleEntities!!) {
                    RSTraceWrapper.sharedInstance().beginScope("拍摄", "云台移动", "");
                    // get() blocks until the move completes. A failed move throws and ends the
                    // whole pass in the catch block.
                    frag.panDeviceVModel.moveWithAngle(angleEntity).get()
                    RSTraceWrapper.sharedInstance().endScope("拍摄", "云台移动", 1, "");
                    // A null file skips this angle without capturing or reporting it, although the
                    // move above has already happened.
                    val file = frag.panShootVModel.getCameraPicFile(
                        angleEntity.fileName, true
                    ) ?: continue
                    runLoggedSafely(PlayFlashAction(frag))
                    //云台到位后等待200毫秒再拍摄
                    RSTraceWrapper.sharedInstance().beginScope("拍摄", "等待delay", "");
                    Thread.sleep(200L)
                    RSTraceWrapper.sharedInstance().endScope("拍摄", "等待delay", 1, "");

                    val cameraView = frag.findViewById<PreviewView>(R.id.camera_preview)
                    RSTraceWrapper.sharedInstance().beginScope("拍摄", "拍摄照片", "");
                    // True only for the snapshot branch. It tells rotatePicFile how the image was
                    // produced.
                    val isSnapshot: Boolean
                    // A normal take uses takePhotoFuture, a frame take uses captureFrameFuture
                    // with an exposure window of 10, and any other setting uses a preview
                    // snapshot.
                    val future = if (frag.panShootVModel.debugSetting.isNormalTake()) {
                        isSnapshot = false
                        frag.rsCamera.takePhotoFuture(
                            outFile = file,
                            context = frag.requireContext()
                        )
                    } else if (frag.panShootVModel.debugSetting.isFrameTake()) {
                        isSnapshot = false
                        frag.rsCamera
                            .captureFrameFuture(outFile = file, exposureWindow = 10)
                    } else if (!frag.panShootVModel.debugSetting.isNormalTake()) {
                        isSnapshot = true
                        frag.rsCamera
                            .takeSnapshotFuture(
                                context = frag.requireContext(),
                                outFile = file,
                                preview = cameraView,
                                isFocused = false
                            )
                    } else {
                        isSnapshot = false
                        frag.rsCamera.takePhotoFuture(
                            outFile = file,
                            context = frag.requireContext()
                        )
                    }
                    // Blocks until the capture returns its file. The returned picFile is what gets
                    // rotated and reported, while the IMU entry uses the requested file.
                    val picFile: File = future.get()
                    frag.panShootVModel.rotatePicFile(picFile, isSnapshot)
                    frag.panShootVModel.appendTopImuInfo(file)
                    RSTraceWrapper.sharedInstance().endScope("拍摄", "拍摄照片", 1, "");
                    // The index continues after the main angles. With 12 main angles and this
                    // picture at position 2 in the pending list, the index is 12 + 1 + 2 = 15. If
                    // no name matches, indexOfFirst gives -1 and the index is 12.
                    frag.panDigVModel.reportPanShootImage(
                        index = result.angles.size + 1 + frag.pendingAngleEntities!!.indexOfFirst { it.fileName == picFile.nameWithoutExtension },
                        skipSize = false,
                        fileName = picFile.name
                    )
                }
                // Reached only when every pending angle completed without throwing; it reports
                // success and marks the top shoot finished.
                frag.panDigVModel.reportPanShootTop(shootingId)
                frag.panShootVModel.onFinishShootTop()
            } catch (e: Throwable) {
                RsLog.logDefault("========== 补天过程失败 ${e.message}")
                frag.panDigVModel.reportPanShootTop(
                    shootingId, e = RsException(-10000, e.message ?: "--", e)
                )
            }
        }
        // Runs after the try/catch whether the pass succeeded, failed or was skipped.
        postWrapped(RecoverAndStopAction(
            recoverPan = recoverPan,
            frag = frag
        ))
    }
}
