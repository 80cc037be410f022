package com.lansaren.android.module.pan.utils

/**
 * Pan 设备型号：G1（名称 RS+6位数字）或 G2（名称 RSG2+两个字母+五位数字），由 PanDeviceTypeDetector 判定。
 */
enum class PanDeviceType {
    G1,
    G2
}
