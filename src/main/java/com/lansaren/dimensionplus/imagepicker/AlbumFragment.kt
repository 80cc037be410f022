/*
 * Shows album media in a three-column grid. Each cursor that AlbumMediaManager loads is swapped
 * into ImagePickerAdapter, and item clicks go to the host through ImagePickerCallback together
 * with the album type. Album type and count limits come from the arguments that newInstance
 * writes; if arguments or context are missing, no adapter is built and loading never starts. The
 * selection list is shared by reference with the adapter and, under ImagePickerActivity, with the
 * host. The media manager is attached and started in onCreateView and detached in onDestroy.
 */
package com.lansaren.dimensionplus.imagepicker

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.imagepicker.imagerloader.AlbumMediaManager

class AlbumFragment : Fragment, ImagePickerAdapter.OnItemClickListener {
    private var adapter: ImagePickerAdapter? = null
    private var callback: ImagePickerCallback? = null
    /**
     * Stays 0 until onCreateView reads the arguments, and is echoed back in onImageChosen.
     */
    private var albumType = 0
    /**
     * onAttach may swap in the host's list before onCreateView hands this reference to the
     * adapter.
     */
    private var selectList: ArrayList<SelectImageModel>
    private val mediaManager = AlbumMediaManager()

    constructor(selectList: ArrayList<SelectImageModel>) {
        this.selectList = selectList
    }

    /**
     * Needed for framework re-creation; the empty list is replaced in onAttach when the host is
     * ImagePickerActivity.
     */
    constructor() {
        this.selectList = ArrayList()
    }

    /**
     * Selection changes are ignored here; only whole-item clicks are forwarded.
     */
    override fun onSelect(path: String) {}
    override fun onItemClick(path: String) {
        // Clicks are dropped silently when the host does not implement ImagePickerCallback.
        if (callback != null) {
            callback!!.onImageChosen(path, albumType)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImagePickerCallback) {
            callback = context
        }
        // A fragment restored by the fragment manager shares the host's selection, as newInstance's does.
        if (context is ImagePickerActivity) {
            selectList = context.selectList
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =
            inflater.inflate(R.layout.activity_pickerview_fragment_album, container, false)
        val args = arguments
        val context = context
        if (args != null && context != null) {
            albumType = args.getInt("albumType")
            val imageCount = args.getInt("imageCount")
            val videoCount = args.getInt("videoCount")
            // The key must match newInstance's spelling exactly; any absent key reads as 0.
            val totalCout = args.getInt("totalCout")
            adapter = ImagePickerAdapter(
                context,
                albumType,
                selectList,
                imageCount,
                videoCount,
                totalCout
            )
            root.findViewById<RecyclerView>(R.id.picker_recycler_view)
                .setLayoutManager(GridLayoutManager(context, 3))
            root.findViewById<RecyclerView>(R.id.picker_recycler_view).setAdapter(adapter)
            val loaderManager = loaderManager
            mediaManager.attach(context, loaderManager, object : AlbumMediaManager.AlbumMediaCallbacks {
                override fun onAlbumMediaLoad(data: Cursor) {
                    // A cursor arriving before the adapter exists is not kept.
                    if (adapter != null) {
                        adapter!!.swapCursor(data)
                    }
                }

                override fun onAlbumMediaReset() {}
            })
            adapter?.setItemClickListener(this)
            // Called after the click listener is set, so the first results already arrive at a
            // wired adapter.
            mediaManager.startLoading(albumType)
        }
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attach in onCreateView so the manager drops its loader callbacks.
        mediaManager.detach()
    }

    fun getAdapter(): ImagePickerAdapter? {
        return adapter
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Rebinds every item when visibility changes, so the grid reflects selections made
        // elsewhere in the shared list.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ImagePickerCallback {
        /**
         * 图片被选中
         * @param path 选中图片路径
         */
        fun onImageChosen(path: String, albumType: Int)
    }

    companion object {
        fun newInstance(
            albumType: Int,
            imageCount: Int,
            videoCount: Int,
            totalCout: Int,
            selectList: ArrayList<SelectImageModel>
        ): AlbumFragment {
            // The caller's list is passed by reference, not copied, so selections made here show
            // up there.
            val fragment = AlbumFragment(selectList)
            val bundle = Bundle()
            bundle.putInt("albumType", albumType)
            bundle.putInt("imageCount", imageCount)
            bundle.putInt("videoCount", videoCount)
            bundle.putInt("totalCout", totalCout)
            fragment.arguments = bundle
            return fragment
        }
    }
}
