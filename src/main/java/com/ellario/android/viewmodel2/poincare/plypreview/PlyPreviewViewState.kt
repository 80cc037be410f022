/*
 * Empty view state for the preview screen, adding nothing to BaseViewState.
 */
package com.ellario.android.viewmodel2.poincare.plypreview

import com.lansaren.android.structure.viewmodel.BaseViewState

class PlyPreviewViewState : BaseViewState()
