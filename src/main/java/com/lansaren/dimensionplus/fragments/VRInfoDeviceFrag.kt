/*
 * Shows the device list from the shared VRProjectInfoVModel in a two-column grid of
 * VRProjectInfoDeviceCard views. onViewModelAvailable sets up the adapter, grid and spacing, then
 * observes updateDeviceData. Each emitted list is handed to the adapter as its models.
 */
package com.lansaren.dimensionplus.fragments

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.DisplayUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.cards.VRProjectInfoDeviceCard
import com.lansaren.dimensionplus.vmodel.VRProjectInfoVModel
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.android.synthetic.main.layout_frag_vrdevice.*

class VRInfoDeviceFrag: BaseFragment() {

    private lateinit var adapter: RsAdapter

    // Activity-scoped, so this fragment reads the same model instance as the artifact and log
    // fragments.
    private val viewModel by activityViewModels<VRProjectInfoVModel>()

    override fun onViewModelAvailable(view: View) {
        // vType is unused, so every cell is a device card.
        adapter = RsAdapter(device_recyc) { parent, vType ->
            VRProjectInfoDeviceCard(parent)
        }
        device_recyc.adapter = adapter
        // The odd/even offset rule below assumes this span count of 2, so changing one means
        // changing the other.
        device_recyc.layoutManager = GridLayoutManager(requireContext(), 2)
        device_recyc.addItemDecoration(object: RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Two columns: gap between them is split across the left and right cell
                if (parent.getChildAdapterPosition(view) % 2 == 1) {
                    outRect.left = DisplayUtil.dp2px(requireContext(), 6f)
                } else {
                    outRect.right = DisplayUtil.dp2px(requireContext(), 6f)
                }
                // Rows are spaced 12dp apart, matching the column gap.
                outRect.bottom = DisplayUtil.dp2px(requireContext(), 12f)
            }
        })
        viewModel.updateDeviceData.observe(viewLifecycleOwner) {
            adapter.models = it
        }
    }

    override fun layoutRes(): Int {
        return R.layout.layout_frag_vrdevice
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
