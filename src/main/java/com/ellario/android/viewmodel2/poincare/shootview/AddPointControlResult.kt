/*
 * Handles the device's reply to an add-control-point request. It first hides the loading view. On
 * success it parses the reply into a TrackPoint, copies its position and timestamp into the
 * control point, and registers the point with both the project data and the render view. It then
 * shows a toast and reports the event. On failure it shows an error dialog instead.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.Float3
import com.lansaren.android.model.DeviceApiJsonResponse
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.TrackPoint
import com.lansaren.android.utils.JsonUtil
import com.ellario.android.viewmodel.R
import org.json.JSONObject

class AddPointControlResult(
    private val shootViewModel: ShootViewModel,
    private val response: DeviceApiJsonResponse,
    private val pointControlModel: PointControlModel
) : () -> Unit {
    override fun invoke() {
        shootViewModel.currentState.showCommonLoadingView = false
        val exception = response.exception
        if (exception == null) {
            val receiveValue: TrackPoint =
                JsonUtil.fromJson(response.data, TrackPoint::class.java)
            // A missing TrackPoint is only logged; the point is still added, keeping whatever
            // position and time it already had.
            if (receiveValue.TrackPoint == null) {
                shootViewModel.invokeLogMessage("添加控制点成功，但是控制点没有 position，说明设备内部算法失败。response=${response.data}")
            }
            receiveValue.TrackPoint?.let {
                pointControlModel.position = Float3(it.X.toFloat(), it.Y.toFloat(), it.Z.toFloat())
                pointControlModel.time = receiveValue.TimeStamp
            }

            shootViewModel.invokeGetProjectDataModel().addPointControl(pointControlModel)
            shootViewModel.invokeGetRenderViewModel().addPointControl(pointControlModel)
            shootViewModel.showToast(shootViewModel.getString2(R.string.rs_text_point_control_added))

            // The report carries the point's name and the raw reply text.
            shootViewModel.invokeReportAction(
                "onControlPointAddResult",
                JSONObject().put("click_name", 6).put("anchor_id", pointControlModel.name)
                    .put("track_point", response.data)
            )
        } else {
            shootViewModel.invokeShowErrorDialogWithDefaults("添加控制点失败", exception)
        }
    }
}
