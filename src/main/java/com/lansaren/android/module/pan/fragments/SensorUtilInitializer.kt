/*
 * Singleton function object returning a brand-new SensorUtil each time invoke is called.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.phone.utils.SensorUtil

import kotlin.jvm.functions.Function0

object SensorUtilInitializer : Function0<SensorUtil> {
    override fun invoke(): SensorUtil = SensorUtil()
}
