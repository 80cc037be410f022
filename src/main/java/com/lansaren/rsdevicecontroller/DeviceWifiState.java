/*
 * Type-safe enumeration of device Wi-Fi connection states, mapping names to the ints exchanged
 * with RsDeviceControllerModuleJNI. unknown takes its value from the JNI side, and the next three
 * follow it consecutively through swigNext. The static array must come after the constants so it
 * captures them rather than nulls.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceWifiState {
  public final static DeviceWifiState unknown = new DeviceWifiState("unknown", RsDeviceControllerModuleJNI.DeviceWifiState_unknown_get());
  public final static DeviceWifiState notConnected = new DeviceWifiState("notConnected");
  public final static DeviceWifiState connectError = new DeviceWifiState("connectError");
  public final static DeviceWifiState connected = new DeviceWifiState("connected");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Indexes directly when values start at 0, giving unknown 0 through connected 3. If unknown were
   * 2, swigToEnum(3) would find connected (5) at index 3 and fall back to the scan, which returns
   * notConnected. No match throws IllegalArgumentException.
   */
  public static DeviceWifiState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceWifiState.class + " with value " + swigValue);
  }

  private DeviceWifiState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DeviceWifiState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private DeviceWifiState(String swigName, DeviceWifiState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static DeviceWifiState[] swigValues = { unknown, notConnected, connectError, connected };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
