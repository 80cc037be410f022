/*
 * An empty public class with no fields or methods, so it holds no state.
 */
package com.lansaren.rsdevicecontroller;

public class RsDeviceControllerModule {
}
