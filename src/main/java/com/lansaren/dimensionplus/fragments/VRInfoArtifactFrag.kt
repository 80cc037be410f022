/*
 * Shows the project's artifacts from the activity-scoped VRProjectInfoVModel as a vertical list of
 * VRProjectInfoArtifactCard views. onViewModelAvailable creates the adapter, then attaches the
 * adapter, layout manager and spacing, and then observes updateArtifactData. Each emitted value
 * replaces the adapter's models.
 */
package com.lansaren.dimensionplus.fragments

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.VRProjectInfoArtifactCard
import com.lansaren.dimensionplus.vmodel.VRProjectInfoVModel
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.android.synthetic.main.layout_frag_vrartifact.*

class VRInfoArtifactFrag: BaseFragment() {

    // Assigned in onViewModelAvailable, so reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var adapter: RsAdapter

    // Scoped to the host activity, so this fragment shares one model instance with the device and
    // log fragments.
    private val viewModel by activityViewModels<VRProjectInfoVModel>()

    override fun onViewModelAvailable(view: View) {
        // The view type is ignored, so every row uses the same card.
        adapter = RsAdapter(artifact_recyc) { parent, vType ->
            VRProjectInfoArtifactCard(parent)
        }
        artifact_recyc.adapter = adapter
        artifact_recyc.layoutManager = LinearLayoutManager(requireContext())
        artifact_recyc.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Every item, the last one included, gets 12dp of space below it.
                outRect.bottom = DisplayUtil.dp2px(requireContext(), 12f)
            }
        })
        // Bound to viewLifecycleOwner, so updates stop reaching the adapter once the view is
        // destroyed.
        viewModel.updateArtifactData.observe(viewLifecycleOwner) {
            adapter.models = it
        }
    }

    override fun layoutRes(): Int {
        return R.layout.layout_frag_vrartifact
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
