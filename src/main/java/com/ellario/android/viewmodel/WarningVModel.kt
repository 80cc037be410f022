/*
 * Tracks battery temperature from ACTION_BATTERY_CHANGED broadcasts and raises a warning flag when
 * it reaches a per-device threshold. registerBatteryReceiver picks the threshold and starts
 * updating temperature and voltage from each broadcast. checkTemperatureWarning compares the
 * latest reading against the threshold and sets showTempWarning. Call registerBatteryReceiver
 * before checking, and call unregisterBatteryReceiver with a Context afterwards.
 */
package com.ellario.android.viewmodel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.logMessageFourth
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import java.text.SimpleDateFormat

class WarningVModel(scope: ModuleScope) : RsViewModel(scope) {

    private val projectDataModel: ProjectDataModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            ProjectDataModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    // 通过反射以 ModuleScope 构造 ViewModel，并绑定 store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(scope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }

    /**
     * In degrees, matching temperature after the divide by ten; it is replaced on each
     * registration.
     */
    var temperatureThreshold: Float = 40f

    /**
     * Stays -1 until the first broadcast arrives, which is below any positive threshold, so no
     * warning fires before then.
     */
    var temperature : Float = -1f
        private set
    var voltage: Int = -1

    private var batteryReceiver: BroadcastReceiver? = null

    /**
     * Pattern uses the default locale.
     */
    val dateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy/MM/dd") }

    private val tempWarningSource by lazy { MutableLiveData<Boolean>() }
    val showTempWarning: LiveData<Boolean> by lazy { tempWarningSource }


    fun registerBatteryReceiver(context: Context, deviceType: DeviceType) {
        temperatureThreshold = CaptureGlobal.getDeviceFocus(deviceType)
        // A -1 from getDeviceFocus is treated as no value for this device, and the threshold falls
        // back to 40.
        if (temperatureThreshold == -1f) {
            temperatureThreshold = 40f;
        }
        batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent gives -1, and a missing extra gives 0.
                val temperatureVal = intent?.getIntExtra("temperature", 0) ?: -1
                val voltageVal: Int? = intent?.getIntExtra("voltage", 0)
                val plugged: Int? = intent?.getIntExtra("plugged", 0)
                temperature = temperatureVal.toFloat()
                // Readings are in tenths of a degree: 352 becomes 35.2.
                if (intent != null) {
                    // Dividing only for a real intent keeps the -1 sentinel intact instead of
                    // turning it into -0.1.
                    temperature /= 10;
                }
                logMessageFourth("电池温度 $temperature 电量 $voltageVal 充电 $plugged")
                // Voltage stays at -1 when the intent is null.
                voltage = voltageVal ?: -1
            }
        }
        // The battery broadcast is sticky, so onReceive runs soon after registration with the last
        // known values.
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    fun unregisterBatteryReceiver(context: Context) {
        // Unregisters the receiver stored by the most recent registerBatteryReceiver call.
        context.unregisterReceiver(batteryReceiver)
    }

    fun checkTemperatureWarning() {
        // Equal counts as over the threshold: with a threshold of 40, a raw 352 gives 35.2 and
        // returns early, while 400 gives 40.0 and sets the warning.
        if (temperature < temperatureThreshold) {
            return
        }
        // Only ever sets true; nothing here resets the flag to false.
        tempWarningSource.value = true
    }

}
