package com.lansaren.android.module.galois

// Callback that intentionally does nothing
internal object InitViewModel11Lambda8 : (() -> Unit) {
    /**
     * Being an object, this needs no activity reference or setup.
     */
    override operator fun invoke() {
    }
}
