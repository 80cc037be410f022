/*
 * Tries to move a scan from originFloor to scanModel.floorIndex by aligning it incrementally
 * against the target floor, then branches on the outcome. On success it saves the returned matrix,
 * deletes the scan from the origin floor and posts a success action. On failure, professional mode
 * keeps the pose, deletes the scan from the origin floor and reloads the render. Classic mode
 * instead deletes it from the target floor and posts a revert action. Delete failures and
 * exceptions are only logged and never stop the flow.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.logMessageSecond
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ScanModel
import com.lansaren.android.postWrapped
import com.ellario.android.viewmodel.model.ChangeFloorResult

/**
 * Stitches a scan into its target floor and removes it from the algorithm data of the floor it no longer belongs to.
 **/
class StitchScanAction constructor(
  private val group: GaloisVMGroup,
  private val scanModel: ScanModel,
  private val originFloor: Int
) : () -> Unit {

  /**
   * An exception from incrementAlignSync is not caught, so it leaves invoke before anything is
   * deleted or posted.
   */
  override fun invoke() {
    logMessageSecond("进行拼接")
    // Floors are sent to the algorithm as decimal strings, so target floor 2 becomes "2".
    val mergeResult = group.algorithmModelOf.incrementAlignSync(
      group.projectDataOf.projectId,
      scanModel.scanId,
      scanModel.floorIndex.toString()
    )
    if (mergeResult.algorithmState == AlgorithmState.Success) {
      // Persists the aligned pose, keyed by the scanId carried in the result.
      group.projectDataOf.updateScanMatrix(mergeResult.scanId, mergeResult.matrix)

      logMessageSecond("从原有楼层的算法中删除")
      try {
        // Runs only after a successful alignment. The success action below is posted even if this
        // delete fails or throws.
        val deleteResultSync = group.algorithmModelOf.deleteScanSync(
          group.projectDataOf.projectId,
          scanModel.scanId,
          originFloor.toString(),
          group.projectDataOf.deviceType
        )
        if (deleteResultSync.algorithmState == AlgorithmState.Success) {
          logMessageSecond("删除点位成功")
        } else {
          logMessageSecond("删除点位失败 $deleteResultSync")
        }
      } catch (e: Exception) {
        logMessageSecond("删除时发生异常 ${e.message}")
      }

      postWrapped(FloorChangeSuccessAction(group, scanModel, originFloor))

    } else {
      // In professional mode no matrix update happens, so the scan keeps its existing pose.
      if (group.shootSettingModel.isProfessionalMode()) {
        logMessageSecond("专业模式,位姿不变，通知用户确认，还要从原有楼层的算法中删除")
        try {
          val deleteResultSync = group.algorithmModelOf.deleteScanSync(
            group.projectDataOf.projectId,
            scanModel.scanId,
            originFloor.toString(),
            group.projectDataOf.deviceType
          )
          if (deleteResultSync.algorithmState == AlgorithmState.Success) {
            logMessageSecond("删除点位成功")
          } else {
            logMessageSecond("删除点位失败 $deleteResultSync")
          }
        } catch (e: Exception) {
          logMessageSecond("删除时发生异常 ${e.message}")
        }
        // Reloads the whole project and reports SUCCESS with the target and origin floors, even
        // though the alignment failed.
        postWrapped {
          group.renderViewModelForFlutter.loadProject(DeviceType.GALOIS, group.projectDataOf.projectModel)
          group.changeFloorResultLiveDataOf.value = ChangeFloorResult(
            ChangeFloorResult.State.SUCCESS,
            scanModel.scanId,
            scanModel.floorIndex,
            originFloor
          )

          // The floor switch happens only when sendUpdateScans invokes this callback.
          group.renderControllerVModel.sendUpdateScans(listOf(scanModel.scanId)) {
            logMessageSecond("切换到目标楼层")
            group.projectDataOf.changeFloor(scanModel.floorIndex)
          }

        }
      } else {
        logMessageSecond("经典模式，先从拼接的楼层中删除")
        try {
          // Classic mode undoes the attempt on the target floor by deleting with
          // scanModel.floorIndex rather than originFloor.
          val deleteResultSync = group.algorithmModelOf.deleteScanSync(
            group.projectDataOf.projectId,
            scanModel.scanId,
            scanModel.floorIndex.toString(),
            group.projectDataOf.deviceType
          )
          if (deleteResultSync.algorithmState == AlgorithmState.Success) {
            logMessageSecond("删除点位成功")
          } else {
            logMessageSecond("删除点位失败 $deleteResultSync")
          }
        } catch (e: Exception) {
          logMessageSecond("删除异常 ${e.message}")
        }

        // Posted whether or not the delete succeeded.
        postWrapped(FloorChangeRevertAction(group, scanModel, originFloor))
      }
    }
  }
}
