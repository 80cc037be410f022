/*
 * Open base type that ModuleDef requires for its reply parameter.
 */
package com.lansaren.android.module

open class BaseResponse
