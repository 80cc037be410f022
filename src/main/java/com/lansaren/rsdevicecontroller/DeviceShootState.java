/*
 * Type-safe enumeration of shoot progress states. Each constant pairs a name with the int used by
 * RsDeviceControllerModuleJNI, and swigToEnum maps ints back to constants. Only idle takes its
 * value from the JNI side. Each later constant takes the previous value plus one through the
 * shared counter swigNext, so the eight values run consecutively from idle's value.
 */
package com.lansaren.rsdevicecontroller;

public final class DeviceShootState {
  public final static DeviceShootState idle = new DeviceShootState("idle", RsDeviceControllerModuleJNI.DeviceShootState_idle_get());
  public final static DeviceShootState shootSuccess = new DeviceShootState("shootSuccess");
  public final static DeviceShootState shootInitializeFailed = new DeviceShootState("shootInitializeFailed");
  public final static DeviceShootState shootFailed = new DeviceShootState("shootFailed");
  public final static DeviceShootState startShooting = new DeviceShootState("startShooting");
  public final static DeviceShootState shootInitializing = new DeviceShootState("shootInitializing");
  public final static DeviceShootState shooting = new DeviceShootState("shooting");
  public final static DeviceShootState finishingShoot = new DeviceShootState("finishingShoot");

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the constant at index swigValue first, which hits whenever idle is 0, and otherwise
   * scans every constant. With idle at 5, shootSuccess is 6, and swigToEnum(6) finds shooting (11)
   * at index 6, so the loop returns shootSuccess. Values that match no constant throw
   * IllegalArgumentException.
   */
  public static DeviceShootState swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + DeviceShootState.class + " with value " + swigValue);
  }

  private DeviceShootState(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private DeviceShootState(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private DeviceShootState(String swigName, DeviceShootState swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Must stay below the constants, because static initializers run in textual order and an earlier
   * declaration would fill the array with nulls.
   */
  private static DeviceShootState[] swigValues = { idle, shootSuccess, shootInitializeFailed, shootFailed, startShooting, shootInitializing, shooting, finishingShoot };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
