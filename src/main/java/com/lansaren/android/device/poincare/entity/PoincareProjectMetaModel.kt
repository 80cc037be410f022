package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * 项目元数据，app/api/scans/upload_meta 的 MetaData 字段. No caller builds one yet.
 */
@Keep
class PoincareProjectMetaModel
