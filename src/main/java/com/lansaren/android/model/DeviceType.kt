package com.lansaren.android.model

/**
 * Desc
 * - 设备类型
 * @param value: 设备类型对应的值
 */
enum class DeviceType(val value: Int) {
    /**************************************** 移动设备 ****************************************/
    PHONE(1),

    /**************************************** 相机类设备 ****************************************/
    OSCCAMERA(2),
    PAN(3),
    GALOIS(4),
    /**
     * The values are not contiguous (POINCARE is 10), so never derive them from ordinal.
     */
    POINCARE(10);
}

/**
 * The DeviceType whose value is this Int; an unknown value gives PHONE, the default device.
 */
fun Int.toDeviceType(): DeviceType = DeviceType.values().firstOrNull { it.value == this } ?: DeviceType.PHONE

@JvmName("toDeviceTypeOf")
fun toDeviceType(value: Int): DeviceType = value.toDeviceType()

/**
 * How many device types there are (one permission check per type).
 */
val deviceTypeNum: Int
    get() = DeviceType.values().size
