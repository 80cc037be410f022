/*
 * Declares the closeup event type as a BaseViewEvent subclass with no members of its own.
 */
package com.ellario.android.viewmodel2.poincare.closeup

import com.lansaren.android.structure.viewmodel.BaseViewEvent

class CloseUpViewEvent: BaseViewEvent()
