package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Anchor 的时间戳. No caller reads its fields yet.
 */
@Keep
class TimestampModel
