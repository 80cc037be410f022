/*
 * Intents the rename screen sends; ShowShootPage is forwarded to the main view model.
 */
package com.ellario.android.viewmodel2.poincare.renameview

import com.lansaren.android.structure.viewmodel.BaseIntent

sealed class RenameViewIntent : BaseIntent() {
    object ShowShootPage : RenameViewIntent()
}
