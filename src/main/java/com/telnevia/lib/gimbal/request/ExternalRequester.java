package com.telnevia.lib.gimbal.request;

/**
 * 通信模块提供的、协议帧之外的请求能力（如BLE的GATT特征读取）
 */
public interface ExternalRequester {
}
