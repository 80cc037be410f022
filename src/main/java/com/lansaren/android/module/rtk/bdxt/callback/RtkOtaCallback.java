/*
 * Reports the progress of an OTA upgrade and whether it ended in success or failure.
 */
package com.lansaren.android.module.rtk.bdxt.callback;

public interface RtkOtaCallback {
    void onOtaUpgradeSuccess();
    void onOtaUpgradeFail();
    void onOtaProgress(int progress);
}
