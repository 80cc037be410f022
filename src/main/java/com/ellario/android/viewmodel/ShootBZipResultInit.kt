/*
 * Function object returning ProjectUploadVModel._shootBZipResult itself, so the public and backing
 * properties share one LiveData.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.ShootBZipResult

/**
 * 属性 shootBZipResult 懒加载值，指向 _shootBZipResult
 */
internal object ShootBZipResultInit :
    () -> MutableLiveData<ShootBZipResult> {
    override fun invoke(): MutableLiveData<ShootBZipResult> {
        return ProjectUploadVModel._shootBZipResult
    }
}
