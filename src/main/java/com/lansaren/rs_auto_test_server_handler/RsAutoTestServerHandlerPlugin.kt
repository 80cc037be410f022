/*
 * Exposes a Flutter method channel named rs_auto_test_server_handler whose handlers answer shoot
 * start, cancel and status requests with maps built from the clock, random numbers and fixed
 * values rather than from any device. The engine attaches the plugin, which creates the channel
 * and registers itself, and onMethodCall dispatches each call by name to a private handler. Every
 * handler replies exactly once through Result, and failures come back as a success reply carrying
 * success false instead of through Result.error, so Dart callers must check that flag. No state is
 * kept between calls, so a shootId returned by startShoot is never looked up later.
 */
package com.lansaren.rs_auto_test_server_handler

import android.os.Build

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.util.Random

/** RsAutoTestServerHandlerPlugin */
class RsAutoTestServerHandlerPlugin: FlutterPlugin, MethodCallHandler {

  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel must be assigned here before any other member touches it, because it is lateinit
    // and reading it earlier throws.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "rs_auto_test_server_handler")
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    // Unknown method names get notImplemented, which the Dart side receives as a
    // MissingPluginException.
    when (call.method) {
      "startShoot" -> startShoot(call, result)
      "cancelShoot" -> cancelShoot(call, result)
      "getShootStatus" -> getShootStatus(call, result)
      "getPlatformVersion" -> getPlatformVersion(result)
      "isServiceAvailable" -> isServiceAvailable(result)
      else -> result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handler stops the messenger from routing further calls to this instance.
    channel.setMethodCallHandler(null)
  }

  private fun getPlatformVersion(result: Result) {
    result.success("Android ${Build.VERSION.RELEASE}")
  }

  // MARK: - 自动化测试拍摄处理方法
  
  /**
   * 启动拍摄
   */
  private fun startShoot(call: MethodCall, result: Result) {
    try {
      // A missing or non-map argument yields null, and each lookup below then falls back to its
      // default.
      val args = call.arguments as? Map<String, Any>
      
      println("🎬 [RS_AUTO_TEST_HANDLER] 开始拍摄，参数: $args")
      
      // 解析拍摄参数
      val mode = args?.get("mode") as? String ?: "classic"
      val projectName = args?.get("projectName") as? String ?: "未命名项目"
      val settings = args?.get("settings") as? Map<String, Any> ?: emptyMap()
      val deviceConfig = args?.get("deviceConfig") as? Map<String, Any> ?: emptyMap()
      
      // 生成拍摄ID
      val shootId = "shoot_${System.currentTimeMillis()}"
      
      // 模拟拍摄启动成功
      Thread.sleep(100) // 模拟异步操作
      
      // The IDs and timestamps each read the clock separately, so shootId, project id, createdAt
      // and timestamp can differ by a millisecond, and two starts in the same millisecond get the
      // same shootId.
      val response = mapOf(
        "success" to true,
        "shootId" to shootId,
        "status" to "shooting",
        "estimatedDuration" to 300, // 5分钟
        "progress" to 0,
        "currentStep" to "初始化拍摄",
        "totalSteps" to 10,
        "deviceInfo" to mapOf(
          "camera" to mapOf(
            "model" to "Galois Pro",
            "resolution" to "8K",
            "connected" to true
          ),
          "gimbal" to mapOf(
            "model" to "DJI RS3",
            "battery" to 85,
            "connected" to true
          )
        ),
        "projectInfo" to mapOf(
          "name" to projectName,
          "mode" to mode,
          "id" to "project_${System.currentTimeMillis()}",
          "createdAt" to System.currentTimeMillis()
        ),
        "timestamp" to System.currentTimeMillis()
      )
      
      println("🎬 [RS_AUTO_TEST_HANDLER] 拍摄启动成功: $shootId")
      result.success(response)
      
    } catch (e: Exception) {
      println("❌ [RS_AUTO_TEST_HANDLER] 开始拍摄失败: $e")
      // Failures are still delivered through success, tagged with code 500, so the Dart future
      // completes normally rather than throwing.
      result.success(mapOf(
        "success" to false,
        "error" to "开始拍摄失败: ${e.message}",
        "code" to 500,
        "timestamp" to System.currentTimeMillis()
      ))
    }
  }
  
