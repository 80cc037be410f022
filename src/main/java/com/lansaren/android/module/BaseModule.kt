package com.lansaren.android.module

/**
 * 一个模块
 */
abstract class BaseModule(val moduleScope: ModuleScope) : ILifecycle
