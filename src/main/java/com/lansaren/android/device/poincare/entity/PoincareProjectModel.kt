package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * 项目（扫描）信息，app/api/scans/ls 与 download_meta 返回. No caller reads its fields yet.
 */
@Keep
class PoincareProjectModel
