/*
 * Each call returns a new MutableLiveData for a nullable ShootingModel, left without a value until
 * one is set.
 */
package com.lansaren.android.module.pan.phone.vm

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.module.pan.phone.model.ShootingModel
import kotlin.jvm.functions.Function0

object ShootingModelFactory : Function0<MutableLiveData<ShootingModel?>> {
    override fun invoke(): MutableLiveData<ShootingModel?> = MutableLiveData()
}
