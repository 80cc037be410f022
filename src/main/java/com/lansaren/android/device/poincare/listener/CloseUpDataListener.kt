package com.lansaren.android.device.poincare.listener

/**
 * Poincare特写数据监听器
 */
interface CloseUpDataListener
