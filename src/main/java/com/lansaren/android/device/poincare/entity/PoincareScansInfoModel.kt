package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * 扫描信息（app/api/scans/info）. No caller reads its fields yet.
 */
@Keep
class PoincareScansInfoModel
