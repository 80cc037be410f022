/*
 * Handles choosing the data center entry for a project. It reports the drawer click, then opens
 * the received string in a web view titled with the data center label, but only when the network
 * is connected and not limited; otherwise it shows a no-network toast.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.utils.DigHelper

internal class DataCenterSelectedAction(
    private val position: Int,
    private val project: ProjectModel,
    private val fragment: ProjectListFragment,
) : (String) -> Unit {
    override fun invoke(it: String) {
        DigHelper.getInstance().reportDrawerClickWithStatus("数据中心", position, project, fragment.getSourceTag())
        // Both checks must pass, so a limited connection is handled the same as no connection.
        if (NetWorkUtil.isNetworkConnected(fragment.requireContext()) && !NetWorkUtil.isNetworkLimited(fragment.requireContext())) {
            WebViewActivity.startWebViewActivity(
                fragment.requireContext(),
                it,
                fragment.resources.getString(R.string.rs_text_data_center),
                false
            )
        } else {
            ToastUtil.showShortMessage(fragment.getString(R.string.rs_text_no_net))
        }
    }
}
