/*
 * Maps the native close-up preview states to Java constants that carry a name and an int value.
 * idle reads its value from the native side, and each following constant is numbered one higher
 * through the static counter swigNext. For example, if the native idle value were 0,
 * previewStopped would be 1 and previewing 4. swigToEnum turns a native int back into a constant,
 * and toString gives the constant's name.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceCloseupPhotoPreviewState {
  public final static DeviceCloseupPhotoPreviewState idle = new DeviceCloseupPhotoPreviewState("idle", RsDeviceControllerModuleJNI.DeviceCloseupPhotoPreviewState_idle_get());
  public final static DeviceCloseupPhotoPreviewState previewStopped = new DeviceCloseupPhotoPreviewState("previewStopped");
  public final static DeviceCloseupPhotoPreviewState previewStarting = new DeviceCloseupPhotoPreviewState("previewStarting");
  public final static DeviceCloseupPhotoPreviewState previewError = new DeviceCloseupPhotoPreviewState("previewError");
  public final static DeviceCloseupPhotoPreviewState previewing = new DeviceCloseupPhotoPreviewState("previewing");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Uses the value as an array index when the constant stored there has that value. Otherwise it
   * scans all constants, and a value that matches none throws IllegalArgumentException.
   */
  public static DeviceCloseupPhotoPreviewState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceCloseupPhotoPreviewState.class + " with value " + swigValue);
  }

  private DeviceCloseupPhotoPreviewState(String swigName) {
    this.swigName = swigName;
    // Assigns the current counter value and then advances it, so declaration order fixes the
    // numbers.
    this.swigValue = swigNext++;
  }

  private DeviceCloseupPhotoPreviewState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Numbering after an explicitly valued constant continues from value plus one.
    swigNext = swigValue+1;
  }

  private DeviceCloseupPhotoPreviewState(String swigName, DeviceCloseupPhotoPreviewState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    // Takes its value from another constant, and numbering continues after it.
    swigNext = this.swigValue+1;
  }

  private final int swigValue;
  private final String swigName;
  /**
   * Because static fields initialize in textual order, this reset runs after every constant is
   * built and leaves their values unchanged.
   */
  private static int swigNext = 0;
  private static DeviceCloseupPhotoPreviewState[] swigValues = { idle, previewStopped, previewStarting, previewError, previewing };
}
