package com.velvavio.rtk;

/**
 * Progress of a firmware upgrade started with handevice.otaUpgradeStart (DeviceOtaUpgrade).
 */
public interface otaUpgradeListener {

    void onOtaUpgradeAck(int progress);

    void onOtaUpgradeSuccess();

    void onOtaUpgradeFail();
}
