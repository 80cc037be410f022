/*
 * A singleton that listens to the gyroscope, integrates its angular speed into two clamped angles,
 * and passes them to image views as fractions of the limit. Each view has a flag in a map that
 * says whether its host activity is registered; the activity is found by unwrapping the view's
 * context, and only flagged views get updates. Registering or resuming an activity starts the
 * sensor; pausing stops it, and so does unregistering the last activity. After each start,
 * integration begins again at the next event, but the angles keep their values.
 */
package com.cydetec.common.vr.view.gyroscope;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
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
 * Integrates the gyroscope while a registered activity is shown and pushes the tilt (-1..1 per
 * axis) to the GyroscopeImageViews of those activities.
 */
public class GyroscopeManager implements SensorEventListener {

    private static final GyroscopeManager INSTANCE = new GyroscopeManager();

    /**
     * The value is true while the view's activity is registered; views of other activities stay in
     * the map but get no tilt.
     */
    private final Map<GyroscopeImageView, Boolean> viewStates = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    private SensorManager sensorManager;
    private long lastTimestamp;
    private double angleX;
    private double angleY;
    /**
     * Both angles are clamped to ±π/2 radians, so the fractions passed to update stay within
     * -1..1.
     */
    private final double maxAngle = Math.PI / 2;
    private final float sensitivity = 1.0f;

    private GyroscopeManager() {
    }

    public static GyroscopeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when no activity is found in the context chain; such a view never matches an
     * activity, because null activities are never registered.
     */
    private static Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void register(GyroscopeImageView view) {
        // The flag reflects the activity's state at this moment; registering or unregistering the
        // activity later updates it.
        viewStates.put(view, activities.contains(findActivity(view)));
    }

    public void unregister(GyroscopeImageView view) {
        viewStates.remove(view);
    }

    /**
     * Starts delivering tilt to the activity's views.
     */
    public void register(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        for (GyroscopeImageView view : viewStates.keySet()) {
            if (findActivity(view) == activity) {
                viewStates.put(view, true);
            }
        }
        // startSensor does nothing while a sensorManager is held, so registering a second activity
        // does not add the listener twice.
        startSensor(activity);
    }

    /**
     * Stops delivering tilt to the activity's views.
     */
    public void unregister(Activity activity) {
        activities.remove(activity);
        for (GyroscopeImageView view : viewStates.keySet()) {
            if (findActivity(view) == activity) {
                viewStates.put(view, false);
            }
        }
        if (activities.isEmpty()) {
            stopSensor();
        }
    }

    /**
     * The activity is shown again: its views move with the tilt again.
     */
    public void onActivityResume(Activity activity) {
        for (GyroscopeImageView view : viewStates.keySet()) {
            if (findActivity(view) == activity) {
                view.setOnPause(false);
            }
        }
        if (activities.contains(activity)) {
            startSensor(activity);
        }
    }

    /**
     * The activity is hidden: its views keep their offset until resumed.
     */
    public void onActivityPause(Activity activity) {
        for (GyroscopeImageView view : viewStates.keySet()) {
            if (findActivity(view) == activity) {
                view.setOnPause(true);
            }
        }
        // The sensor stops here even if other registered activities remain; the next resume of a
        // registered activity starts it again.
        stopSensor();
    }

    private void startSensor(Context context) {
        if (sensorManager == null) {
            sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) {
                return;
            }
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
            // A zero timestamp makes the first event only record its time, so the period the
            // sensor was off is not integrated as one large step.
            lastTimestamp = 0;
        }
    }

    private void stopSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // With no views, the reference time is dropped, so integration starts afresh once a view
        // is registered.
        if (viewStates.isEmpty()) {
            lastTimestamp = 0;
            return;
        }
        if (event.sensor.getType() != Sensor.TYPE_GYROSCOPE) {
            return;
        }
        // Example: values[0] = 0.5 rad/s over a 20 ms gap (20,000,000 ns) adds 0.5 × 0.02 × 2 ×
        // 1.0 = 0.02 rad to angleX; the factor 2 doubles the measured rotation.
        if (lastTimestamp != 0) {
            // angular speed (rad/s) integrated over the nanosecond gap
            angleX += event.values[0] * (event.timestamp - lastTimestamp) * 0.000000001f * 2.0f * sensitivity;
            angleY += event.values[1] * (event.timestamp - lastTimestamp) * 0.000000001f * 2.0f * sensitivity;
            angleX = Math.max(-maxAngle, Math.min(maxAngle, angleX));
            angleY = Math.max(-maxAngle, Math.min(maxAngle, angleY));
            for (Map.Entry<GyroscopeImageView, Boolean> entry : viewStates.entrySet()) {
                // Views whose activity is not registered are skipped, but the shared angles still
                // change for everyone.
                if (entry.getValue()) {
                    // rotation about the Y axis shifts horizontally, about the X axis vertically
                    entry.getKey().update(angleY / maxAngle, angleX / maxAngle);
                }
            }
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
