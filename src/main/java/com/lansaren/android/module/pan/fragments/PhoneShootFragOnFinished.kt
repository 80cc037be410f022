/*
 * Handles the end of capturing one photo file. The callback receives a scale flag and an optional
 * RsException, and runs its work through postWrapped. With no exception, it hands the file to the
 * camera view model and reports an onShootImageCheck event. With an exception, it leaves shooting
 * through exitShoot. For one specific error code it also reports a second event and stores a
 * preference flag.
 */
package com.lansaren.android.module.pan.fragments

import android.os.Build
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.SPUtils
import java.io.File
import org.json.JSONObject

/**
 * 如果失败了，@REF [exitShoot]
 */
internal class PhoneShootFragOnFinished(
    private val frag: PhoneShootFrag,
    private val file: File,
) : (Boolean, RsException?) -> Unit {
    override fun invoke(scale: Boolean, e: RsException?) {
        postWrapped {
            if (e == null) {
                // The result is posted before the event is reported. On this path is_scale is
                // fixed at 1, and is_size is 0 when scale is true and 1 when it is false.
                frag.cameraViewModel.postTakeResult(file)
                // 上报拍照检测信息
                frag.digVModel.dig(
                    DigRequest(
                        eventName = "onShootImageCheck",
                        action = JSONObject()
                            .put("offline_id", frag.projectDataModel.projectModel.projectOfflineId)
                            .put("device_id", Build.MODEL)
                            .put("firmware_version", Build.VERSION.SDK_INT.toString())
                            .put("is_scale", 1)
                            .put("is_size", if (scale) 0 else 1)
                            .toString(),
                        uiCode = "onShootImageCheck"
                    )
                )
            } else {
                frag.exitShoot(false, e)
                // Only code 70000 gets the is_scale 0 report and the phoneHasRatioError flag.
                // Every other error stops after exitShoot.
                if (e.code == 70000) {
                    // 上报 无比例
                    frag.digVModel.dig(
                        DigRequest(
                            eventName = "onShootImageCheck",
                            action = JSONObject()
                                .put("offline_id", frag.projectDataModel.projectModel.projectOfflineId)
                                .put("device_id", Build.MODEL)
                                .put("firmware_version", Build.VERSION.SDK_INT.toString())
                                .put("is_scale", 0)
                                .toString(),
                            uiCode = "onShootImageCheck"
                        )
                    )

                    SPUtils.put("phoneHasRatioError", true)
                }
            }
        }
    }
}
