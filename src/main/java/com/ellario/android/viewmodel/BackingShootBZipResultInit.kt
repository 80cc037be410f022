/*
 * Function object producing an empty MutableLiveData for ShootBZipResult, used as a lazy default.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.ShootBZipResult

/**
 * Backing属性 _shootBZipResult 懒加载默认值
 */
internal object BackingShootBZipResultInit :
    () -> MutableLiveData<ShootBZipResult> {
    /**
     * Each call yields a separate instance.
     */
    override fun invoke(): MutableLiveData<ShootBZipResult> {
        return MutableLiveData<ShootBZipResult>()
    }
}
