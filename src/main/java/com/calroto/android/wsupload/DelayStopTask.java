/*
 * When run, asks the service to close its socket and, once the close is reported, tears the
 * service down. Both fields must be set before it runs.
 */
package com.calroto.android.wsupload;

import com.calroto.android.wsupload.log.WsLog;

public class DelayStopTask implements Runnable {
    public KeepAliveService service;
    public int delaySeconds;

    @Override
    public void run() {
        WsLog.a("delayStop delay: " + delaySeconds + "s ok");
        service.requestStop(new KeepAliveService.StopListener() {
            @Override
            public void onStopped() {
                service.stopAndCleanup();
            }

        });
    }
}
