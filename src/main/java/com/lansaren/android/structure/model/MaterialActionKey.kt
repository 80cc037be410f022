package com.lansaren.android.structure.model

/**
 * 素材收集事件
 *
 */
object MaterialActionKey {
}
