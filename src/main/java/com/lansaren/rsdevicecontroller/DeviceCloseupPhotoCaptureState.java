/*
 * Maps the native close-up photo capture states to Java constants that carry a name and an int
 * value. Only idle takes its value from the native side; each later constant takes the previous
 * value plus one through the static counter swigNext. For example, if the native idle value were
 * 0, captureSuccess would be 1 and captureDownloading 4. swigToEnum converts a native int back to
 * the matching constant, and toString returns the constant's name.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceCloseupPhotoCaptureState {
  public final static DeviceCloseupPhotoCaptureState idle = new DeviceCloseupPhotoCaptureState("idle", RsDeviceControllerModuleJNI.DeviceCloseupPhotoCaptureState_idle_get());
  public final static DeviceCloseupPhotoCaptureState captureSuccess = new DeviceCloseupPhotoCaptureState("captureSuccess");
  public final static DeviceCloseupPhotoCaptureState captureFailed = new DeviceCloseupPhotoCaptureState("captureFailed");
  public final static DeviceCloseupPhotoCaptureState capturing = new DeviceCloseupPhotoCaptureState("capturing");
  public final static DeviceCloseupPhotoCaptureState captureDownloading = new DeviceCloseupPhotoCaptureState("captureDownloading");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Fast path: when the value equals an array index and the constant there holds that value, it is
   * returned directly. Otherwise a linear scan is used, and an unmatched value throws
   * IllegalArgumentException.
   */
  public static DeviceCloseupPhotoCaptureState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceCloseupPhotoCaptureState.class + " with value " + swigValue);
  }

  private DeviceCloseupPhotoCaptureState(String swigName) {
    this.swigName = swigName;
    // Takes the next counter value, so the order in which the constants are declared fixes their
    // numbers.
    this.swigValue = swigNext++;
  }

  private DeviceCloseupPhotoCaptureState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // An explicit value restarts numbering just after it.
    swigNext = swigValue+1;
  }

  private DeviceCloseupPhotoCaptureState(String swigName, DeviceCloseupPhotoCaptureState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    // Copies another constant's value and continues numbering after it.
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Static initializers run in textual order, so this reset to 0 runs only after all constants
   * have been built and does not alter their values.
   */
  private static int swigNext = 0;
  /**
   * Declared after the constants, so it holds non-null references, in declaration order.
   */
  private static DeviceCloseupPhotoCaptureState[] swigValues = { idle, captureSuccess, captureFailed, capturing, captureDownloading };
}
