package com.cydetec.httpservice.interceptor.progress;

/**
 * Progress of an upload (ProgressRequestBody) or download (ProgressResponseBody).
 */
public interface ProgressListener {

    /**
     * @param tag           the request's identifier
     * @param bytesRead     bytes transferred so far
     * @param contentLength total bytes, -1 if unknown
     * @param done          true once the transfer finished
     */
    void onProgress(String tag, long bytesRead, long contentLength, boolean done);
}
