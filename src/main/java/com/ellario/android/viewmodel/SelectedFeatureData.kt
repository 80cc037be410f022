/*
 * Calling this object creates a new live data of a nullable BaseFeature, one per call.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.structure.livedata.RsMutableLiveData

internal object SelectedFeatureData : () -> RsMutableLiveData<BaseFeature?> by { RsMutableLiveData() }
