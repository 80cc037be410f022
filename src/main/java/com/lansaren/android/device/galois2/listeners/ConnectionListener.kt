package com.lansaren.android.device.galois2.listeners

/** 连接状态检测 */
interface ConnectionListener
