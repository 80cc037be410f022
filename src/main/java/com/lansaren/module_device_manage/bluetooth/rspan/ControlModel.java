/*
 * Declares an empty public class with no fields or methods.
 */
package com.lansaren.module_device_manage.bluetooth.rspan;

public class ControlModel {
}
