/*
 * Gives the closeup view model's intent, event and state types shorter aliases for this module's
 * code.
 */
package com.lansaren.android.module.material

import com.ellario.android.viewmodel2.closeup.CloseupViewEvent
import com.ellario.android.viewmodel2.closeup.CloseupViewIntent
import com.ellario.android.viewmodel2.closeup.CloseupViewState

typealias CloseupIntent = CloseupViewIntent

typealias CloseupEvent = CloseupViewEvent

typealias CloseupState = CloseupViewState
