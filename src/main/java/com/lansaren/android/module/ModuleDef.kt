package com.lansaren.android.module

/**
 * 模块定义
 */
class ModuleDef<P : Param, C : BaseResponse>(val param: P, val reply: C)
