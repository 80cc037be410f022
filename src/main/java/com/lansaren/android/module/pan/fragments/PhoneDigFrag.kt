/*
 * Turns shooting, panorama, alignment, AVIF encoding and screen events from shared view models
 * into analytics records. Each observer registered in onViewModelAvailable passes a LiveData value
 * to a handler, and that handler builds a JSONObject of project, scan and device fields and sends
 * it as a string through digVModel.dig. Four reflective factories build the view models against
 * the activity's store. The flags isShooting, shootFailed and awaitingPanoCreate, plus start
 * timestamps, guard the shoot and panorama records so each fires once per arming, and let
 * durations be measured from the matching start event.
 */
package com.lansaren.android.module.pan.fragments

import android.os.Build
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.DepthEstimationResult
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.device.PanoScoreAction
import com.lansaren.android.device.PhoneShootResult
import com.lansaren.android.model.DigRequest
import com.lansaren.android.model.RsException
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.structure.fragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.BaseAlgorithmModel
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.SelectAlignVModel
import org.json.JSONObject

/**
 * projectDataModel, commonShootVModel, baseAlgorithmModel, commonViewModel and digVModel are not
 * declared in this class, and fragmentModuleScope is imported, so every report depends on them
 * being ready before the first observer fires.
 */
class PhoneDigFrag : BaseDigFrag() {

