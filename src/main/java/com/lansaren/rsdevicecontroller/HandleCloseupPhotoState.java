/*
 * Enum-like type whose constants pair a name with an int. idle takes its value from native code,
 * and each later constant takes the next integer in declaration order. swigToEnum maps an int back
 * to its constant.
 */
package com.lansaren.rsdevicecontroller;

public final class HandleCloseupPhotoState {
  public final static HandleCloseupPhotoState idle = new HandleCloseupPhotoState("idle", RsDeviceControllerModuleJNI.HandleCloseupPhotoState_idle_get());
  public final static HandleCloseupPhotoState sync = new HandleCloseupPhotoState("sync");
  public final static HandleCloseupPhotoState downloading = new HandleCloseupPhotoState("downloading");
  public final static HandleCloseupPhotoState downloaderror = new HandleCloseupPhotoState("downloaderror");
  public final static HandleCloseupPhotoState finish = new HandleCloseupPhotoState("finish");

  public final int swigValue() {
    return swigValue;
  }

  @Override
  public String toString() {
    return swigName;
  }

  /**
   * Indexes the array directly when the value matches its position; otherwise it scans linearly,
   * then throws IllegalArgumentException. With idle at 0, swigToEnum(2) returns swigValues[2],
   * downloading, on the fast path.
   */
  public static HandleCloseupPhotoState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + HandleCloseupPhotoState.class + " with value " + swigValue);
  }

  private HandleCloseupPhotoState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  /**
   * Moves the counter past this value, so with idle at 0 the following constants get 1, 2, 3 and
   * 4.
   */
  private HandleCloseupPhotoState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private HandleCloseupPhotoState(String swigName, HandleCloseupPhotoState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the constants so they are already built when the array is filled.
   */
  private static HandleCloseupPhotoState[] swigValues = { idle, sync, downloading, downloaderror, finish };
  /**
   * This initializer runs after the constants, resetting the counter to 0 once their values are
   * fixed.
   */
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
