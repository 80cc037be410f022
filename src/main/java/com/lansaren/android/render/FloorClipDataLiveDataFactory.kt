/*
 * Creates a new holder whose optional value is a Triple of one Int followed by two Float
 * components.
 */
package com.lansaren.android.render

import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object FloorClipDataLiveDataFactory : () -> (RsMutableLiveData<Triple<Int, Float, Float>?>) {
  override fun invoke(): RsMutableLiveData<Triple<Int, Float, Float>?> = RsMutableLiveData()
}
