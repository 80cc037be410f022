/*
 * Opens WebViewActivity on the given URL, falling back to the fragment's buyUrl when none is
 * passed.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.activity.WebViewActivity

internal class WebViewUrlCallback(
    private val fragment: ProjectListFragment
) : (String?) -> Unit {

    override fun invoke(string: String?) {
        WebViewActivity.startWebViewActivity(fragment.requireContext(), string?: fragment.buyUrl,"",false)
    }
}
