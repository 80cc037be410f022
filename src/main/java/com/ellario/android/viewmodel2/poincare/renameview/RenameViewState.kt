/*
 * Empty state holder for the rename screen, adding nothing to BaseViewState.
 */
package com.ellario.android.viewmodel2.poincare.renameview

import com.lansaren.android.structure.viewmodel.BaseViewState

class RenameViewState : BaseViewState()
