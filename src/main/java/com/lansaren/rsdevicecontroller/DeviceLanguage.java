/*
 * Maps native integer language codes onto three fixed Java constants. US takes its value from the
 * native module, and CN and JP take the next two values through the shared counter swigNext, so
 * the three are consecutive. swigToEnum turns an integer from native code into its constant, and
 * swigValue() gives the integer to pass back.
 */
package com.lansaren.rsdevicecontroller;

import com.tencent.matrix.trace.core.AppMethodBeat;

public final class DeviceLanguage {
  static {
    AppMethodBeat.i(12547);
  }

  public final static DeviceLanguage US = new DeviceLanguage("US", RsDeviceControllerModuleJNI.DeviceLanguage_US_get());
  /**
   * Takes swigNext and then advances it. If the native US value were 5, CN would get 6 and JP 7.
   */
  public final static DeviceLanguage CN = new DeviceLanguage("CN");
  public final static DeviceLanguage JP = new DeviceLanguage("JP");

  public static DeviceLanguage swigToEnum(int swigValue) {
    AppMethodBeat.i(12522);
    // Fast path for a value that equals its index, as when US is 0. With US at 5, a request for 6
    // fails the length check and falls through to the scan below.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      {
        DeviceLanguage deviceLanguage = swigValues[swigValue];
        AppMethodBeat.o(12522);
        return deviceLanguage;
      }
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        {
          DeviceLanguage deviceLanguage = swigValues[i];
          AppMethodBeat.o(12522);
          return deviceLanguage;
        }
    IllegalArgumentException illegalArgumentException = new IllegalArgumentException("No enum " + DeviceLanguage.class + " with value " + swigValue);
    AppMethodBeat.o(12522);
    throw illegalArgumentException;
  }

  private DeviceLanguage(String swigName) {
    AppMethodBeat.i(12527);
    this.swigName = swigName;
    this.swigValue = swigNext++;
    AppMethodBeat.o(12527);
  }

  private DeviceLanguage(String swigName, int swigValue) {
    AppMethodBeat.i(12533);
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
    AppMethodBeat.o(12533);
  }

  private DeviceLanguage(String swigName, DeviceLanguage swigEnum) {
    AppMethodBeat.i(12540);
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
    AppMethodBeat.o(12540);
  }

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  private final String swigName;
  private final int swigValue;
  private static int swigNext = 0;
  /**
   * Declared after the constants, so textual initialization order fills it with instances that are
   * already built.
   */
  private static DeviceLanguage[] swigValues = { US, CN, JP };

  static {
    AppMethodBeat.o(12547);
  }
}
