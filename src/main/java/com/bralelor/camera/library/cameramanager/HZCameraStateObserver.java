/*
 * Watches unsolicited camera replies: constructing the singleton registers it as the
 * DeviceConnector's default callback, so getInstance must run before any reports arrive here.
 * Replies with status 5 are read for a JSON status code, mapped to an event by message name, and
 * passed to each registered callback for system-information and camera-in-use events.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command2.ByteUtils;
import com.bralelor.camera.library.connection.DeviceConnector;
import com.bralelor.camera.library.connection.CameraProtocol;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.CameraResponse;
import com.velvilix.camera.basic.helper.tools.ThreadSafeList;

/**
 * Observes camera status report events and notifies the registered
 * {@link ICallback}s.
 */
public class HZCameraStateObserver extends DeviceConnector.AbstractResponseCallback {

    public static interface ICallback {
        void onCameraStatus(HZSystemInfoModel systemInfo,int status);
    }

    public static HZCameraStateObserver instance = null;

    public ThreadSafeList<ICallback> callbacks = new ThreadSafeList<ICallback>();

    public HZCameraStateObserver() {
        DeviceConnector.getInstance().setDefaultCallback(this);
    }

    public static HZCameraStateObserver getInstance() {
        synchronized (HZCameraStateObserver.class) {
            if (instance == null) {
                instance = new HZCameraStateObserver();
            }
        }
        return instance;
    }

    @Override
    public boolean handleResponse(final CameraProtocol.Reply reply) {
        boolean handled = false;
        // Assumes every reply passed here is a CameraResponse, and that status 5 replies are
        // JsonResponse.
        final CameraResponse r = (CameraResponse) reply;

        if (r.getStatus() == 5) {
            JsonResponse response = (JsonResponse) r;
            int errorCode = response.json.optInt("status");
            String msg = "Camera respond: " + errorCode;
            if (errorCode == 1023) {
                // Skip
                return handled;
            }
            HZCameraEvent event = ByteUtils.eventFromName(r.getMessageName());

            if(event == HZCameraEvent.kCameraInUsed){
                // The connection check runs before callbacks are told, for camera-in-use events
                // only.
                DeviceConnector.getInstance().checkConnection();
            }

            // The size is taken once; entries added during the loop are not visited, and null
            // entries are skipped.
            int count = callbacks.size();
            for (int i = 0; i < count; ++i) {
                final ICallback cb = callbacks.get(i);
                if (cb == null) continue;

                if (event == HZCameraEvent.kNotifySystemInformation || event == HZCameraEvent.kCameraInUsed) {
                    // No system-info model is built here; callbacks receive null and the JSON
                    // status as their status argument.
                    cb.onCameraStatus(null,errorCode);
                }
            }
        }

        return handled;
    }

    @Override
    public void onSendFailed(final CameraProtocol.Identifiable cmd) {
    }
}
