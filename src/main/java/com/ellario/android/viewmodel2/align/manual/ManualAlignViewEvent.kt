/*
 * Subclasses BaseViewEvent without declaring any members of its own.
 */
package com.ellario.android.viewmodel2.align.manual

import com.lansaren.android.structure.viewmodel.BaseViewEvent

class ManualAlignViewEvent : BaseViewEvent() {

}
