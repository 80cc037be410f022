/*
 * Callback that opens the Wi-Fi settings through NetWorkUtil.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context
import com.lansaren.android.utils.NetWorkUtil

internal class ShootFragPortOpenWifiSettingsAction(private val fragment: ShootFragPort) : (Context) -> Unit {
    override fun invoke(it: Context) {
        // This uses the fragment's own context, not the received one, and requireContext throws if
        // the fragment is not attached.
        NetWorkUtil.openWifiSettings(fragment.requireContext())
    }

}
