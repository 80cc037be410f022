/*
 * Empty data holder for the rename screen, adding nothing to BaseViewData.
 */
package com.ellario.android.viewmodel2.poincare.renameview

import com.lansaren.android.structure.viewmodel.BaseViewData

class RenameViewData : BaseViewData()
