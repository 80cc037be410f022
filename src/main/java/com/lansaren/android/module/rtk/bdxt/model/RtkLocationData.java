/*
 * Holds one RTK position report as a plain mutable record: fix state and satellite counts, time,
 * coordinates with accuracy and dilution figures, constellation support flags, differential
 * correction status, battery and device identity. It has no behavior, so whatever fills it assigns
 * the public fields directly. @Keep stops code shrinking from removing or renaming the class and
 * its fields, so code that reaches them by name keeps working.
 */
package com.lansaren.android.module.rtk.bdxt.model;

import androidx.annotation.Keep;

/**
 * RTK 定位数据
 */
@Keep
public class RtkLocationData {
    public int pos_freq;                    // 定位频率
    public int fix_type;                    // 固定解状态
    public int n_sats_in_view;              // 可见卫星数
    public int n_sats_in_use;               // 使用卫星数
    public long time;                       // GPS时间
    public double latitude;                 // 纬度
    public double longitude;                // 经度
    public double altitude;                 // 海拔
    public double altitude_corr;            // 相对修正海拔
    public double speed;                    // 速度
    public double direction;                // 方位角
    public double xz_ang;                   // 天线水平方向角
    public double h_rms;                    // 水平精度
    public double v_rms;                    // 垂直精度
    public double hdop;                     // 水平精度因子
    public double vdop;                     // 垂直精度因子
    public double pdop;                     // 位置精度因子
    public double tdop;                     // 时间精度因子
    public boolean is_support_gps;          // 是否支持GPS
    public boolean is_support_bds;          // 是否支持BDS
    public boolean is_support_glo;          // 是否支持GLO
    public boolean is_support_gal;          // 是否支持GAL
    public boolean is_support_qzss;         // 是否支持QZSS
    public double cors_age;                 // 差分龄期(s)
    public int batt_power;                  // 电量百分比
    public int cors_sta;                    // 差分解状态
    public String cors_source;              // 差分来源
    public long cors_rev_dat_size;          // 差分数据接收量
    public String rtk_model;                // rtk型号
    /**
     * Starts as an empty string, so unlike the other String fields it is not null before
     * assignment, and callers can compare or append to it without a null check.
     */
    public String coord_sys = "";             // 当前RTK模式的坐标系
    public String hard_ver;                 // 硬件版本
    public String soft_ver;                 // 软件版本
    public String unique_sn;                // RTK SN
    public String cors_ip;                  // CORS服务地址IP
    public String cors_port;                // CORS服务地址端口
    public double batt_vol;                 // 电池电压
    public String iccid;                    // iccid
    public String imei;                     // imei
    public String imsi;                     // imsi
}
