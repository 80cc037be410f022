/*
 * Asks the fragment's Galois model for device resources inside a postWrapped block.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.postWrapped

internal class ViewModelAvailableDeviceSetup(private val fragment: ProjectCreateFragment) : () -> Unit {
    override fun invoke() {
        postWrapped {
            galoisModelOf(fragment).getDeviceResource()
        }
    }
}
