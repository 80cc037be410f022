/*
 * Type-safe enumeration of whether and how a device can move onto a WLAN, tying each name to an
 * int shared with RsDeviceControllerModuleJNI and DeviceWifiInfo. unknown is read from the JNI
 * side. canNotToWLAN, needVerify and connectToWLAN take the next three values in order.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceWifiToWLANState {
  public final static DeviceWifiToWLANState unknown = new DeviceWifiToWLANState("unknown", RsDeviceControllerModuleJNI.DeviceWifiToWLANState_unknown_get());
  public final static DeviceWifiToWLANState canNotToWLAN = new DeviceWifiToWLANState("canNotToWLAN");
  public final static DeviceWifiToWLANState needVerify = new DeviceWifiToWLANState("needVerify");
  public final static DeviceWifiToWLANState connectToWLAN = new DeviceWifiToWLANState("connectToWLAN");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The fast path returns swigValues[n] only when that constant's value is n; otherwise a linear
   * scan runs. An int that no constant holds throws IllegalArgumentException. With unknown at 0,
   * for example, 2 returns needVerify directly.
   */
  public static DeviceWifiToWLANState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceWifiToWLANState.class + " with value " + swigValue);
  }

  private DeviceWifiToWLANState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Resets swigNext so constants built afterwards number on from this value.
   */
  private DeviceWifiToWLANState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private DeviceWifiToWLANState(String swigName, DeviceWifiToWLANState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static DeviceWifiToWLANState[] swigValues = { unknown, canNotToWLAN, needVerify, connectToWLAN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
