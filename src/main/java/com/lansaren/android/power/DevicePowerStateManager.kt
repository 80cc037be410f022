/*
 * Turns the latest battery and external-power query results into a DevicePowerState, which it
 * publishes through LiveData. Each updateQueryResults call stores both results and checks the
 * rules in order. Any timeout gives ReadError. Next, a battery error code together with the
 * external-power result gives Abnormal or ExternalPower. Last, a successful battery level together
 * with the external-power result gives Charging or Normal. When no rule matches, the previous
 * state stays, starting from Reading.
 */
package com.lansaren.android.power

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lansaren.android.log.RsLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class DevicePowerStateManager {
    companion object {
        private const val TAG = "[power_chain]"
    }
    private val mutablePowerState = MutableLiveData<DevicePowerState>(DevicePowerState.Reading)
    val powerState: LiveData<DevicePowerState> = mutablePowerState
    
    // Coroutine scope
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    private var batteryResult: BatteryQueryResult? = null
    private var externalPowerResult: ExternalPowerQueryResult? = null

    /**
     * The state is posted by setting the LiveData value directly, so this must be called on the
     * main thread.
     */
    fun updateQueryResults(batteryResult: BatteryQueryResult, externalPowerResult: ExternalPowerQueryResult) {
        this.batteryResult = batteryResult
        this.externalPowerResult = externalPowerResult

        updatePowerState()
    }

    private fun updatePowerState() {
        val newState = when {
            // 规则0：如果电量查询或充电查询返回了，但其中有一个超时了，状态为 ReadError
            batteryResult is BatteryQueryResult.Timeout || externalPowerResult is ExternalPowerQueryResult.Timeout -> {
                DevicePowerState.ReadError("读取超时")
            }
            // 规则一：电量异常，充电异常
            isBatteryError(batteryResult) && isExternalPowerAbnormal(externalPowerResult) -> {
                DevicePowerState.Abnormal
            }
            // 规则二：电量异常，充电正常
            isBatteryError(batteryResult) && isExternalPowerCharging(externalPowerResult) -> {
                DevicePowerState.ExternalPower
            }
            // 规则三：电量正常，充电正常
            batteryResult is BatteryQueryResult.Success && isExternalPowerCharging(externalPowerResult) -> {
                // For example, Success(55) with isExternalPower true gives Charging(55).
                DevicePowerState.Charging((batteryResult as BatteryQueryResult.Success).battery)
            }
            // 规则四：电量正常，充电异常
            batteryResult is BatteryQueryResult.Success && isExternalPowerAbnormal(externalPowerResult) -> {
                DevicePowerState.Normal((batteryResult as BatteryQueryResult.Success).battery)
            }
            // 其他情况保持当前状态
            else -> return
        }

        RsLog.I("$TAG manager post state=$newState")
        mutablePowerState.value = newState
    }

    private fun isBatteryError(result: BatteryQueryResult?): Boolean {
        return when (result) {
            is BatteryQueryResult.Error -> {
                // Only these two codes count as a battery error, and other Error codes match no
                // rule.
                result.code == 40031006 || result.code == 40031007
            }
            else -> {false}
        }
    }

    private fun isExternalPowerCharging(result: ExternalPowerQueryResult?): Boolean {
        return result is ExternalPowerQueryResult.Success && result.isExternalPower
    }

    private fun isExternalPowerAbnormal(result: ExternalPowerQueryResult?): Boolean {
        return when (result) {
            is ExternalPowerQueryResult.Success -> !result.isExternalPower
            is ExternalPowerQueryResult.Error -> true
            else -> false
        }
    }
}
