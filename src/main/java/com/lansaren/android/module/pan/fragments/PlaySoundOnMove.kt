/*
 * Plays the flash sound after a gimbal move, except when the moved angle is the last one in the
 * move's angle list.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.device.PanMoveResult
import com.lansaren.android.module.pan.R
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.MediaHelper

internal class PlaySoundOnMove(
    private val moveResult: PanMoveResult,
    private val panShootFrag: PanShootFrag
) : () -> Unit {

    override fun invoke() {
        moveResult.angleMoved?.let {
            // Example: with angles [0, 90, 180], a move to 90 gives index 1, not 2, so it plays,
            // while 180 stays silent. An angle absent from the list gives -1 and also plays.
            if (moveResult.angles.indexOf(it) != moveResult.angles.size - 1) {
                runLoggedSafely {
                    MediaHelper.playRawResource(
                        panShootFrag.requireContext(),
                        R.raw.flash
                    )
                }
            }
        }
    }

}