  /**
   * The store lambda supplies the activity's ViewModelStore, and the factory lambda builds the
   * instance. The model is therefore bound to activity scope rather than to this fragment.
   */
  private val phoneShootVModelLazy: Lazy<PhoneShootVModel> = ViewModelLazy(
    PhoneShootVModel::class,
    { requireActivity().viewModelStore },
    {
      @Suppress("UNCHECKED_CAST")
      object : ViewModelProvider.Factory {
        /**
         * Builds the model reflectively, so the target class must have a public constructor taking
         * exactly one ModuleScope and public bindStore and bindCommonViewModel methods with those
         * parameter types.
         */
        override fun <T : ViewModel> create(viewModelClass: Class<T>): T {
          return try {
            val viewModel: T =
              viewModelClass.getConstructor(ModuleScope::class.java).newInstance(fragmentModuleScope)

            // Binding happens after construction, so the constructor cannot use the store or
            // commonViewModel; both binds must finish before the model is returned.
            viewModelClass.getMethod("bindStore", ViewModelStore::class.java)
              .invoke(viewModel, requireActivity().viewModelStore)
            viewModelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
              .invoke(viewModel, commonViewModel)
            viewModel
          } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          }
        }
      }
    }
  )

  /**
   * Same reflective factory as above, applied to BaseAlgorithmModel.
   */
  private val baseAlgorithmModelLazy: Lazy<BaseAlgorithmModel> = ViewModelLazy(
    BaseAlgorithmModel::class,
    { requireActivity().viewModelStore },
    {
      @Suppress("UNCHECKED_CAST")
      object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(viewModelClass: Class<T>): T {
          return try {
            val viewModel: T =
              viewModelClass.getConstructor(ModuleScope::class.java).newInstance(fragmentModuleScope)

            viewModelClass.getMethod("bindStore", ViewModelStore::class.java)
              .invoke(viewModel, requireActivity().viewModelStore)
            viewModelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
              .invoke(viewModel, commonViewModel)
            viewModel
          } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          }
        }
      }
    }
  )

  /**
   * Same reflective factory as above, applied to SelectAlignVModel, which onSelectAlignResult
   * reads for the two scan ids.
   */
  private val selectAlignVModelLazy: Lazy<SelectAlignVModel> = ViewModelLazy(
    SelectAlignVModel::class,
    { requireActivity().viewModelStore },
    {
      @Suppress("UNCHECKED_CAST")
      object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(viewModelClass: Class<T>): T {
          return try {
            val viewModel: T =
              viewModelClass.getConstructor(ModuleScope::class.java).newInstance(fragmentModuleScope)

            viewModelClass.getMethod("bindStore", ViewModelStore::class.java)
              .invoke(viewModel, requireActivity().viewModelStore)
            viewModelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
              .invoke(viewModel, commonViewModel)
            viewModel
          } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          }
        }
      }
    }
  )

  /**
   * Same reflective factory as above, applied to CaptureBaseVModel.
   */
  private val captureBaseVModelLazy: Lazy<CaptureBaseVModel> = ViewModelLazy(
    CaptureBaseVModel::class,
    { requireActivity().viewModelStore },
    {
      @Suppress("UNCHECKED_CAST")
      object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(viewModelClass: Class<T>): T {
          return try {
            val viewModel: T =
              viewModelClass.getConstructor(ModuleScope::class.java).newInstance(fragmentModuleScope)

            viewModelClass.getMethod("bindStore", ViewModelStore::class.java)
              .invoke(viewModel, requireActivity().viewModelStore)
            viewModelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
              .invoke(viewModel, commonViewModel)
            viewModel
          } catch (e: InstantiationException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          } catch (e: IllegalAccessException) {
            throw RuntimeException("Cannot create an instance of $viewModelClass", e)
          }
        }
      }
    }
  )

  /**
   * Reads go through the Lazy's value, so the factory above runs only when a handler first touches
   * the property.
   */
  private val phoneShootVModel by phoneShootVModelLazy
  private val selectAlignVModel by selectAlignVModelLazy

  /**
   * True from START_SHOOT until reportPhoneShoot runs; it is the only gate that lets a phoneShoot
   * record be sent.
   */
  private var isShooting = false
  /**
   * Set by reportPhoneShoot whenever a shoot record goes out, with or without error, and cleared
   * on the next START_SHOOT. A later FAILED result uses it to decide whether the failure belongs
   * to panorama creation.
   */
  private var shootFailed = false
  /**
   * Armed by FINISH_SHOOT and consumed by the first reportPanoCreate, so only one panorama record
   * follows each finish.
   */
  private var awaitingPanoCreate = false
  /**
   * The four fields below are start stamps in epoch milliseconds, each paired with a later
   * subtraction that produces a duration field.
   */
  private var shootStartTime = 0L
  private var finishShootTime = 0L
  private var alignStartTime = 0L
  private var displayViewStartTime = 0L
  private var sceneFragmentStartTime = 0L

  /**
   * Registers every analytics observer with this fragment as lifecycle owner; the handlers only
   * report and never change the view models they read.
   */
  override fun onViewModelAvailable(view: View) {
    super.onViewModelAvailable(view)
    phoneShootVModel.phoneShootResult.observe(this) {
      onShootResult(it)
    }
    phoneShootVModel.panoScoreAction.observe(this) {
      onPanoScoreAction(it)
    }
    phoneShootVModel.phoneAvifEncodeResult.observe(this){
      onAvifShootResult(it)
    }
    phoneShootVModel.phoneShootDisplayViewAction.observe(this){
      onDisplayViewState(it)
    }
    phoneShootVModel.phoneShootSceneFragmentAction.observe(this){
      onSceneFragmentState(it)
    }
    phoneShootVModel.panoQualityTipFragShow.observe(this){
      onScoreChanged(it)
    }
    commonShootVModel.captureEnabled.observe(this) {
      onManualAlignRequested(it)
    }
    // The algorithm results come from baseAlgorithmModel, so alignment and depth reports depend on
    // that shared model rather than on phoneShootVModel.
    baseAlgorithmModel.selectAlignResult.observe(this) {
      onSelectAlignResult(it)
    }
    baseAlgorithmModel.depthEstimationResult.observe(this) {
      onDepthEstimationResult(it)
    }
    baseAlgorithmModel.alignPanoramaResult.observe(this) {
      onAlignFinished(it)
    }
  }


  /**
   * Maps shoot lifecycle states to reports. Expected order is START_SHOOT, then FINISH_SHOOT or
   * CANCEL_SHOOT, then OSC_PIC_GENERATE or FAILED, and the flags drop any out-of-order duplicates.
   */
  private fun onShootResult(result: PhoneShootResult) {
    when (result.state) {
      PhoneShootResult.State.START_SHOOT ->
        reportShootStart()

      // The shoot record is sent before awaitingPanoCreate is armed, so finishShootTime marks the
      // moment after the shoot report.
      PhoneShootResult.State.FINISH_SHOOT -> {
        reportPhoneShoot(false)
        onShootFinished()
      }

      PhoneShootResult.State.CANCEL_SHOOT ->
        reportPhoneShoot(true)

      // Reached only after FINISH_SHOOT has armed awaitingPanoCreate; otherwise reportPanoCreate
      // returns without sending.
      PhoneShootResult.State.OSC_PIC_GENERATE -> reportPanoCreate(
        null,
        result.score,
        result.panoAndDepthFromServer
      )

      // If the shoot is still running, the failure is charged to the shoot. If the shoot record
      // was already sent, it is charged to panorama creation, which still needs
      // awaitingPanoCreate. The capture-finish record is sent in every case.
      PhoneShootResult.State.FAILED -> {
        if (isShooting) {
          reportPhoneShoot(false, result.exception)
        } else {
          if (shootFailed) {
            reportPanoCreate(result.exception, result.score, result.panoAndDepthFromServer)
          }
        }
        reportCaptureFinish(result.exception)
      }

      else -> {}
    }
  }

  /**
   * A null score sends nothing.
   */
  private fun onScoreChanged(score: Float?) {
    score?.let {
      reportPanoQualityTip(it)
    }
  }

  private fun reportPanoQualityTip(score: Float) {
    val projectId = projectDataModel.projectId
    val offlineId = projectDataModel.projectModel.projectOfflineId
    val scanId = commonShootVModel.currentShootingScanId
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("scanID", scanId)
      .put("score", (score * 100).toInt())
      .toString()
      .also {
        digVModel.dig(DigRequest("panoQualityTipFragShow", it, "panoQualityTipFragShow"))
      }
  }

  /**
   * Reports only when captureEnabled emits true; false and null are ignored.
   */
  private fun onManualAlignRequested(canShoot: Boolean?) {
    canShoot?.also {
      if (it) {
        reportManualAlignSave()
      }
    }
  }

  private fun reportManualAlignSave() {
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    val modelName = Build.MODEL
    val osVersion = Build.VERSION.SDK_INT.toString()
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("device_id", modelName)
      .put("firmware_version", osVersion)
      .toString()
      .also {
        digVModel.dig(DigRequest("phoneManualAlignClickSave", it, "phoneManualAlignClickSave"))
      }
  }

  /**
   * Started only stamps the time. Success and Failed send the same event name with status 1 or 0,
   * measuring duration from that stamp.
   */
  private fun onSelectAlignResult(result: PanoramaAlignResult) {
    when (result.algorithmState) {
      AlgorithmState.Started -> {
        alignStartTime = System.currentTimeMillis()
      }

      AlgorithmState.Success -> {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val duration = System.currentTimeMillis() - alignStartTime
        // Missing ids fall back to an empty string, and the score is then whatever getScanModel
        // returns for that id, possibly null.
        val beAlignedScanId = selectAlignVModel.beAlignedPointLive.value ?: ""
        val selectedScanId = selectAlignVModel.selectedPointLive.value ?: ""
        val scanModel = projectDataModel.getScanModel(beAlignedScanId)
        val score = scanModel?.score
        JSONObject()
          .put("project_id", projectId)
          .put("offline_id", offlineId)
          .put("scanID", beAlignedScanId)
          .put("stitch_scanID", selectedScanId)
          .put("duration", duration)
          .put("score", score)
          .put("status", 1)
          .toString()
          .also {
            digVModel.dig(DigRequest("selectAlignAlgorithmResult", it, "selectAlignAlgorithmResult"))
          }
      }

      AlgorithmState.Failed -> {
        val offlineId = projectDataModel.offlineId
        val projectId = projectDataModel.projectId
        val duration = System.currentTimeMillis() - alignStartTime
        // The failure text comes from the algorithm model's last stored exception, not from the
        // result passed in.
        val reason = baseAlgorithmModel.lastException?.toString() ?: ""
        val beAlignedScanId = selectAlignVModel.beAlignedPointLive.value ?: ""
        val selectedScanId = selectAlignVModel.selectedPointLive.value ?: ""
        val scanModel = projectDataModel.getScanModel(beAlignedScanId)
        val score = scanModel?.score
        JSONObject()
          .put("project_id", projectId)
          .put("offline_id", offlineId)
          .put("scanID", beAlignedScanId)
          .put("stitch_scanID", selectedScanId)
          .put("duration", duration)
          .put("fail_reasoon", reason)
          .put("score", score)
          .put("status", 0)
          .toString()
          .also {
            digVModel.dig(DigRequest("selectAlignAlgorithmResult", it, "selectAlignAlgorithmResult"))
          }
      }

      else -> {}
    }
  }

  /**
   * Success and Failed of the panorama alignment each close the capture with one
   * onPhoneCaptureFinish record.
   */
  private fun onAlignFinished(result: PanoramaAlignResult) {
    when (result.algorithmState) {
      AlgorithmState.Success ->
        reportCaptureFinish(null)

      AlgorithmState.Failed -> {
        // 算法输出结果
        reportCaptureFinish(result.rsException)
      }

      else -> {}
    }
  }

  /**
   * Only depth failures are reported; a depth success sends nothing because capture finish is
   * reported elsewhere.
   */
  private fun onDepthEstimationResult(result: DepthEstimationResult) {
    when (result.algorithmState) {
      AlgorithmState.Success -> {
        // nothing
      }

      AlgorithmState.Failed -> {
        // 算法输出结果
        reportCaptureFinish(result.rsException)
      }

      else -> {}
    }
  }


  /**
   * Arms the panorama report and stamps the time that reportPanoCreate subtracts to get its
   * duration.
   */
  private fun onShootFinished(): Unit {
    awaitingPanoCreate = true
    finishShootTime = System.currentTimeMillis()
  }

  /**
   * Resets all three flags for a new shoot before stamping shootStartTime, so stale state from a
   * previous shoot cannot trigger or block reports.
   */
  private fun reportShootStart(): Unit {
    isShooting = true
    shootFailed = false
    awaitingPanoCreate = false
    shootStartTime = System.currentTimeMillis()

    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    val currentScanId = commonShootVModel.currentShootingScanId
    val modelName = Build.MODEL
    val planCode = phoneShootVModel.panoMode
    val osVersion = Build.VERSION.SDK_INT.toString()
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("device_id", modelName)
      .put("scanID", currentScanId)
      .put("circle_cnt", planCode)
      .put("firmware_version", osVersion)
      .put("mode_type", 1)
      .toString()
      .also {
        digVModel.dig(DigRequest("phoneShootAction", it, "phoneShootAction"))
      }
  }

  /**
   * Returns early unless a shoot is running, so FINISH_SHOOT, CANCEL_SHOOT and a FAILED during
   * shooting produce at most one record between them.
   */
  private fun reportPhoneShoot(canceled: Boolean, exception: RsException? = null): Unit {
    if (!isShooting) return
    isShooting = false
    shootFailed = true

    val duration = System.currentTimeMillis() - shootStartTime
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    // Status is 1 only when there is no exception and the shoot was not canceled. For example, a
    // cancel without an exception gives status 0.
    var status = 1
    if (exception != null) {
      status = 0
    }
    if (status != 0 && canceled) {
      status = 0
    }
    val currentScanId = commonShootVModel.currentShootingScanId
    val modelName = Build.MODEL
    val osVersion = Build.VERSION.SDK_INT.toString()
    // A fixed default group is replaced by the exception code, and a cancel overrides both. For
    // example, code 12 with msg "x" gives group "12" and detail "12:x".
    var errorGroup = "未知问题"
    var errorDetail = ""

    exception?.let {
      errorGroup = it.code.toString()
      errorDetail = it.code.toString() + ":" + it.msg
    }

    if (canceled) {
      errorGroup = "canceled"
    }

    val planCode = phoneShootVModel.panoMode

    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("duration", duration)
      .put("status", status)
      .put("scanID", currentScanId)
      .put("device_id", modelName)
      .put("firmware_version", osVersion)
      .put("error_group", errorGroup)
      .put("error_detail", errorDetail)
      .put("circle_cnt", planCode)
      .toString()
      .also {
        digVModel.dig(DigRequest("phoneShoot", it, "phoneShoot"))
      }

    // Every status-0 shoot also sends phoneShootFailed. A cancel without an exception sends code
    // -1 and an empty detail.
    if (status == 0) {
      reportPhoneShootFailed(exception?.code ?: -1, errorDetail)
    }
  }

  /**
   * Carries the model name in both device_id and device_type.
   */
  private fun reportPhoneShootFailed(errorCode: Int, errorDetail: String): Unit {
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    val modelName = Build.MODEL
    val osVersion = Build.VERSION.SDK_INT.toString()
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("scanID", commonShootVModel.currentShootingScanId)
      .put("device_id", modelName)
      .put("device_type", modelName)
      .put("firmware_version", osVersion)
      .put("error_type", errorDetail)
      .put("error_code", errorCode)
      .toString()
      .also {
        digVModel.dig(DigRequest("phoneShootFailed", it, "phoneShootFailed"))
      }
  }

  /**
   * Guarded by awaitingPanoCreate, so only the first OSC_PIC_GENERATE or FAILED after a
   * FINISH_SHOOT is recorded. Duration runs from finishShootTime.
   */
  private fun reportPanoCreate(
    exception: RsException?,
    score: Float,
    processedByServer: Boolean
  ): Unit {
    if (!awaitingPanoCreate) return
    awaitingPanoCreate = false

    val duration = System.currentTimeMillis() - finishShootTime
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    val status = if (exception == null) 1 else 0
    val modelName = Build.MODEL
    val osVersion = Build.VERSION.SDK_INT.toString()
    var errorDetail = ""
    exception?.let {
      errorDetail = it.code.toString() + ":" + it.msg
    }
    // Reads this app's own version code from the package manager on every call.
    val versionCode =
      requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionCode
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("duration", duration)
      .put("status", status)
      .put("scanID", commonShootVModel.currentShootingScanId)
      .put("device_id", modelName)
      .put("firmware_version", osVersion)
      .put("fail_reason", errorDetail)
      .put("score", (score * 100).toInt())
      .put("process_type", if (versionCode >= 302200) 1 else 0)
      .put("type", if (processedByServer) 2 else 1)
      .toString()
      .also {
        digVModel.dig(DigRequest("phoneCreatePanorama", it, "phoneCreatePanorama"))
      }

    // Only a successful panorama is followed by a separate score record.
    if (status != 0) {
      reportPanoScore(score)
    }
  }

  /**
   * Sends the same scaled score as the panorama record, for example 0.5 as 50.
   */
  private fun reportPanoScore(score: Float): Unit {
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    val modelName = Build.MODEL
    val osVersion = Build.VERSION.SDK_INT.toString()
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("scanID", commonShootVModel.currentShootingScanId)
      .put("device_id", modelName)
      .put("firmware_version", osVersion)
      .put("score", (score * 100).toInt())
      .toString()
      .also {
        digVModel.dig(DigRequest("phonePanoramaScore", it, "phonePanoramaScore"))
      }
  }

  /**
   * The ask_again field holds one of two fixed strings chosen by askOther.
   */
  private fun reportPanoScoreAction(
    clickName: String,
    askOther: Boolean,
    score: Float
  ): Unit {
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    val modelName = Build.MODEL
    val osVersion = Build.VERSION.SDK_INT.toString()
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("scanID", commonShootVModel.currentShootingScanId)
      .put("device_id", modelName)
      .put("firmware_version", osVersion)
      .put("click_name", clickName)
      .put("ask_again", if (askOther) "是" else "否")
      .put("score", (score * 100).toInt())
      .toString()
      .also {
        digVModel.dig(DigRequest("phonePanoramaScoreAction", it, "phonePanoramaScoreAction"))
      }
  }

  /**
   * Forwards the action, completed and score fields of a non-null PanoScoreAction.
   */
  private fun onPanoScoreAction(panoScoreAction: PanoScoreAction?): Unit {
    panoScoreAction?.let {
      reportPanoScoreAction(
        it.action,
        it.completed,
        it.score
      )
    }
  }


  /**
   * Unlike the shoot records, fail_reason here is the exception's full toString rather than the
   * code and msg pair.
   */
  private fun reportCaptureFinish(exception: RsException?): Unit {
    val projectId = projectDataModel.projectId
    val offlineId = projectDataModel.offlineId
    val scanId = commonShootVModel.currentShootingScanId
    val status = if (exception == null) 1 else 0
    var errorDetail = ""
    exception?.let {
      errorDetail = it.toString()
    }
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("scanID", scanId)
      .put("status", status)
      .put("fail_reason", errorDetail)
      .toString()
      .also {
        digVModel.dig(DigRequest("onPhoneCaptureFinish", it, "onPhoneCaptureFinish"))
      }
  }

  /**
   * Both sizes are divided by 1024 before reporting, for example 2048 becomes 2.0.
   */
  private fun onAvifShootResult(result: AvifShootResult?) {
    result?.let {
      val totalCost: Long = it.totalCost
      val totalCount: Long = it.totalCount
      val encoderMsg: String? = it.enoder_msg
      val status = it.status
      val avifSize: Float = it.avif_size / 1024f
      val jpgSize: Float = it.jpg_size / 1024f
      reportAvifEncode(status, totalCost, totalCount, encoderMsg, avifSize, jpgSize)
    }
  }

  private fun reportAvifEncode(
    status: Boolean,
    totalCost: Long,
    totalCount: Long,
    encoderMsg: String?,
    avifSize: Float,
    jpgSize: Float
  ) {
    val offlineId = projectDataModel.offlineId
    val projectId = projectDataModel.projectId
    // The average is an integer division guarded against zero. For example, 900 over 4 gives 225,
    // and a count of 0 leaves -1.
    var averageCost = -1L
    if (totalCount != 0L) {
      averageCost = totalCost / totalCount
    }
    JSONObject()
      .put("project_id", projectId)
      .put("offline_id", offlineId)
      .put("scanID", commonShootVModel.currentShootingScanId)
      .put("device_type", projectDataModel.deviceType)
      .put("status", status)
      .put("total_cost", totalCost)
      .put("total_count", totalCount)
      .put("average_cost", averageCost)
      .put("fail_reason", encoderMsg)
      .put("avif_size", avifSize)
      .put("jpg_size", jpgSize)
      .toString()
      .also {
        digVModel.dig(DigRequest("AvifEncoderAction", it, "AvifEncoderAction"))
      }
  }

  /**
   * A null state sends nothing.
   */
  private fun onDisplayViewState(state: Int?) {
    state?.let {
      reportDisplayView(it)
    }
  }

  /**
   * State 0 starts the timer and sends a show record with duration 0. Any other state sends a
   * click record timed from that start.
   */
  private fun reportDisplayView(
    state: Int
  ) {
    if (state == 0) {//进入
      displayViewStartTime = System.currentTimeMillis()
      val projectId = projectDataModel.projectId
      val offlineId = projectDataModel.projectModel.projectOfflineId
      JSONObject()
        .put("project_id", projectId)
        .put("offline_id", offlineId)
        .put("duration", 0)
        .toString()
        .also {
          digVModel.dig(DigRequest("phoneShootDisplayViewShow", it, "phoneShootDisplayViewShow"))
        }
    } else {
      val duration = System.currentTimeMillis() - displayViewStartTime
      val projectId = projectDataModel.projectId
      val offlineId = projectDataModel.projectModel.projectOfflineId
      // States 1 to 3 map to fixed click labels; any other value sends an empty label.
      val clickName = when (state) {
        1 -> "点击准备好了"
        2 -> "点击X退出"
        3 -> "APP退出"
        else -> ""
      }
      JSONObject()
        .put("project_id", projectId)
        .put("offline_id", offlineId)
        .put("duration", duration)
        .put("click_name", clickName)
        .toString()
        .also {
          digVModel.dig(DigRequest("phoneShootDisplayViewClick", it, "phoneShootDisplayViewClick"))
        }
    }
  }

  /**
   * A null state sends nothing.
   */
  private fun onSceneFragmentState(state: Int?) {
    state?.let {
      reportSceneFragment(it)
    }
  }

  /**
   * Same show and click split as reportDisplayView, but keyed by scan id, adding a picture index
   * and a fourth click label.
   */
  private fun reportSceneFragment(
    state: Int
  ) {
    if (state == 0) {//进入
      sceneFragmentStartTime = System.currentTimeMillis()
      val projectId = projectDataModel.projectId
      val offlineId = projectDataModel.projectModel.projectOfflineId
      val scanId = commonShootVModel.currentShootingScanId
      JSONObject()
        .put("project_id", projectId)
        .put("offline_id", offlineId)
        .put("scanID", scanId)
        .toString()
        .also {
          digVModel.dig(DigRequest("phoneShootSceneFragmentShow", it, "phoneShootSceneFragmentShow"))
        }
    } else {
      val duration = System.currentTimeMillis() - sceneFragmentStartTime
      val projectId = projectDataModel.projectId
      val offlineId = projectDataModel.projectModel.projectOfflineId
      val scanId = commonShootVModel.currentShootingScanId
      // The index is reported one-based. The pair's first value 0 is sent as 1, and a missing
      // shootCount is also sent as 1.
      val picIndex = phoneShootVModel.shootCount.value?.first ?: 0
      val clickName = when (state) {
        1 -> "点击返回按钮"
        2 -> "点击X退出"
        3 -> "APP退出"
        4 -> "点击引导动画"
        else -> ""
      }
      JSONObject()
        .put("project_id", projectId)
        .put("offline_id", offlineId)
        .put("click_name", clickName)
        .put("scanID", scanId)
        .put("pic_index", picIndex + 1)
        .toString()
        .also {
          digVModel.dig(DigRequest("phoneShootSceneFragmentClick", it, "phoneShootSceneFragmentClick"))
        }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

}
