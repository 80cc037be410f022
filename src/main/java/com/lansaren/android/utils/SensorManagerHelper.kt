/*
 * Registers itself with the accelerometer at game rate and calls the shake callback from
 * onSensorChanged. The last sample's axes and time, and the last shake time, carry state between
 * events. Set the listener before shaking matters, since a null callback drops detected shakes.
 * Call unregister to stop events.
 */
package com.lansaren.android.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * Detects a shake of the phone from the accelerometer: the change of acceleration between two
 * readings at least 70 ms apart exceeds the threshold. Shakes closer than 1 s count once.
 */
class SensorManagerHelper(context: Context) : SensorEventListener {

    /**
     * A missing sensor service leaves this null, and register and unregister then do nothing.
     */
    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var onShake: (() -> Unit)? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    private var lastUpdateTime = 0L
    private var lastShakeTime = 0L

    fun setOnShakeListener(listener: () -> Unit) {
        onShake = listener
    }

    fun register() {
        // Without an accelerometer, nothing is registered and no shake is ever reported.
        val accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME)
    }

    fun unregister() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val now = System.currentTimeMillis()
        val interval = now - lastUpdateTime
        // The first event sees an interval of roughly the whole epoch, so its jump from the zero
        // start values gives a speed near 0, not a false shake.
        if (interval < UPDATE_INTERVAL_MILLIS) {
            return
        }
        lastUpdateTime = now
        val x = event.values[0]
        val y = event.values[1]
        val z = event.values[2]
        val dx = x - lastX
        val dy = y - lastY
        val dz = z - lastZ
        lastX = x
        lastY = y
        lastZ = z
        // Axis values are in m/s². For example, a change of magnitude 25 over 80 ms gives 25 / 80
        // × 10000 = 3125, which reaches the threshold.
        val speed = sqrt((dx * dx + dy * dy + dz * dz).toDouble()) / interval * 10000
        // The gap test uses its own timestamp, so readings that keep crossing the threshold within
        // 1 s fire the callback once.
        if (speed >= SPEED_THRESHOLD && now - lastShakeTime > SHAKE_GAP_MILLIS) {
            lastShakeTime = now
            onShake?.invoke()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    companion object {
        private const val SPEED_THRESHOLD = 3000
        private const val UPDATE_INTERVAL_MILLIS = 70L
        private const val SHAKE_GAP_MILLIS = 1000L
    }
}
