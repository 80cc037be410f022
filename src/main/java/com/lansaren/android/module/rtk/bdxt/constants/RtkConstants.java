package com.lansaren.android.module.rtk.bdxt.constants;

/**
 * RTK 模块常量定义
 */
public interface RtkConstants {
}
