package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * RTK 状态（/app/api/rtk/status）. No caller reads its fields yet.
 */
@Keep
class PoincareRTKStatusModel
