/*
 * Lists the closeup handling stages, each constant paired with its lowercase string value.
 */
package com.ellario.android.viewmodel2.poincare.closeup

enum class HandleCloseupState(val value: String) {
    IDLE("idle"),
    SYNC("sync"),
    DOWNLOADING("downloading"),
    DOWNLOADERROR("downloaderror"),
    FINISH("finish");
}
