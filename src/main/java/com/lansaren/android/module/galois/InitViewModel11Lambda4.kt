package com.lansaren.android.module.galois

// Callback that intentionally does nothing
internal object InitViewModel11Lambda4 : (() -> Unit) {
    /**
     * Declared as an object, so every caller shares one instance.
     */
    override operator fun invoke() {
    }
}
