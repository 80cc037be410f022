/*
 * Holds the resume states as fixed constants whose int codes cross the JNI boundary. The first
 * code is read from native code, and each later constant takes the next integer; swigToEnum maps a
 * code back to its constant.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceResumeState {
  /**
   * The two-argument constructor sets swigNext to this code plus one, so a code of 0 gives the
   * five constants codes 0 through 4.
   */
  public final static DeviceResumeState noResume = new DeviceResumeState("noResume", RsDeviceControllerModuleJNI.DeviceResumeState_noResume_get());
  public final static DeviceResumeState resumeSuccess = new DeviceResumeState("resumeSuccess");
  public final static DeviceResumeState resumeFailed = new DeviceResumeState("resumeFailed");
  public final static DeviceResumeState startResumeing = new DeviceResumeState("startResumeing");
  public final static DeviceResumeState resumeing = new DeviceResumeState("resumeing");

  public final int swigValue() {
    return swigValue;
  }

  @Override
  public String toString() {
    return swigName;
  }

  public static DeviceResumeState swigToEnum(int swigValue) {
    // Direct index lookup works when codes match array positions; otherwise a linear scan runs,
    // and an unmatched code throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceResumeState.class + " with value " + swigValue);
  }

  private DeviceResumeState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DeviceResumeState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private DeviceResumeState(String swigName, DeviceResumeState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static DeviceResumeState[] swigValues = { noResume, resumeSuccess, resumeFailed, startResumeing, resumeing };
  /**
   * This initializer runs after the constants are built, so resetting to 0 leaves their codes
   * unchanged.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
