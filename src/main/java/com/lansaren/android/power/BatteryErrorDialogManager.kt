/*
 * Shows a non-cancelable bottom dialog about a battery error at most once per device per local
 * calendar day. tryShowDialog first checks an in-memory showing flag, then a SharedPreferences
 * flag keyed by device ID and today's date, and only then shows the dialog and records that flag.
 * The dialog's button opens the customer-service activity by class name. showDialog clears the
 * showing flag on the main looper one second after it runs, whether or not the dialog was
 * displayed.
 */
package com.lansaren.android.power

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.lansaren.android.log.RsLog
import com.lansaren.android.widget.CommonBottomDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 电量异常弹窗管理器
 * 负责管理电量异常弹窗的显示逻辑和联系客服功能
 */
object BatteryErrorDialogManager {
    
    /**
     * 当前是否正在显示弹窗，用于并发控制
     */
    @Volatile
    private var isDialogShowing = false
    
    /**
     * 最近一次 showDialog 是否成功显示了弹窗
     */
    @Volatile
    private var lastShowSucceeded = false
    
    /**
     * SharedPreferences 文件名及存储键名前缀
     */
    private const val PREFS_NAME = "battery_error_dialog_prefs"
    /**
     * A stored key is this prefix, the device ID, an underscore and the date, so each new day
     * gives a new key that has not been set yet.
     */
    private const val KEY_DIALOG_SHOWN_PREFIX = "battery_error_dialog_"
    
    /**
     * 尝试显示电量异常弹窗
     * @param context 上下文
     * @param deviceId 设备ID
     * @return 是否成功显示弹窗
     */
    fun tryShowDialog(context: Context, deviceId: String?): Boolean {
        // 并发控制：如果弹窗正在显示，直接退出
        if (isDialogShowing) {
            RsLog.I("[BatteryErrorDialog] 弹窗正在显示，跳过")
            return false
        }
        
        // 获取设备ID，如果为空则使用"unknown"作为降级处理
        val actualDeviceId = deviceId?.takeIf { it.isNotEmpty() } ?: "unknown"
        RsLog.I("[BatteryErrorDialog] 检查弹窗，设备ID: $actualDeviceId")
        
        // 检查今天是否已经弹窗过
        if (!shouldShowDialog(context, actualDeviceId)) {
            RsLog.I("[BatteryErrorDialog] 今天已弹窗，跳过")
            return false
        }
        
        // 显示弹窗
        showDialog(context)
        
        if (!lastShowSucceeded) {
            return false
        }
        
        // 标记已弹窗
        markDialogShown(context, actualDeviceId)
        
        return true
    }
    
    /**
     * 检查今天是否应该显示弹窗
     */
    private fun shouldShowDialog(context: Context, deviceId: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // This key must be built the same way as in markDialogShown, or the daily check would
        // never find the stored flag.
        val todayKey = "$KEY_DIALOG_SHOWN_PREFIX${deviceId}_${getTodayDate()}"
        val hasShownToday = prefs.getBoolean(todayKey, false)
        
        RsLog.I("[BatteryErrorDialog] 检查Key: $todayKey, 已弹窗: $hasShownToday")
        
        return !hasShownToday
    }
    
    /**
     * 显示电量异常弹窗
     */
    fun showDialog(context: Context) {
        // 设置显示状态
        isDialogShowing = true
        RsLog.I("[BatteryErrorDialog] 显示弹窗")
        
        try {
            val dialog = object : CommonBottomDialog(context) {
                override fun isCancelable(): Boolean {
                    return false
                }
            }.setTitle(
                context.getString(com.lansaren.android.base.R.string.rs_device_exception)
            ).setContent(
                context.getString(com.lansaren.android.base.R.string.rs_batter_power_error)
            ).setBtn2(
                context.getString(com.lansaren.android.base.R.string.rs_batter_power_contact),
                true
            ) {
                openFeedbackPage(context)
            }
            
            dialog.show()
            lastShowSucceeded = true
        } catch (e: Exception) {
            lastShowSucceeded = false
            RsLog.I("[BatteryErrorDialog] 显示弹窗失败: ${e.message}")
            e.printStackTrace()
        } finally {
            // 1秒后重置状态，避免频繁弹窗
            Handler(Looper.getMainLooper()).postDelayed({
                isDialogShowing = false
            }, 1000L)
        }
    }
    
    /**
     * 打开联系客服页面
     */
    private fun openFeedbackPage(context: Context) {
        try {
            // 使用 setClassName 方式启动
            val intent = Intent().apply {
                // The activity is looked up inside this app's own package, so a failed lookup is
                // caught below and only logged.
                setClassName(context.packageName, "com.lansaren.dimensionplus.feedback.ServiceActivity")
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // 如果启动失败，记录日志
            RsLog.I("[BatteryErrorDialog] 打开联系客服页面失败: ${e.message}")
            e.printStackTrace()
        }
    }
    
    /**
     * 标记已弹窗
     */
    private fun markDialogShown(context: Context, deviceId: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val todayKey = "$KEY_DIALOG_SHOWN_PREFIX${deviceId}_${getTodayDate()}"
        prefs.edit().putBoolean(todayKey, true).apply()
        RsLog.I("[BatteryErrorDialog] 标记已弹窗，Key: $todayKey")
    }
    
    /**
     * 获取今天的日期（yyyy-MM-dd格式）
     */
    private fun getTodayDate(): String {
        // The date comes from the current time in the default time zone, so the day boundary
        // follows the device's clock.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.format(Date())
    }
}
