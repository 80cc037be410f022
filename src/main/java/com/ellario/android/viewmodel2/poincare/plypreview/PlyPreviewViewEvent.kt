/*
 * Sealed base for preview events; this file declares no subclasses.
 */
package com.ellario.android.viewmodel2.poincare.plypreview

import com.lansaren.android.structure.viewmodel.BaseViewEvent

sealed class PlyPreviewViewEvent : BaseViewEvent() {


}
