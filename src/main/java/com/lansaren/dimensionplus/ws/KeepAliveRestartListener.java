/*
 * When the keep-alive service reports that it has stopped, the service is cleaned up and SDK setup
 * is rerun, but only if initSdk has already stored an application.
 */
package com.lansaren.dimensionplus.ws;

import com.calroto.android.wsupload.KeepAliveService;

public class KeepAliveRestartListener implements KeepAliveService.StopListener {

    @Override
    public void onStopped() {
        KeepAliveService.getInstance().stopAndCleanup();
        if (WsUtils.getApplication() != null) {
            WsUtils.initSdk(WsUtils.getApplication());
        }
    }
}
