/*
 * Filters device close-up messages down to synchronized-photo results for this listener's scan,
 * and passes each match to HandleCloseupPhotoStateAction inside postWrapped. Because it is a plain
 * function object, it can be registered anywhere a (PoincareOtherMessage) -> Unit callback is
 * accepted.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PoincareCloseUpMassage
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.postWrapped

internal class CloseupPhotoStateResultListener(
    private val scanId: String,
    private val viewModel: ShootViewModel
) : (PoincareOtherMessage) -> Unit {
    override fun invoke(message: PoincareOtherMessage) {
        if (message is PoincareCloseUpMassage.CloseupPhotoSynchronizedResult && qualifier(
                message,
                scanId
            )
        ) {
            postWrapped {
                HandleCloseupPhotoStateAction(message, viewModel).invoke()
            }
        }
    }

    companion object {
        private fun qualifier(
            message: PoincareCloseUpMassage.CloseupPhotoSynchronizedResult,
            scanId: String
        ): Boolean {
            // Matching is plain string equality, so a result that carries another scan's id is
            // dropped without any log.
            return scanId == message.scanId
        }
    }
}
