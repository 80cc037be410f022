/*
 * Holds the display state of one scanned device for a list adapter: connection progress,
 * permission and radio availability, battery, storage and Wi-Fi details.
 */
package com.lansaren.dimensionplus.widget

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * Equality and hashing include every mutable flag, so changing one changes how two cards compare.
 */
data class DeviceListCardModel(
  val deviceType: DeviceType,
  val scanResultModel: ScanResultModel,
  var connected: Boolean = false,
  var connecting: Boolean = false,
  var hasPermission: Boolean = true,
  var showError: Boolean = false,
  var isWifiEnable: Boolean = true,
  var isBluetoothEnable: Boolean = true,
  var isGpsEnable: Boolean = true,
  var battery: Int? = null,
  var storage: Long? = null,
  var storageClearAvailable: Boolean = false,
  var  total: Long? = null,
  var used : Long? = null,
  var deviceWifiInfo: PoincareDeviceWifiInfo? = null,
) : IRsAdapterModel {
  /**
   * Returns a constant 0, so every card reports the same data style whatever its state.
   */
  override fun getDataStyle(): Int = 0
}
