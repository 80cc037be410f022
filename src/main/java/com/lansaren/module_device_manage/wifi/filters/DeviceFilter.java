/*
 * Carries a mutable set of DeviceType values, empty when constructed.
 */
package com.lansaren.module_device_manage.wifi.filters;

import com.lansaren.android.model.DeviceType;

import java.util.HashSet;
import java.util.Set;

public class DeviceFilter {

    public Set<DeviceType> deviceTypes = new HashSet<>();
}
