package com.melvelia.sdk.core;

/**
 * 常量定义
 */
public class Constants {
}
