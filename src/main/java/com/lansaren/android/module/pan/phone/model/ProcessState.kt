/*
 * Holds one State value, STATED, FAILED or SUCCESS, in a class marked @Keep.
 */
package com.lansaren.android.module.pan.phone.model

import androidx.annotation.Keep

@Keep
class ProcessState(val state: State) {
    enum class State {
        STATED, FAILED, SUCCESS
    }
}
