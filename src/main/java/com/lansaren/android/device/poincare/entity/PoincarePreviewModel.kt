package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * 开始拍摄（app/api/scans/start）返回的预览信息. No caller reads its fields yet.
 */
@Keep
class PoincarePreviewModel
