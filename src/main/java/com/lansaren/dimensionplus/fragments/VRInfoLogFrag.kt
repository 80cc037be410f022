/*
 * Shows the project's log entries from the shared VRProjectInfoVModel as a vertical list of
 * VRProjectInfoLogCard views, with no extra item spacing. The adapter is created and attached in
 * onViewModelAvailable, and each value of updateLogData then replaces its models.
 */
package com.lansaren.dimensionplus.fragments

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.VRProjectInfoLogCard
import com.lansaren.dimensionplus.vmodel.VRProjectInfoVModel
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.android.synthetic.main.layout_frag_vrlog.*

class VRInfoLogFrag: BaseFragment() {

    private lateinit var logInfoAdapter: RsAdapter

    private val viewModel by activityViewModels<VRProjectInfoVModel>()

    override fun onViewModelAvailable(view: View) {
        // vType is unused, so all rows are log cards.
        logInfoAdapter = RsAdapter(log_recyc) { parent, vType ->
            VRProjectInfoLogCard(parent)
        }
        log_recyc.adapter = logInfoAdapter
        log_recyc.layoutManager = LinearLayoutManager(requireContext())
        // Observing with viewLifecycleOwner ends delivery when the view is destroyed, so the
        // adapter is not touched after that.
        viewModel.updateLogData.observe(viewLifecycleOwner) {
            logInfoAdapter.models = it
        }
    }

    override fun layoutRes(): Int {
        return R.layout.layout_frag_vrlog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
