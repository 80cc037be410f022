/*
 * Turns gyroscope readings into tilt ratios for registered image views, through one shared
 * listener. Views register themselves but become active only once the activity they belong to is
 * registered. registerActivity also starts listening to the gyroscope. Each event integrates
 * angular speed into two clamped angles, which are passed as ratios to every active view.
 */
package com.lansaren.dimensionplus.gyroscope;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责管理陀螺仪的单例类
 */
public class GyroscopeManager implements SensorEventListener {

    /**
     * Maps each registered view to whether it currently receives tilt updates.
     */
    public Map<GyroscopeImageView, Boolean> viewStates = new HashMap<>();
    public List<Activity> activities = new ArrayList<>();
    public long lastTimestamp;
    public double angleX;
    public double angleY;
    /**
     * Angles are clamped to plus or minus this value, which is a quarter turn.
     */
    public double maxAngle = (Math.PI / 2);
    public float sensitivity = 1.0f;
    public SensorManager sensorManager;

    public static GyroscopeManager getInstance() {
        return GyroscopeManagerHolder.get();
    }

    /**
     * Marks the view active only if its activity is already registered. Otherwise registerActivity
     * marks it active later.
     */
    public void registerView(GyroscopeImageView imageView) {
        if (activities.contains(findActivity(imageView))) {
            viewStates.put(imageView, true);
        } else {
            viewStates.put(imageView, false);
        }
    }

    /**
     * Walks up the parent chain until it finds a view whose context is an Activity, and returns
     * null if there is none.
     */
    public final Activity findActivity(View imageView) {
        if (imageView.getContext() instanceof Activity) {
            return (Activity) imageView.getContext();
        } else if (imageView.getParent() instanceof View) {
            return findActivity((View) imageView.getParent());
        } else {
            return null;
        }
    }

    /**
     * Besides this activity's views, the loop also re-marks the views of every registered
     * activity. The SensorManager is fetched only when none is held. lastTimestamp is reset so
     * that the first event after registering only records a time.
     */
    public void registerActivity(Activity activity) {

        activities.add(activity);

        for (GyroscopeImageView imageView : viewStates.keySet()) {
            for (Activity registered : activities) {
                if (findActivity(imageView) == registered)
                    viewStates.put(imageView, true);
            }
        }

        if (sensorManager == null) {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        Sensor sensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST);
        lastTimestamp = 0;
    }

    public void unregisterView(GyroscopeImageView imageView) {
        viewStates.remove(imageView);
    }

    /**
     * Marks the activity's views inactive, then stops listening and drops the SensorManager, so
     * the next registerActivity fetches it again.
     */
    public void unregisterActivity(Activity activity) {

        activities.remove(activity);

        for (GyroscopeImageView imageView : viewStates.keySet()) {
            if (findActivity(imageView) == activity)
                viewStates.put(imageView, false);
        }

        if (sensorManager == null) return;
        sensorManager.unregisterListener(this);
        sensorManager = null;
    }

    /**
     * Integrates angular speed. Values are radians per second and timestamps are nanoseconds, so
     * the 1e-9 factor converts the interval to seconds, and the result is doubled and scaled by
     * sensitivity. Example: 0.5 rad/s over 20,000,000 ns adds 0.5 × 0.02 × 2 = 0.02 rad.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        // With no views there is nothing to update. Clearing lastTimestamp stops the next interval
        // from spanning the idle time.
        if (viewStates.isEmpty()) {
            lastTimestamp = 0;
            return;
        }

        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;//如果不是陀螺仪传感器传回的数据则直接返回
        }

        // The first event has no earlier time to compare with, so it only stores its timestamp.
        if (lastTimestamp != 0) {
            angleX += event.values[0] * (event.timestamp - lastTimestamp) * 0.000000001f * 2.0f * sensitivity;
            angleY += event.values[1] * (event.timestamp - lastTimestamp) * 0.000000001f * 2.0f * sensitivity;

            if (angleX > maxAngle) angleX = maxAngle;
            if (angleX < -maxAngle) angleX = -maxAngle;
            if (angleY > maxAngle) angleY = maxAngle;
            if (angleY < -maxAngle) angleY = -maxAngle;

            // Dividing by maxAngle maps each angle into -1 to 1. For example, an angleY of π/4
            // gives a ratio of 0.5.
            for (GyroscopeImageView imageView : viewStates.keySet()) {
                if (viewStates.get(imageView)) {
                    // rotation about the Y axis shifts horizontally, about the X axis vertically
                    imageView.setTilt(angleY / maxAngle, angleX / maxAngle);
                }
            }
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private GyroscopeManager() {
        super();
    }

    /**
     * The holder class is initialized on the first call to get, which creates the single instance
     * once under the JVM's class-initialization rules.
     */
    public static class GyroscopeManagerHolder {
        public static final GyroscopeManager INSTANCE = new GyroscopeManager();

        public static GyroscopeManager get() {
            return INSTANCE;
        }
    }
}
