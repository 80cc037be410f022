package com.lansaren.android.module.galois

// Callback that intentionally does nothing
internal object InitViewModel11Lambda5 : (() -> Unit) {
    /**
     * No state is held, so reusing this single instance is fine.
     */
    override operator fun invoke() {
    }
}
