/*
 * Turns accelerometer and magnetometer readings into a compass azimuth in degrees and passes it to
 * a callback. registerListeners must run first: it gets the sensor service and subscribes this
 * object to both sensors at UI rate. unregisterListeners detaches it. Each event replaces the
 * latest vector for its own sensor type. The two most recent vectors are then combined into a
 * rotation matrix, and the heading is reported.
 */
package com.lansaren.android.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * 传感器，方向
 */
class MagnetSensorEventListener(val context: Context) : SensorEventListener {


    var sensorManager: SensorManager? = null //传感器管理器
    var magnetometer: Sensor? = null //磁力传感器
    var accelerometer: Sensor? = null //加速度传感器

    var accelValues =
        FloatArray(3) //加速度在x,y,z三轴上的分量（包含重力加速度g）。
    var magnetValues = FloatArray(3) //磁场在x,y,z三轴上的磁场分量。

    /**
     * Receives an azimuth in [0, 360) on each sensor event, or -1 when no rotation matrix can be
     * built. It defaults to doing nothing.
     */
    var onAzimuthGot: ((Float) -> Unit) = {}

    /**
     * 绑定监听器
     */
    fun registerListeners() {
        //传感器管理者
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
//传感器
        magnetometer = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer?.also { magnetometer -> //将事件动作添加到传感器(主要就是吧数据引入)
            sensorManager?.registerListener(
                this,
                magnetometer,
                SensorManager.SENSOR_DELAY_UI //这里就代表了传感器每隔多长时间获取一次数据
            )
        }
        accelerometer?.also { accelerometer ->
            sensorManager?.registerListener(
                this,
                accelerometer, //想给那个添加监听
                SensorManager.SENSOR_DELAY_UI //监听频率


            )
        }

    }

    /**
     * 移除监听器
     */
    fun unregisterListeners() {
        //将传感器移除,避免浪费资源
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event!!.sensor.type == Sensor.TYPE_ACCELEROMETER) {//将传感器引入一个变量
            accelValues = event.values
        }
        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            magnetValues = event.values
        }
        val r = FloatArray(9)//手机传感器返回坐标系数组

        // While one sensor has not reported yet, its vector is still all zeros, so
        // getRotationMatrix fails and the -1 branch runs.
        if (SensorManager.getRotationMatrix(r, null, accelValues, magnetValues)) {
            val orientation = FloatArray(3)

            SensorManager.getOrientation(r, orientation)

            var azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
            //方位角
            azimuth = (azimuth + 360) % 360
            onAzimuthGot.invoke(azimuth)
        } else {
            // 无法计算方向时回调 -1
            onAzimuthGot.invoke(-1f)
        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }


}
