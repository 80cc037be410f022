/*
 * Subclasses BaseViewState without declaring any members of its own.
 */
package com.ellario.android.viewmodel2.align.manual

import com.lansaren.android.structure.viewmodel.BaseViewState

class ManualAlignViewState : BaseViewState() {

}
