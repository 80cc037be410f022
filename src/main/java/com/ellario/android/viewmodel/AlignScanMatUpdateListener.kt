/*
 * Adapts a result-or-error callback so that only non-null matrix maps reach the wrapped listener;
 * errors are ignored.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.module.ModuleException

class AlignScanMatUpdateListener(
    private val listener: (Map<String, FloatArray>) -> Unit
) : (Map<String, FloatArray>?, ModuleException?) -> Unit {
    override fun invoke(result: Map<String, FloatArray>?, error: ModuleException?) {
        if (result != null) listener(result)
    }
}
