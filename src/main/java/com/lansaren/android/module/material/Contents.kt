package com.lansaren.android.module.material

/**
 * Short aliases so closeup code can drop the View infix from these type names.
 */
typealias CloseupIntent = CloseupViewIntent

typealias CloseupEvent = CloseupViewEvent

typealias CloseupState = CloseupViewState
