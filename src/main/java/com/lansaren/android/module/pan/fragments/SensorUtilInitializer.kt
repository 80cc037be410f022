package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.phone.utils.SensorUtil2

import kotlin.jvm.functions.Function0

object SensorUtilInitializer : Function0<SensorUtil2> {
    /**
     * Every invocation builds a new SensorUtil2; nothing here caches it.
     */
    override fun invoke(): SensorUtil2 = SensorUtil2()
}
