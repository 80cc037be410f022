/*
 * Tracks device orientation for callers that poll it. attachActivity fetches the SensorManager,
 * registerSensors subscribes this listener, and onSensorChanged overwrites public fields with the
 * newest reading. Orientation events set azimuth and roll, while rotation-vector events set
 * rotationVector, a quaternion and a 4x4 rotationMatrix wrapped in scene types. attachActivity
 * must run before registerSensors or unregister, since both use the manager it stores.
 */
package com.lansaren.android.module.pan.phone.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNMatrix4;
import com.lansaren.rsscenekit_module.RSSceneKit.Struct.SCNQuaternion;

public class SensorUtil implements SensorEventListener {

    public static final String TAG = SensorUtil.class.getSimpleName();
    public SensorManager sensorManager;
    public Activity activity;

    public float[] rotationVector;
    public SCNQuaternion quaternion;
    public SCNMatrix4 rotationMatrix;
    public float baseAngle = 0;
    public boolean enabled = true;
    public float roll = 0;

    public float azimuth = 0;

    public SCNQuaternion getQuaternion() {
        return quaternion;
    }

    public void attachActivity(Activity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void unregister() {
        sensorManager.unregisterListener(this);
    }

    public void registerSensors() {
        // Both registrations ask for the fastest delivery rate, so onSensorChanged can run very
        // often, and it allocates new arrays on every rotation-vector event.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
        // Fall back to the rotation vector when no game rotation vector sensor exists
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) == null && sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null) {
            // This runs only when no game rotation vector sensor exists, so at most one
            // rotation-vector sensor feeds the quaternion and the matrix.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_FASTEST);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ORIENTATION:
                // Orientation sensor values are in degrees: index 0 is azimuth and index 2 is
                // roll, and index 1 (pitch) is ignored.
                azimuth = values[0];
                roll = values[2];
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                rotationVector = sensorEvent.values;
                float[] quaternion = new float[4];
                // getQuaternionFromVector writes w, x, y, z, so the SCNQuaternion built below
                // receives the elements reordered to x, y, z, w.
                SensorManager.getQuaternionFromVector(quaternion, rotationVector);
                // Sixteen elements make getRotationMatrixFromVector produce a 4x4 matrix rather
                // than a 3x3 one.
                float[] rm = new float[16];
                SensorManager.getRotationMatrixFromVector(rm, sensorEvent.values);
                rotationMatrix = new SCNMatrix4(rm);
                this.quaternion = new SCNQuaternion(quaternion[1], quaternion[2], quaternion[3], quaternion[0]);
                break;
        }
    }

    public interface sensorIt {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

}
