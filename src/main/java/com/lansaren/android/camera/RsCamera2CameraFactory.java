/*
 * Supplies CameraX with camera objects for the ids returned by RsCamera's companion. Each camera
 * is built by reflection on the internal Camera2 camera class, using this factory's own camera
 * manager, state registry and thread configuration. A stock Camera2CameraFactory is created in the
 * constructor and kept as the delegate. It answers the coordinator, manager, presence and
 * id-update calls, and it supplies the camera whenever the reflective construction throws. All of
 * these paths use fallbackCameraFactory, so it must be built before any other method is called.
 */
package com.lansaren.android.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.camera.camera2.internal.Camera2CameraFactory;
import androidx.camera.camera2.internal.compat.CameraManagerCompat;
import androidx.camera.camera2.internal.concurrent.Camera2CameraCoordinator;
import androidx.camera.core.CameraIdentifier;
import androidx.camera.core.CameraUnavailableException;
import androidx.camera.core.InitializationException;
import androidx.camera.core.concurrent.CameraCoordinator;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CameraStateRegistry;
import androidx.camera.core.impl.CameraThreadConfig;
import androidx.camera.core.impl.Observable;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public final class RsCamera2CameraFactory implements CameraFactory {

    /**
     * Shared by every camera built in getCamera, so all of them go through one manager bound to
     * the scheduler handler.
     */
    public final CameraManagerCompat cameraManager;
    public final CameraStateRegistry cameraStateRegistry;
    public final CameraThreadConfig cameraThreadConfig;
    /**
     * Set once in the constructor and then used by every delegating method and by the getCamera
     * error path.
     */
    public CameraFactory fallbackCameraFactory;

    /**
     * Builds this factory's own manager and registry before creating the stock factory, because
     * getCamera hands the first two to each reflectively built camera.
     */
    @SuppressLint("RestrictedApi")
    public RsCamera2CameraFactory(@NonNull Context context, @NonNull CameraThreadConfig cameraThreadConfig) {
        this.cameraThreadConfig = cameraThreadConfig;
        this.cameraManager = CameraManagerCompat.from(context, cameraThreadConfig.getSchedulerHandler());
        // The second argument caps how many cameras the registry allows open at once, here one.
        this.cameraStateRegistry = new CameraStateRegistry(new Camera2CameraCoordinator(cameraManager), 1);
        try {
            // The lambda passes only context, thread config, selector and retry timeout on, so the
            // null config and calculator given below never reach the stock factory.
            Provider provider = (ctx, threadConfig, selector, openRetryTimeout, config, calculator) -> new Camera2CameraFactory(ctx, threadConfig, selector, openRetryTimeout);
            // Built through a constructor reference. Construction fails when the stock factory throws
            // InitializationException.
            fallbackCameraFactory = provider.newInstance(context, cameraThreadConfig, null, -1L, null, null);
        } catch (InitializationException e) {
            // The checked InitializationException is wrapped unchecked, so a failure surfaces from
            // the constructor instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The id set comes from RsCamera's companion, not from the camera manager, so it can differ
     * from what the stock factory reports.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public @NonNull
    Set<String> getAvailableCameraIds() {
        return RsCamera.Companion.getCameraIds();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public @NonNull
    CameraInternal getCamera(@NonNull String cameraId) throws CameraUnavailableException {
        // Ids outside the RsCamera set are rejected here, before either construction path is
        // tried.
        if (!getAvailableCameraIds().contains(cameraId)) {
            throw new IllegalArgumentException(
                    "The given camera id is not on the available camera id list.");
        }
        try {
            Class<?> aClass = Class.forName("androidx.camera.camera2.internal.Camera2CameraImpl");
            // Looks up the five-argument constructor, taking manager, id, registry, camera
            // executor and scheduler handler, and makes the non-public constructor callable.
            Constructor<?> constructor = aClass.getDeclaredConstructor(CameraManagerCompat.class, String.class, CameraStateRegistry.class, Executor.class, Handler.class);
            constructor.setAccessible(true);
            return (CameraInternal) constructor.newInstance(cameraManager, cameraId, cameraStateRegistry, cameraThreadConfig.getCameraExecutor(), cameraThreadConfig.getSchedulerHandler());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, from a missing class or constructor to an exception thrown inside the
            // constructor, is printed and then handled by the stock factory for the same id.
            return fallbackCameraFactory.getCamera(cameraId);
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCameraIdsUpdated(@NonNull List<String> cameraIds) throws InitializationException {
        // Id updates only reach the stock factory, and a failure there propagates as
        // InitializationException.
        fallbackCameraFactory.onCameraIdsUpdated(cameraIds);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public @NonNull
    CameraCoordinator getCameraCoordinator() {
        return fallbackCameraFactory.getCameraCoordinator();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public @NonNull
    Object getCameraManager() {
        return fallbackCameraFactory.getCameraManager();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public @NonNull
    Observable<List<CameraIdentifier>> getCameraPresenceSource() {
        return fallbackCameraFactory.getCameraPresenceSource();
    }
}
