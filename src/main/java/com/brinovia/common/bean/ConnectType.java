/*
 * FscBleCentralApiImp reports every completed connection as CONNECT.
 */
package com.brinovia.common.bean;

/**
 * 连接用途：普通连接、修改参数、固件升级
 */
public enum ConnectType {
    CONNECT,
    MODIFY,
    OTA
}
