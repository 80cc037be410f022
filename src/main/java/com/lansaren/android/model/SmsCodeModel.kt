/*
 * Wraps one mutable code string, which is empty by default.
 */
package com.lansaren.android.model

data class SmsCodeModel(var code:String = "")
