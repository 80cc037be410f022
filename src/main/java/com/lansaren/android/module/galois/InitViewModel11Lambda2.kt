package com.lansaren.android.module.galois

// Callback that intentionally does nothing
internal object InitViewModel11Lambda2 : (() -> Unit) {
    /**
     * Stateless, so one shared instance serves every caller safely.
     */
    override operator fun invoke() {
    }
}
