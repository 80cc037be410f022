/*
 * Exposes the view model's shared Galois zip upload result LiveData as a top-level property,
 * resolved on first access.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lansaren.android.model.UploadGaloisZipResult

val uploadGaloisZipResult: MutableLiveData<UploadGaloisZipResult> by lazy { ProjectUploadVModel._uploadGaloisZipResult }
