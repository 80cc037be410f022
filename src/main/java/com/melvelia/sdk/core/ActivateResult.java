package com.melvelia.sdk.core;

/**
 * 单条激活项结果
 */
public final class ActivateResult {

}
