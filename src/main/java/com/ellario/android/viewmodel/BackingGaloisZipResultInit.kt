/*
 * Supplies a new, empty MutableLiveData for upload zip results as a lazy initializer function.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lansaren.android.model.UploadGaloisZipResult

/**
 * Backing属性 _uploadGaloisZipResult 懒加载默认值
 */
internal object BackingGaloisZipResultInit :
    () -> MutableLiveData<UploadGaloisZipResult> {
    /**
     * Each call builds a fresh instance with no value set.
     */
    override fun invoke(): MutableLiveData<UploadGaloisZipResult> {
        return MutableLiveData<UploadGaloisZipResult>()
    }
}
