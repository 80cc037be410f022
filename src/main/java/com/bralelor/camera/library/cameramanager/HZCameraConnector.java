/*
 * Keeps one connection to the camera and turns the DeviceConnector's listener events into
 * connected, disconnected and failed callbacks for a single ICallback. connect resolves the camera
 * address and starts the client; onConnected then syncs date and time and queries photo modes
 * before notifying. Every disconnect path resets the state to kNotConnected and clears the cached
 * firmware info and supported photo modes, so nothing from the previous camera carries into the
 * next connection.
 */
package com.bralelor.camera.library.cameramanager;

import android.content.Context;

import com.bralelor.camera.library.connection.CameraHost;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.velvilix.camera.network.HZCameraNetworkUtils;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;

public class HZCameraConnector implements DeviceConnector.ConnectionListener {

    public enum ConnectionState2 {
        kNotConnected, kConnecting, kConnected
    }

    public interface ICallback {
        void onConnected();
        void onDisconnected(ErrorType error);
        void onConnectFailed(ErrorType error);
    }

    public static HZCameraConnector instance = null;

    public CameraHost addressProvider;
    public DeviceConnector cameraClient;
    public ConnectionState2 state;
    public ICallback callback = null;

    public HZCameraConnector() {
        state = ConnectionState2.kNotConnected;
        addressProvider = CameraHost.getInstance();
        cameraClient = DeviceConnector.getInstance();
        // The connector is the listener of the shared DeviceConnector, and the overridden methods
        // below receive its connection events.
        cameraClient.setListener(this);
    }

    public static HZCameraConnector getInstance() {
        synchronized (HZCameraConnector.class) {
            if (instance == null) {
                instance = new HZCameraConnector();
            }
        }

        return instance;
    }

    @Override
    public void onConnected() {
        state = ConnectionState2.kConnected;
        // Date sync and the photo-mode query run before the callback, so the listener is notified
        // only after both requests have been issued.
        HZCameraSettings.getInstance().syncDateTime(null);

        CameraStateManager stateManager = CameraStateManager.getInstance();
        stateManager.queryPhotoModes(cameraClient);

        if (callback != null) {
            callback.onConnected();
        }
    }

    @Override
    public void onReceiveTimeout() {
        disconnectWithError(ErrorType.kNoKeepAlivePacketReceived);
    }

    @Override
    public void onSocketError() {
        disconnectWithError(ErrorType.kExceptionOccurs);
    }

    /**
     * A completed send is handled as a remote-side disconnect, not as success.
     */
    @Override
    public void onSendComplete() {
        disconnectWithError(ErrorType.kRemoteError);
    }

    @Override
    public void onConnectionLost() {
        // Unlike disconnectWithError, this runs even when already disconnected and reports
        // onConnectFailed rather than onDisconnected.
        state = ConnectionState2.kNotConnected;
        HZCameraConfigure.getInstance().clearFirmwareInfo();
        HZCameraTakingPhotoModeManager.getInstance().clearSupportedModes();

        if (callback != null) {
            callback.onConnectFailed(ErrorType.kExceptionOccurs);
        }
    }

    @Override
    public void onStop() {
        disconnectWithError(ErrorType.kNormal);
    }

    public final void disconnectWithError(ErrorType error) {
        // Returning when already disconnected means repeated timeout, error or stop events produce
        // only one onDisconnected call.
        if (state == ConnectionState2.kNotConnected) {
            return;
        }

        state = ConnectionState2.kNotConnected;
        HZCameraConfigure.getInstance().clearFirmwareInfo();
        HZCameraTakingPhotoModeManager.getInstance().clearSupportedModes();

        if (callback != null) {
            callback.onDisconnected(error);
        }
    }

    public synchronized void connect() {
        // Only a disconnected connector starts a new attempt; while kConnecting a second call does
        // nothing, and when already connected the caller is simply told again through onConnected.
        if (state == ConnectionState2.kNotConnected) {
            state = ConnectionState2.kConnecting;

            // Refreshing the camera address needs a live application context; without one the
            // address provider is read without this step.
            if (HZCameraEnv.appContext != null) {
                Context context = HZCameraEnv.appContext.get();
                if (context != null) {
                    HZCameraNetworkUtils netUtils = new HZCameraNetworkUtils(context);
                    netUtils.setupCameraAddress();
                }
            }

            InetSocketAddress address = addressProvider.toSocketAddress();
            if (address != null) {
                cameraClient.connect(address);
            } else {
                state = ConnectionState2.kNotConnected;

                if (callback != null) {
                    callback.onConnectFailed(ErrorType.kHotspotInvalid);
                }
            }
        } else if (state == ConnectionState2.kConnected) {
            if (callback != null) {
                callback.onConnected();
            }
        }
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public enum ErrorType {
        kNormal,
        kHotspotInvalid,
        kExceptionOccurs,
        kRemoteError,
        kNoKeepAlivePacketReceived,
        kUnknown
    }
}
