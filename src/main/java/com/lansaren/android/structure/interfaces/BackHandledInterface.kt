package com.lansaren.android.structure.interfaces

import com.lansaren.android.structure.activity.BackHandledFragment

/**
 * Implemented by an activity that lets its current BackHandledFragment handle back presses.
 */
interface BackHandledInterface {
    fun setSelectedFragment(selectedFragment: BackHandledFragment)
}
