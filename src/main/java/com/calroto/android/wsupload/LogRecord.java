/*
 * Callback that receives one log string per call.
 */
package com.calroto.android.wsupload;

public interface LogRecord {
    void log(String info);
}
