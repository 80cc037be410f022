/*
 * Screen state for the floor height view; it adds no fields.
 */
package com.ellario.android.viewmodel2.poincare.flooryheight

import com.lansaren.android.structure.viewmodel.BaseViewState

class FloorYHeightViewState : BaseViewState() {
}
