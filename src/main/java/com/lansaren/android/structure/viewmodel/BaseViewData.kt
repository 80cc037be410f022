/*
 * An open view-state base that only inherits UpdateEntity.
 */
package com.lansaren.android.structure.viewmodel

open class BaseViewData : UpdateEntity()
