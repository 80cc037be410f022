package com.lansaren.android.networkdetection.netease.LDNetDiagnoService;

/**
 * Stand-in for NetEase's LDNetDiagnoService listener (the app carries the library under its own
 * package; no registry serves it). Both callbacks arrive on the main thread.
 */
public interface LDNetDiagnoListener {

    /**
     * The whole diagnosis log, once the run has ended (or was stopped).
     */
    void OnNetDiagnoFinished(String log);

    /**
     * One more piece of the log while the diagnosis runs.
     */
    void OnNetDiagnoUpdated(String log);
}
