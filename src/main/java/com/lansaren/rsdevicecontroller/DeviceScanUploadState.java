/*
 * Holds the upload states as constants with int codes shared with native code. The first code is
 * read through JNI and the rest count upward from it. swigToEnum turns a native code back into a
 * constant, and swigValue goes the other way.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceScanUploadState {
  public final static DeviceScanUploadState unknown = new DeviceScanUploadState("unknown", RsDeviceControllerModuleJNI.DeviceScanUploadState_unknown_get());
  public final static DeviceScanUploadState wait = new DeviceScanUploadState("wait");
  public final static DeviceScanUploadState pause = new DeviceScanUploadState("pause");
  public final static DeviceScanUploadState uploading = new DeviceScanUploadState("uploading");
  public final static DeviceScanUploadState retry = new DeviceScanUploadState("retry");
  public final static DeviceScanUploadState error = new DeviceScanUploadState("error");
  public final static DeviceScanUploadState finish = new DeviceScanUploadState("finish");

  public final int swigValue() {
    return swigValue;
  }

  @Override
  public String toString() {
    return swigName;
  }

  public static DeviceScanUploadState swigToEnum(int swigValue) {
    // Example: if unknown were 5, the codes would be 5 to 11; swigToEnum(5) fails this test
    // because swigValues[5] is error with code 10, so the loop finds unknown instead.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceScanUploadState.class + " with value " + swigValue);
  }

  private DeviceScanUploadState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DeviceScanUploadState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  /**
   * Copies another constant's code, making an alias, and continues numbering after it.
   */
  private DeviceScanUploadState(String swigName, DeviceScanUploadState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static DeviceScanUploadState[] swigValues = { unknown, wait, pause, uploading, retry, error, finish };
  /**
   * Set after the constants exist, so this reset does not alter their codes.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
