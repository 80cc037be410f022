package com.lansaren.android.structure.viewmodel

/**
 * state类基类
 */
open class BaseViewState : UpdateEntity()
