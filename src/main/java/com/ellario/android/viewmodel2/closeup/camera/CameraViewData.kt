/*
 * Camera view data that adds no fields beyond its base class.
 */
package com.ellario.android.viewmodel2.closeup.camera

import com.lansaren.android.structure.viewmodel.BaseViewData

class CameraViewData : BaseViewData()
