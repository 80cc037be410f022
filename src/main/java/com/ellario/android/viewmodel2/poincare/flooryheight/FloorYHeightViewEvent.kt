/*
 * An event type for floor Y height that adds nothing to BaseViewEvent.
 */
package com.ellario.android.viewmodel2.poincare.flooryheight

import com.lansaren.android.structure.viewmodel.BaseViewEvent

class FloorYHeightViewEvent : BaseViewEvent() {

}
