/*
 * Maps the native device connection states to Java constants that carry a name and an int value.
 * idle gets its value from the native side, and the six constants after it count upward from there
 * through swigNext. For example, if the native idle value were 0, unConnect would be 1, connected
 * 5 and connectFailed 6. swigToEnum converts a native int back to a constant, and toString returns
 * the name.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceConnectState {
  public final static DeviceConnectState idle = new DeviceConnectState("idle", RsDeviceControllerModuleJNI.DeviceConnectState_idle_get());
  public final static DeviceConnectState unConnect = new DeviceConnectState("unConnect");
  public final static DeviceConnectState connecting = new DeviceConnectState("connecting");
  public final static DeviceConnectState initializing = new DeviceConnectState("initializing");
  public final static DeviceConnectState initializationFailed = new DeviceConnectState("initializationFailed");
  public final static DeviceConnectState connected = new DeviceConnectState("connected");
  public final static DeviceConnectState connectFailed = new DeviceConnectState("connectFailed");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Returns the constant directly when the value matches its array index. Otherwise it falls back
   * to a linear scan, and any unmatched value throws IllegalArgumentException.
   */
  public static DeviceConnectState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceConnectState.class + " with value " + swigValue);
  }

  private DeviceConnectState(String swigName) {
    this.swigName = swigName;
    // Takes the next counter value, so reordering the declarations renumbers the constants.
    this.swigValue = swigNext++;
  }

  private DeviceConnectState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // An explicit value resets the counter to that value plus one.
    swigNext = swigValue+1;
  }

  private DeviceConnectState(String swigName, DeviceConnectState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    // Shares another constant's value, and the counter continues after it.
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * This initializer runs after the constants above, so it resets the counter only once they are
   * all numbered.
   */
  private static int swigNext = 0;
  private static DeviceConnectState[] swigValues = { idle, unConnect, connecting, initializing, initializationFailed, connected, connectFailed };
}
