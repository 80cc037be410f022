/*
 * Bridges a Flutter method channel to Android runtime permissions, app and device details, and
 * SharedPreferences storage that keeps a type marker next to each key. onMethodCall sends each
 * method name to a private handler, and that handler replies through its Result either right away
 * or, for permission prompts, later from a callback. A prompt parks its Result in pendingResult,
 * and on the launcher path also its list in pendingPermissions, until the activity-result launcher
 * from initPermissionLauncher or a request-permissions listener reports back. The result handlers
 * then build the same JSON reply and clear that state. Activity attachment must happen before
 * prompts or the settings call can work, while storage and status checks need only the application
 * context captured at engine attach.
 */
package com.rs.ai.functions.common

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.NonNull
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry
import org.json.JSONArray
import org.json.JSONObject

/**
 * RS AI Functions Common Plugin
 * 提供通用功能，包括权限管理等
 */
class RsAiFunctionsCommonPlugin : FlutterPlugin, MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
  /**
   * Created in onAttachedToEngine and has its handler removed in onDetachedFromEngine; being
   * lateinit, it must not be touched before engine attach.
   */
  private lateinit var channel: MethodChannel
  /**
   * The application context outlives activity changes, so permission checks, package info and
   * every preferences call work even while no activity is attached.
   */
  private lateinit var appContext: Context
  /**
   * Null whenever the plugin is detached; requestPermissions, openAppSettings and the rationale
   * lookups in the result handlers all check it before use.
   */
  private var activity: Activity? = null
  /**
   * Tags prompts sent through ActivityCompat so that onRequestPermissionsResult and the listener
   * lambdas claim only results carrying this same code and return false for the rest.
   */
  private val requestCode = REQUEST_CODE
  /**
   * Holds the Result of the one prompt in flight. While it is non-null, a further prompt that
   * still needs the user is refused with ALREADY_REQUESTING.
   */
  private var pendingResult: Result? = null

  // 现代化权限请求启动器
  private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
  /**
   * Set only on the launcher path. handleModernPermissionResult walks this list instead of the
   * returned map, so the reply keeps the caller's order and lists every requested permission.
   */
  private var pendingPermissions: List<String>? = null

  // 当前绑定的 Activity，用于延迟注册
  private var activityBinding: ActivityPluginBinding? = null

  /**
   * The channel name has to match the one used on the Dart side, or calls never reach
   * onMethodCall.
   */
  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "rs_ai_functions_common")
    channel.setMethodCallHandler(this)
    appContext = flutterPluginBinding.applicationContext
  }

  /**
   * Each branch hands the Result to exactly one handler. Unknown names get notImplemented, which
   * the Dart side sees as a MissingPluginException.
   */
  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${android.os.Build.VERSION.RELEASE}")
      }
      "requestPermissions" -> {
        requestPermissions(call, result)
      }
      "requestMicrophonePermission" -> {
        requestMicrophonePermission(result)
      }
      "checkPermissionStatus" -> {
        checkPermissionStatus(call, result)
      }
      "openAppSettings" -> {
        openAppSettings(result)
      }


      "getAppVersion" -> {
        getAppVersion(result)
      }
      "getDeviceInfo" -> {
        getDeviceInfo(result)
      }
      "getSharedPreferences" -> {
        getSharedPreferences(call, result)
      }
      "setSharedPreferences" -> {
        setSharedPreferences(call, result)
      }
      "deleteSharedPreferences" -> {
        deleteSharedPreferences(call, result)
      }
      "getAllSharedPreferences" -> {
        getAllSharedPreferences(call, result)
      }
      "clearSharedPreferences" -> {
        clearSharedPreferences(call, result)
      }
      "getSharedPreferencesKeys" -> {
        getSharedPreferencesKeys(call, result)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  /**
   * 请求权限
   */
  private fun requestPermissions(@NonNull call: MethodCall, @NonNull result: Result) {
    // A missing "permissions" argument becomes an empty list. If an activity is attached, that is
    // answered as allGranted true.
    val permissions = call.argument<List<String>>("permissions") ?: emptyList()
    
    println("[RsAiFunctionsCommonPlugin] 📱 ================ 开始权限请求 ================")
    println("[RsAiFunctionsCommonPlugin] 📱 请求的权限列表: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 📱 当前Activity: ${activity?.javaClass?.simpleName}")
    println("[RsAiFunctionsCommonPlugin] 📱 当前Activity包名: ${activity?.packageName}")
    println("[RsAiFunctionsCommonPlugin] 📱 当前Activity状态: ${activity?.isFinishing == false && activity?.isDestroyed == false}")
    println("[RsAiFunctionsCommonPlugin] 📱 请求码: $requestCode")
    println("[RsAiFunctionsCommonPlugin] 📱 pendingResult设置前: ${pendingResult}")
    
    // 详细检查每个权限的当前状态
    permissions.forEach { permission ->
      val permissionStatus = ContextCompat.checkSelfPermission(appContext, permission)
      // This loop and the AudioRecord probe below only log. Nothing they compute reaches the
      // reply.
      val statusText = when (permissionStatus) {
        PackageManager.PERMISSION_GRANTED -> "GRANTED"
        PackageManager.PERMISSION_DENIED -> "DENIED"
        else -> "UNKNOWN($permissionStatus)"
      }
      println("[RsAiFunctionsCommonPlugin] 📱 权限 $permission 当前状态: $statusText")
      
      // 如果是麦克风权限，尝试直接通过AudioRecord检测
      if (permission == "android.permission.RECORD_AUDIO") {
        // The probe builds a 44100 Hz mono 16-bit recorder, reads its state and releases it at
        // once. Any exception is swallowed, so the probe can never stop the request.
        try {
          val audioRecord = android.media.AudioRecord(
            android.media.MediaRecorder.AudioSource.MIC,
            44100,
            android.media.AudioFormat.CHANNEL_IN_MONO,
            android.media.AudioFormat.ENCODING_PCM_16BIT,
            android.media.AudioRecord.getMinBufferSize(
              44100,
              android.media.AudioFormat.CHANNEL_IN_MONO,
              android.media.AudioFormat.ENCODING_PCM_16BIT
            )
          )
          val recordState = audioRecord.recordingState
          audioRecord.release()
          println("[RsAiFunctionsCommonPlugin] 📱 AudioRecord权限检测: ${if (recordState == android.media.AudioRecord.RECORDSTATE_RECORDING) "GRANTED" else "DENIED"}")
        } catch (e: Exception) {
          println("[RsAiFunctionsCommonPlugin] 📱 AudioRecord权限检测失败: ${e.message}")
        }
      }
    }

    // Copying the mutable field into a local gives a stable non-null value for the rest of the
    // call. Because this check runs before the empty-list check, an empty list with no activity
    // still gets NO_ACTIVITY.
    val activityInstance = activity
    if (activityInstance == null) {
      println("[RsAiFunctionsCommonPlugin] ❌ Activity为空，无法执行权限请求")
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    if (permissions.isEmpty()) {
      println("[RsAiFunctionsCommonPlugin] ✅ 权限列表为空，直接返回成功")
      // The empty case uses the same JSON-string shape as the callback replies:
      // {"allGranted":true,"permissions":[]}.
      result.success(JSONObject().apply {
        put("allGranted", true)
        put("permissions", JSONArray())
      }.toString())
      return
    }

    // 检查权限是否已经通过
    val allPermissionsAlreadyGranted = permissions.all { permission ->
      ContextCompat.checkSelfPermission(appContext, permission) == PackageManager.PERMISSION_GRANTED
    }

    // This short-circuit runs before the pending check, so already-granted permissions are
    // answered at once, without a prompt, even while another prompt is outstanding. For example, a
    // granted CAMERA reply is
    // {"allGranted":true,"permissions":[{"permission":"android.permission.CAMERA","granted":true,"status":"granted"}]},
    // with no rationale keys.
    if (allPermissionsAlreadyGranted) {
      println("[RsAiFunctionsCommonPlugin] ✅ 所有权限已通过，直接返回成功")
      val grantedPermissionsResult = JSONObject().apply {
        put("allGranted", true)
        put("permissions", JSONArray().apply {
          permissions.forEach { permission ->
            put(JSONObject().apply {
              put("permission", permission)
              put("granted", true)
              put("status", "granted")
            })
          }
        })
      }
      result.success(grantedPermissionsResult.toString())
      return
    }

    // 检查是否已有权限请求在处理中
    if (pendingResult != null) {
      // Only one prompt at a time: the second caller gets an error, and the first caller's Result
      // stays parked.
      println("[RsAiFunctionsCommonPlugin] ⚠️ 已有权限请求在处理中，返回错误")
      result.error("ALREADY_REQUESTING", "Permission request already in progress", null)
      return
    }

    // Stored before the launch because the callback may arrive any time after it and must find the
    // Result waiting.
    pendingResult = result
    println("[RsAiFunctionsCommonPlugin] 📱 pendingResult设置后: $pendingResult")
    
    try {
      // initPermissionLauncher decides which path runs here. A launcher exists only when the
      // activity is a ComponentActivity whose registration succeeded; otherwise ActivityCompat
      // sends the prompt with requestCode and a listener answers.
      if (permissionLauncher != null) {
        println("[RsAiFunctionsCommonPlugin] 🚀 使用现代化API请求权限")
        pendingPermissions = permissions
        permissionLauncher!!.launch(permissions.toTypedArray())
        println("[RsAiFunctionsCommonPlugin] 📱 现代化权限启动器已启动")
      } else {
        println("[RsAiFunctionsCommonPlugin] 🚀 使用传统API请求权限 (ActivityCompat)")
        println("[RsAiFunctionsCommonPlugin] 🚀 权限数组: ${permissions.toTypedArray()}")
        
        // 使用 ActivityCompat 确保兼容性
        ActivityCompat.requestPermissions(
          activityInstance,
          permissions.toTypedArray(),
          requestCode
        )
        println("[RsAiFunctionsCommonPlugin] 📱 传统权限请求已发送")
        println("[RsAiFunctionsCommonPlugin] 📱 等待权限回调...")
      }
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 权限请求异常: ${e.message}")
      e.printStackTrace()
      // Both fields are cleared on a launch failure so that the next request is not refused as
      // ALREADY_REQUESTING, and this caller gets the error instead of waiting.
      pendingResult = null
      pendingPermissions = null
      result.error("PERMISSION_REQUEST_ERROR", "权限请求失败: ${e.message}", null)
    }
  }

  /**
   * 请求麦克风权限
   */
  private fun requestMicrophonePermission(@NonNull result: Result) {
    // Builds a MethodCall with the same argument shape so that the microphone request reuses every
    // check, reply format and error code of requestPermissions.
    val permissions = listOf(Manifest.permission.RECORD_AUDIO)
    val call = MethodCall("requestPermissions", mapOf("permissions" to permissions))
    requestPermissions(call, result)
  }

  /**
   * 检查权限状态
   */
  private fun checkPermissionStatus(@NonNull call: MethodCall, @NonNull result: Result) {
    // A missing argument is reported as INVALID_ARGUMENT before any check runs.
    val permission = call.argument<String>("permission")

    if (permission == null) {
      println("[RsAiFunctionsCommonPlugin] ❌ 权限检查参数无效")
      result.error("INVALID_ARGUMENT", "Permission must be specified", null)
      return
    }

    try {
      println("[RsAiFunctionsCommonPlugin] 🔍 检查权限状态: $permission")
      // Uses the application context, so this works with no activity attached. It reports only
      // granted or denied, without the rationale fields that need an activity.
      val permissionStatus = ContextCompat.checkSelfPermission(appContext, permission)
      val isGranted = permissionStatus == PackageManager.PERMISSION_GRANTED
      
      val statusText = when (permissionStatus) {
        PackageManager.PERMISSION_GRANTED -> "GRANTED"
        PackageManager.PERMISSION_DENIED -> "DENIED"
        else -> "UNKNOWN($permissionStatus)"
      }
      
      result.success(JSONObject().apply {
        put("permission", permission)
        put("granted", isGranted)
        put("status", if (isGranted) "granted" else "denied")
      }.toString())
      
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 权限状态检查异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_CHECK_ERROR", "权限状态检查失败: ${e.message}", null)
    }
  }

  /**
   * 打开应用设置页面
   */
  private fun openAppSettings(@NonNull result: Result) {
    // The settings screen is started from the activity, so without one the call fails fast with
    // NO_ACTIVITY.
    val activityInstance = activity
    if (activityInstance == null) {
      println("[RsAiFunctionsCommonPlugin] ❌ Activity为空，无法打开设置页面")
      result.error("NO_ACTIVITY", "Activity is null", null)
      return
    }

    try {
      println("[RsAiFunctionsCommonPlugin] 📱 打开应用设置页面")
      val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
        // The "package" URI points the details screen at this app's own package.
        data = Uri.fromParts("package", activityInstance.packageName, null)
        // FLAG_ACTIVITY_NEW_TASK makes the settings screen open as its own task.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
      }
      
      activityInstance.startActivity(intent)
      println("[RsAiFunctionsCommonPlugin] ✅ 应用设置页面已打开")
      // true means only that the intent was started. Whether the user changes anything is not
      // reported; a later checkPermissionStatus call shows that.
      result.success(true)
      
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 打开应用设置页面失败: ${e.message}")
      e.printStackTrace()
      result.error("OPEN_SETTINGS_ERROR", "打开应用设置页面失败: ${e.message}", null)
    }
  }

  /**
   * The binding passes results to every registered listener. Returning true claims the result, and
   * false leaves it for other listeners.
   */
  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean {
    println("[RsAiFunctionsCommonPlugin] 📞 ================ 收到权限结果回调！ ================")
    println("[RsAiFunctionsCommonPlugin] 📞 requestCode: $requestCode")
    println("[RsAiFunctionsCommonPlugin] 📞 permissions: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 📞 grantResults: ${grantResults.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 📞 期望的请求码: ${this.requestCode}")
    println("[RsAiFunctionsCommonPlugin] 📞 当前 pendingResult: $pendingResult")

    if (requestCode == this.requestCode) {
      println("[RsAiFunctionsCommonPlugin] ✅ 权限结果回调匹配，处理结果")
      handlePermissionResult(permissions, grantResults)
      return true
    }

    println("[RsAiFunctionsCommonPlugin] ❌ 不是我们的权限回调")
    return false
  }

  /**
   * 处理权限请求结果（传统方式）
   */
  private fun handlePermissionResult(permissions: Array<String>, grantedResults: IntArray) {
    println("[RsAiFunctionsCommonPlugin] 🎯 收到权限请求结果")
    println("[RsAiFunctionsCommonPlugin] 🎯 权限列表: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 🎯 授权结果: ${grantedResults.joinToString()}")

    // Without a parked Result this returns and nothing is sent, so a stray result never produces a
    // reply.
    val result = pendingResult
    if (result == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有待处理的权限结果")
      return
    }
    
    // 立即清除pendingResult，防止重复处理
    pendingResult = null

    // pendingResult was cleared just above, before the reply is built, so a repeated callback
    // finds null and cannot answer the same Result twice. pendingPermissions is left untouched on
    // this path.
    try {
      val resultJson = JSONObject()
      val permissionResults = JSONArray()

      for (i in permissions.indices) {
        val permissionResult = JSONObject()
        val permission = permissions[i]
        // Permissions and grant codes are matched by index, and a missing code counts as denied.
        // For example, permissions [A, B] with grants [0] give A granted and B denied, because
        // index 1 is past the end of the array.
        val granted = i < grantedResults.size && grantedResults[i] == PackageManager.PERMISSION_GRANTED

        println("[RsAiFunctionsCommonPlugin] 🎯 处理权限结果: $permission -> $granted")

        permissionResult.put("permission", permission)
        permissionResult.put("granted", granted)
        permissionResult.put("status", if (granted) "granted" else "denied")

        // For a denial, shouldShowRequestPermissionRationale returning false is reported as
        // permanentlyDenied true. Both rationale keys are left out when no activity is attached.
        if (!granted) {
          // 检查是否应该显示权限说明
          val activityInstance = activity
          if (activityInstance != null) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
              activityInstance, permission
            )
            println("[RsAiFunctionsCommonPlugin] 🎯 权限被拒绝，是否应显示说明: $permission -> $shouldShowRationale")
            permissionResult.put("shouldShowRationale", shouldShowRationale)
            permissionResult.put("permanentlyDenied", !shouldShowRationale)
          }
        }

        permissionResults.put(permissionResult)
      }

      // allGranted comes from the raw grant codes, not from the per-permission objects. For
      // example, [0, -1] gives false, and an empty array gives true.
      val allGranted = grantedResults.all { it == PackageManager.PERMISSION_GRANTED }
      resultJson.put("permissions", permissionResults)
      resultJson.put("allGranted", allGranted)

      println("[RsAiFunctionsCommonPlugin] ✅ 权限结果处理完成，全部授予: $allGranted")
      println("[RsAiFunctionsCommonPlugin] ✅ 最终结果: $resultJson")

      result.success(resultJson.toString())

    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 处理权限结果异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_RESULT_ERROR", "处理权限结果失败: ${e.message}", null)
    }
  }

  /**
   * 处理传统监听器收到的权限结果
   */
  private fun handleLegacyPermissionResult(permissions: Array<String>, grantResults: IntArray) {
    // Builds the same JSON as handlePermissionResult. Here the pending fields are cleared in
    // finally, after the reply or error has been sent.
    println("[RsAiFunctionsCommonPlugin] 🎯 处理传统权限结果")
    println("[RsAiFunctionsCommonPlugin] 🎯 权限列表: ${permissions.joinToString()}")
    println("[RsAiFunctionsCommonPlugin] 🎯 授权结果: ${grantResults.joinToString()}")

    val result = pendingResult
    if (result == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有待处理的权限结果")
      return
    }

    try {
      val resultJson = JSONObject()
      val permissionResults = JSONArray()

      for (i in permissions.indices) {
        val permissionResult = JSONObject()
        val permission = permissions[i]
        val granted = i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED

        println("[RsAiFunctionsCommonPlugin] 🎯 处理权限: $permission -> $granted")

        permissionResult.put("permission", permission)
        permissionResult.put("granted", granted)
        permissionResult.put("status", if (granted) "granted" else "denied")

        if (!granted) {
          val activityInstance = activity
          if (activityInstance != null) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
              activityInstance, permission
            )
            permissionResult.put("shouldShowRationale", shouldShowRationale)
            permissionResult.put("permanentlyDenied", !shouldShowRationale)
          }
        }

        permissionResults.put(permissionResult)
      }

      // An empty grant array makes all() return true, just as in handlePermissionResult.
      val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
      resultJson.put("permissions", permissionResults)
      resultJson.put("allGranted", allGranted)

      println("[RsAiFunctionsCommonPlugin] ✅ 传统权限处理完成，全部授予: $allGranted")
      println("[RsAiFunctionsCommonPlugin] ✅ 返回结果: $resultJson")

      result.success(resultJson.toString())
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 处理传统权限结果异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_RESULT_ERROR", "处理权限结果失败: ${e.message}", null)
    } finally {
      // Clearing in finally frees the slot even when building the reply throws, so the next prompt
      // is not refused.
      pendingResult = null
      pendingPermissions = null
    }
  }

  /**
   * 处理现代化权限启动器返回的结果
   */
  private fun handleModernPermissionResult(permissionsMap: Map<String, Boolean>) {
    // Receives the RequestMultiplePermissions map, keyed by permission name, from the launcher
    // registered in initPermissionLauncher.
    println("[RsAiFunctionsCommonPlugin] 🎯 处理现代化权限结果")
    println("[RsAiFunctionsCommonPlugin] 🎯 权限结果: $permissionsMap")

    val result = pendingResult
    if (result == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有待处理的权限结果")
      return
    }

    // Both guards return without replying. pendingPermissions is set together with pendingResult
    // before every launch, so both are normally present.
    val permissions = pendingPermissions
    if (permissions == null) {
      println("[RsAiFunctionsCommonPlugin] ⚠️ 没有保存的权限列表")
      return
    }

    try {
      val resultJson = JSONObject()
      val permissionResults = JSONArray()

      for (permission in permissions) {
        val permissionResult = JSONObject()
        // A requested permission absent from the map counts as denied. For example, asking for [A,
        // B] and getting {A=true} reports B as granted false.
        val granted = permissionsMap[permission] ?: false

        println("[RsAiFunctionsCommonPlugin] 🎯 处理权限: $permission -> $granted")

        permissionResult.put("permission", permission)
        permissionResult.put("granted", granted)
        permissionResult.put("status", if (granted) "granted" else "denied")

        if (!granted) {
          val activityInstance = activity
          if (activityInstance != null) {
            val shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
              activityInstance, permission
            )
            permissionResult.put("shouldShowRationale", shouldShowRationale)
            permissionResult.put("permanentlyDenied", !shouldShowRationale)
          }
        }

        permissionResults.put(permissionResult)
      }

      // allGranted is taken over the map's values, not over pendingPermissions. For example,
      // {A=true, B=false} gives false, and an empty map gives true.
      val allGranted = permissionsMap.values.all { it }
      resultJson.put("permissions", permissionResults)
      resultJson.put("allGranted", allGranted)

      println("[RsAiFunctionsCommonPlugin] ✅ 现代化权限处理完成，全部授予: $allGranted")
      println("[RsAiFunctionsCommonPlugin] ✅ 返回结果: $resultJson")

      result.success(resultJson.toString())
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 处理现代化权限结果异常: ${e.message}")
      e.printStackTrace()
      result.error("PERMISSION_RESULT_ERROR", "处理权限结果失败: ${e.message}", null)
    } finally {
      // Cleared after the reply in every case, matching the legacy handler.
      pendingResult = null
      pendingPermissions = null
    }
  }

  private fun getAppVersion(@NonNull result: Result) {
    try {
      // Looks up this app's own package; flags 0 asks for no extra package details.
      val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
      // versionName may be null, so "Unknown" is sent in that case.
      val versionName = packageInfo.versionName ?: "Unknown"
      result.success(versionName)
    } catch (e: Exception) {
      result.error("VERSION_ERROR", "Failed to get app version: ${e.message}", null)
    }
  }

  private fun getDeviceInfo(@NonNull result: Result) {
    try {
      // The HashMap goes through the channel's standard codec as a Dart map. sdkInt arrives as an
      // int, and the other values as strings.
      val deviceInfo = HashMap<String, Any?>().apply {
        put("platform", "Android")
        put("version", Build.VERSION.RELEASE)
        put("model", Build.MODEL)
        put("manufacturer", Build.MANUFACTURER)
        put("brand", Build.BRAND)
        put("device", Build.DEVICE)
        put("sdkInt", Build.VERSION.SDK_INT)
        // Treats a build fingerprint starting with "generic" as non-physical; any other
        // fingerprint reports true.
        put("isPhysicalDevice", Build.FINGERPRINT.startsWith("generic").not())
      }
      result.success(deviceInfo)
    } catch (e: Exception) {
      result.error("DEVICE_ERROR", "Failed to get device info: ${e.message}", null)
    }
  }

  /**
   * 获取SharedPreferences数据
   */
  private fun getSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    // Both fileName and key are required, and the same check guards set and delete.
    val fileName = call.argument<String>("fileName")
    val key = call.argument<String>("key")
    
    if (fileName == null || key == null) {
      result.error("INVALID_ARGUMENT", "fileName and key must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      
      // 检查key是否存在
      if (!sharedPreferences.contains(key)) {
        // An absent key returns null before the marker is read, so a leftover "<key>_type" entry
        // alone never yields a value.
        result.success(null)
        return
      }

      // 根据存储的数据类型获取值
      val value = when (sharedPreferences.getString("${key}_type", null)) {
        "string" -> sharedPreferences.getString(key, null)
        "int" -> sharedPreferences.getInt(key, 0)
        "long" -> sharedPreferences.getLong(key, 0L)
        "float" -> sharedPreferences.getFloat(key, 0f)
        "boolean" -> sharedPreferences.getBoolean(key, false)
        "string_set" -> {
          // A stored set comes back as a list. Its order follows the set's iteration, not the
          // order in which the items were first sent.
          val stringSet = sharedPreferences.getStringSet(key, null)
          stringSet?.let { it.toList() } 
        }
        else -> {
          // 兼容旧数据，直接尝试获取字符串
          sharedPreferences.getString(key, null)
        }
      }

      // Keys without a marker are read as strings. If such a key holds another type, getString
      // throws, and the catch reports GET_SHARED_PREFERENCES_ERROR.
      result.success(value)
    } catch (e: Exception) {
      result.error("GET_SHARED_PREFERENCES_ERROR", "Failed to get SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 设置SharedPreferences数据
   */
  private fun setSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    val key = call.argument<String>("key")
    // The value may be any codec type. null is a valid value here and deletes the key.
    val value = call.argument<Any>("value")
    
    if (fileName == null || key == null) {
      result.error("INVALID_ARGUMENT", "fileName and key must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()

      // 根据value类型存储数据
      when (value) {
        // Removing the value and its "<key>_type" marker together keeps getSharedPreferences from
        // reading a stale type for the key.
        null -> {
          editor.remove(key)
          editor.remove("${key}_type")
        }
        is String -> {
          editor.putString(key, value)
          editor.putString("${key}_type", "string")
        }
        is Int -> {
          // The standard codec delivers a Dart int as Int when it fits in 32 bits, so small
          // integers land here with marker "int".
          editor.putInt(key, value)
          editor.putString("${key}_type", "int")
        }
        is Long -> {
          // Dart ints too large for 32 bits arrive as Long and get marker "long".
          editor.putLong(key, value)
          editor.putString("${key}_type", "long")
        }
        is Float -> {
          editor.putFloat(key, value)
          editor.putString("${key}_type", "float")
        }
        is Boolean -> {
          editor.putBoolean(key, value)
          editor.putString("${key}_type", "boolean")
        }
        is List<*> -> {
          // 假设List包含String类型的值
          val stringSet = value.mapNotNull { it?.toString() }.toSet()
          // The list becomes a set: duplicates collapse, nulls are dropped and other items are
          // stringified. For example, ["a","a",null,1] is stored as {"a","1"}.
          editor.putStringSet(key, stringSet)
          editor.putString("${key}_type", "string_set")
        }
        else -> {
          // A Dart double arrives as Double, not Float, so it lands here and is stored as a
          // string. For example, 3.5 reads back as the string "3.5".
          editor.putString(key, value.toString())
          editor.putString("${key}_type", "string")
        }
      }

      // commit writes synchronously and returns whether the write succeeded; that boolean goes to
      // Dart as the result.
      val success = editor.commit() // 使用commit确保同步写入
      result.success(success)
    } catch (e: Exception) {
      result.error("SET_SHARED_PREFERENCES_ERROR", "Failed to set SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 删除SharedPreferences数据
   */
  private fun deleteSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    val key = call.argument<String>("key")
    
    if (fileName == null || key == null) {
      result.error("INVALID_ARGUMENT", "fileName and key must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      val editor = sharedPreferences.edit()
      // Value and marker are removed in one commit, so neither is left behind without the other.
      editor.remove(key)
      editor.remove("${key}_type")
      val success = editor.commit()
      result.success(success)
    } catch (e: Exception) {
      result.error("DELETE_SHARED_PREFERENCES_ERROR", "Failed to delete SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 获取所有SharedPreferences数据
   */
  private fun getAllSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    
    if (fileName == null) {
      result.error("INVALID_ARGUMENT", "fileName must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      // The map from all() is copied before filtering, so the preferences object's own map is
      // never modified.
      val allData = sharedPreferences.all.toMutableMap()
      
      // 过滤掉类型标记的key
      allData.keys.removeIf { it.endsWith("_type") }
      
      // Every key ending in "_type" is removed, whether it is a marker or a caller's key. The
      // values are sent as stored, without the list conversion that getSharedPreferences applies.
      result.success(allData)
    } catch (e: Exception) {
      result.error("GET_ALL_SHARED_PREFERENCES_ERROR", "Failed to get all SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 清空SharedPreferences
   */
  private fun clearSharedPreferences(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    
    if (fileName == null) {
      result.error("INVALID_ARGUMENT", "fileName must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      // clear removes the type markers along with the values, so the file is left empty.
      val success = sharedPreferences.edit().clear().commit()
      result.success(success)
    } catch (e: Exception) {
      result.error("CLEAR_SHARED_PREFERENCES_ERROR", "Failed to clear SharedPreferences: ${e.message}", null)
    }
  }

  /**
   * 获取所有keys
   */
  private fun getSharedPreferencesKeys(@NonNull call: MethodCall, @NonNull result: Result) {
    val fileName = call.argument<String>("fileName")
    
    if (fileName == null) {
      result.error("INVALID_ARGUMENT", "fileName must be provided", null)
      return
    }

    try {
      val sharedPreferences: SharedPreferences = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE)
      val allKeys = sharedPreferences.all.keys.toMutableSet()
      
      // 过滤掉类型标记的key
      allKeys.removeIf { it.endsWith("_type") }
      
      // Uses the same "_type" suffix filter as getAllSharedPreferences and returns the keys as a
      // list.
      result.success(allKeys.toList())
    } catch (e: Exception) {
      result.error("GET_SHARED_PREFERENCES_KEYS_ERROR", "Failed to get SharedPreferences keys: ${e.message}", null)
    }
  }

  // 获取值类型的辅助方法
  private fun getValueType(value: Any?): String {
    return when (value) {
      is String -> "string"
      is Int -> "int"
      is Long -> "long"
      is Float -> "float"
      is Boolean -> "boolean"
      is Set<*> -> "string_set"
      else -> "unknown"
    }
  }

  /**
   * 初始化权限请求启动器，不支持时回退到传统监听方式
   */
  private fun initPermissionLauncher() {
    // The whole setup sits in a try so that any failure falls back to a request-permissions
    // listener instead of leaving no way to get results.
    try {
      val activityInstance = activity
      if (activityInstance == null) {
        println("[RsAiFunctionsCommonPlugin] ⚠️ Activity为空，无法初始化权限启动器")
        return
      }

      // Only a ComponentActivity can register an activity-result launcher. Any other activity type
      // goes to the listener path.
      if (activityInstance is ComponentActivity) {
        println("[RsAiFunctionsCommonPlugin] ✅ 检测到ComponentActivity，初始化现代化权限启动器")
        // registerForActivityResult throws IllegalStateException once the activity's lifecycle has
        // reached STARTED. That case lands in the catch below and uses the listener fallback.
        permissionLauncher = activityInstance.registerForActivityResult(
          ActivityResultContracts.RequestMultiplePermissions()
        ) { permissionsMap ->
          handleModernPermissionResult(permissionsMap)
        }
        println("[RsAiFunctionsCommonPlugin] ✅ 现代化权限启动器初始化成功")
      } else {
        println("[RsAiFunctionsCommonPlugin] ⚠️ Activity不支持现代化API（类型: ${activityInstance.javaClass.name}），将使用传统方式")
        permissionLauncher = null
        // This lambda is a listener object separate from the plugin itself. It answers legacy
        // results through handleLegacyPermissionResult, which also clears pendingPermissions.
        activityBinding?.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
          if (requestCode == this.requestCode) {
            handleLegacyPermissionResult(permissions, grantResults)
            true
          } else {
            false
          }
        }
      }
    } catch (e: Exception) {
      println("[RsAiFunctionsCommonPlugin] ❌ 初始化权限启动器失败: ${e.message}")
      e.printStackTrace()
      // The launcher is nulled so requestPermissions takes the ActivityCompat path, which this
      // fallback listener then answers.
      permissionLauncher = null
      try {
        activityBinding?.addRequestPermissionsResultListener { requestCode, permissions, grantResults ->
          if (requestCode == this.requestCode) {
            handleLegacyPermissionResult(permissions, grantResults)
            true
          } else {
            false
          }
        }
        println("[RsAiFunctionsCommonPlugin] ✅ 已回退到传统权限处理方式")
      } catch (fallbackError: Exception) {
        println("[RsAiFunctionsCommonPlugin] ❌ 传统权限处理也失败: ${fallbackError.message}")
      }
    }
  }

  /**
   * Both fields are set before initPermissionLauncher because that method reads activity and
   * activityBinding.
   */
  override fun onAttachedToActivity(@NonNull binding: ActivityPluginBinding) {
    println("[RsAiFunctionsCommonPlugin] 🔗 Plugin已绑定到Activity")
    activity = binding.activity
    activityBinding = binding
    
    if (activity != null) {
      // 初始化现代化权限请求启动器
      initPermissionLauncher()
    }
    
    println("[RsAiFunctionsCommonPlugin] 🔗 Activity绑定完成")
  }

  override fun onDetachedFromActivityForConfigChanges() {
    println("[RsAiFunctionsCommonPlugin] 🔗 Plugin从Activity解绑（配置变化）")
    // Clears every request field, so nothing refers to the old activity and a prompt after
    // reattachment is not refused as ALREADY_REQUESTING.
    activityBinding?.removeRequestPermissionsResultListener(this)
    activity = null
    pendingResult = null
    permissionLauncher = null
    pendingPermissions = null
    activityBinding = null
  }

  override fun onReattachedToActivityForConfigChanges(@NonNull binding: ActivityPluginBinding) {
    println("[RsAiFunctionsCommonPlugin] 🔗 Plugin重新绑定到Activity")
    activity = binding.activity
    activityBinding = binding
    // Registers the plugin itself, so onRequestPermissionsResult can answer legacy results.
    // initPermissionLauncher then picks the launcher or listener path again for the new activity.
    binding.addRequestPermissionsResultListener(this)
    activity = binding.activity

    // 重新创建权限请求启动器
    initPermissionLauncher()

    println("[RsAiFunctionsCommonPlugin] 🔗 Activity重新绑定完成")
  }

  override fun onDetachedFromActivity() {
    println("[RsAiFunctionsCommonPlugin] 🔗 Plugin从Activity完全解绑")
    // The same cleanup as on a configuration change, but no reattach call follows.
    activityBinding?.removeRequestPermissionsResultListener(this)
    activity = null
    pendingResult = null
    permissionLauncher = null
    pendingPermissions = null
    activityBinding = null
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Once the handler is removed, calls on this channel are no longer dispatched to the plugin.
    channel.setMethodCallHandler(null)
  }
}
