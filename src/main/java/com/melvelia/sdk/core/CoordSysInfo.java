package com.melvelia.sdk.core;

/**
 * 坐标系信息
 */
public final class CoordSysInfo {

}
