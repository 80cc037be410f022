/*
 * Callbacks for the outcome of an export, each given the index of the item concerned.
 */
package com.melsatra.sdk.export;

public interface IExportListener {
    void onComplete(int index);

    void onCancel(int index);

    void onError(int index, int type, String message);
}
