/*
 * Wraps a DialogFragment as a function that builds a new ActivityDialogViewModelFactory for that
 * dialog on every call.
 */
package com.lansaren.android.structure

import androidx.fragment.app.DialogFragment

class ActivityDialogFactoryPromise(
    private val fragment: DialogFragment
) : () -> ActivityDialogViewModelFactory {

    override fun invoke(): ActivityDialogViewModelFactory {
        return ActivityDialogViewModelFactory(fragment)
    }
}