  /**
   * 取消拍摄
   */
  private fun cancelShoot(call: MethodCall, result: Result) {
    try {
      val args = call.arguments as? Map<String, Any>
      val shootId = args?.get("shootId") as? String
      
      println("❌ [RS_AUTO_TEST_HANDLER] 取消拍摄，ID: $shootId")
      
      // A null or empty shootId ends the call with a code 400 reply, and the return keeps the
      // reply below from answering the same Result a second time.
      if (shootId.isNullOrEmpty()) {
        result.success(mapOf(
          "success" to false,
          "error" to "缺少必要参数: shootId",
          "code" to 400,
          "timestamp" to System.currentTimeMillis()
        ))
        return
      }
      
      // 模拟拍摄取消成功
      Thread.sleep(50) // 模拟异步操作
      
      // Each value comes from a fresh Random, so finalProgress ranges 0 to 99, savedImages 0 to 49
      // and dataSize 0MB to 499MB, and repeated cancels of one ID give different numbers.
      val response = mapOf(
        "success" to true,
        "shootId" to shootId,
        "status" to "cancelled",
        "message" to "拍摄已取消",
        "finalProgress" to Random().nextInt(100),
        "cancelledAt" to System.currentTimeMillis(),
        "salvageInfo" to mapOf(
          "savedImages" to Random().nextInt(50),
          "recoverable" to true,
          "dataSize" to "${Random().nextInt(500)}MB"
        ),
        "timestamp" to System.currentTimeMillis()
      )
      
      println("❌ [RS_AUTO_TEST_HANDLER] 拍摄取消成功: $shootId")
      result.success(response)
      
    } catch (e: Exception) {
      println("❌ [RS_AUTO_TEST_HANDLER] 取消拍摄失败: $e")
      // Unlike the startShoot failure reply, this one carries status error and no code.
      result.success(mapOf(
        "success" to false,
        "error" to "取消拍摄失败: ${e.message}",
        "status" to "error",
        "timestamp" to System.currentTimeMillis()
      ))
    }
  }
  
  /**
   * 获取拍摄状态
   */
  private fun getShootStatus(call: MethodCall, result: Result) {
    try {
      // Here the argument is read as a bare string rather than a map with a shootId key, and it is
      // only logged.
      val shootId = call.arguments as? String
      
      println("📊 [RS_AUTO_TEST_HANDLER] 获取拍摄状态，项目ID: $shootId")
      
      // 模拟拍摄状态数据
      val currentTime = System.currentTimeMillis()
      // Progress cycles 0 to 99 every 100 seconds of wall-clock time while currentDuration and
      // timeRemaining cycle over 300 seconds, so the two drift independently. For example at
      // 123456 ms the second count is 123, giving progress 23, step group 3, 46 captured images,
      // 230MB, camera battery 89, gimbal battery 83, currentDuration 123 and timeRemaining 177.
      val progress = ((currentTime / 1000) % 100).toInt() // 模拟进度变化
      // Only progress 96 to 99 counts as completed, four seconds of each cycle, after which
      // progress wraps to 0 and the status returns to shooting.
      val isCompleted = progress > 95
      
      val response = mapOf(
        "success" to true,
        "status" to (if (isCompleted) "completed" else "shooting"),
        "progress" to progress,
        "currentStep" to (if (isCompleted) "拍摄完成" else "正在拍摄第${progress / 10 + 1}组"),
        "totalSteps" to 10,
        "currentDuration" to (currentTime / 1000) % 300, // 当前执行时间
        "estimatedDuration" to 300, // 预估总时间
        "timeRemaining" to if (isCompleted) 0L else (300 - (currentTime / 1000) % 300),
        "capturedImages" to (progress * 2), // 模拟已拍摄图片数量
        "totalImages" to 200, // 预估总图片数量
        "storageUsed" to "${progress * 10}MB", // 模拟存储使用量
        "batteryLevel" to mapOf(
          "camera" to (100 - progress / 2),
          "gimbal" to (90 - progress / 3)
        ),
        "environmentInfo" to mapOf(
          "temperature" to "25°C",
          "humidity" to "45%",
          "lighting" to "良好"
        ),
        "timestamp" to currentTime
      )
      
      println("📊 [RS_AUTO_TEST_HANDLER] 拍摄状态: ${response["status"]}, 进度: ${response["progress"]}%")
      result.success(response)
      
    } catch (e: Exception) {
      println("❌ [RS_AUTO_TEST_HANDLER] 获取拍摄状态失败: $e")
      result.success(mapOf(
        "success" to false,
        "error" to "获取拍摄状态失败: ${e.message}",
        "status" to "error",
        "timestamp" to System.currentTimeMillis()
      ))
    }
  }
  
  /**
   * 检查服务可用性
   */
  private fun isServiceAvailable(result: Result) {
    try {
      println("🔍 [RS_AUTO_TEST_HANDLER] 检查服务可用性")
      
      // Availability is a constant, so the false reply in the catch below is the only other answer
      // a caller can get.
      val isAvailable = true // 默认返回可用
      
      println("🔍 [RS_AUTO_TEST_HANDLER] 服务可用性: $isAvailable")
      result.success(isAvailable)
      
    } catch (e: Exception) {
      println("❌ [RS_AUTO_TEST_HANDLER] 检查服务可用性失败: $e")
      result.success(false)
    }
  }
}
