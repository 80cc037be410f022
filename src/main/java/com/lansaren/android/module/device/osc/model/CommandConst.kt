/*
 * Holds the shared string constants for command states, option names and file types. The three
 * state constants are the possible values of a command's state text. Options.optionNames gathers
 * all ten option keys into one list, and a new option constant is included there only if it is
 * added explicitly.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
object CommandConst {
    const val stateInProgress = "inProgress"
    const val stateDone = "done"

    const val stateError = "error"


    @Keep
    object Options {
        const val remainingSpace = "remainingSpace"
        const val remainingPictures = "remainingPictures"
        const val totalSpace = "totalSpace"
        const val _asai = "_ASAI"
        const val _asaiSupport = "_ASAISupport"
        const val _delayTime = "_delayTime"
        const val _delayTimeSupport = "_delayTimeSupport"
        const val _audioVolume = "_audioVolume"
        const val _audioVolumeSupport = "_audioVolumeSupport"
        const val _cameraSystemTime = "_cameraSystemTime"

        /**
         * The list order differs from the declaration order: totalSpace comes first.
         */
        val optionNames = listOf(
            totalSpace,
            remainingSpace,
            remainingPictures,
            _asai,
            _asaiSupport,
            _delayTime,
            _delayTimeSupport,
            _audioVolume,
            _audioVolumeSupport,
            _cameraSystemTime
        )
    }

    const val fileTypeImage = "image"
    const val fileTypeDat = "_initializationDataTable"
}
