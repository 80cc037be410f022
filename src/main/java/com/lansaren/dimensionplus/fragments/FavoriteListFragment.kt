/*
 * Shows the user's favorited projects in a paged, pull-to-refresh list and sends card button taps
 * either to sharing or to a web view. The fragment owns the views and the adapter, and an
 * activity-scoped FavoriteListViewModel loads the pages. Refresh and load-more gestures call into
 * the view model, and its refreshResult and loadMoreResult streams feed back into the adapter and
 * the refresh layout. Each resume scrolls to the top and reloads the first page. An empty first
 * page shows one of two empty views, chosen by network state.
 */
package com.lansaren.dimensionplus.fragments

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.dpToPx
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.cards.FavoriteListCard
import com.lansaren.dimensionplus.fragments.viewmodel.FavoriteListViewModel
import com.lansaren.dimensionplus.share.ShareHelper
import com.lansaren.dimensionplus.utils.DigHelper
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.android.synthetic.main.layout_fragment_favorite_list.emptyViewLayout
import kotlinx.android.synthetic.main.layout_fragment_favorite_list.emptyViewLayoutNoNetwork

class FavoriteListFragment : BaseFragment() {
    // 作用域为 Activity 的 ViewModel，构造时注入模块作用域并绑定 store 与 CommonViewModel
    val viewModel: FavoriteListViewModel by ViewModelLazy(
        FavoriteListViewModel::class,
        { requireActivity().viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // The model class is looked up by reflection, so it must have a public
                        // constructor taking a ModuleScope and public bindStore and
                        // bindCommonViewModel methods. The store it is bound to is the activity
                        // store it is kept in.
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@FavoriteListFragment.getFragmentModuleScope())
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, commonViewModel)
                        return model
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Jumps back to the first row and reloads page one. Before onViewCreated the scroll does
     * nothing, but the refresh still runs.
     */
    fun scrollToTop() {
        recyclerView?.scrollToPosition(0)
        viewModel.refresh()
    }

    override fun onResume() {
        super.onResume()
        // Because of this call, each return to the fragment reloads the list, which fires
        // refreshResult and replaces the adapter models.
        scrollToTop()
    }

    /**
     * These stay null until onViewCreated, so every ?. call on them does nothing before then.
     */
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null
    override fun layoutRes(): Int = R.layout.layout_fragment_favorite_list
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(com.calroto.android.R.id.recyclerView)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        adapter = object : RsAdapter(recyclerView!!, { viewGroup, _ ->
            FavoriteListCard(viewGroup)
        }) {
            override fun getItemId(position: Int): Long {
                // Stable ids come from the model's hashCode, so two models with equal hash codes
                // get the same id.
                return if (hasStableIds()) adapter.models[position].hashCode()
                    .toLong() else RecyclerView.NO_ID
            }

            override fun onViewRecycled(holder: RsHolder<*>) {
                super.onViewRecycled(holder)
                if (holder is FavoriteListCard) {
                    // Releases the card's cover when its holder goes back to the pool, before it
                    // is bound to another model.
                    holder.clearCover()
                }
            }
        }
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // This reads the lateinit layoutManager that is assigned below, which works
                // because offsets are requested during layout, after this setup has run.
                val position = layoutManager.getPosition(view)
                // Example: with 10 models, row 0 gets 6dp on top, and row 9 gets 120dp below it
                // when there is no next page. With a single model only the first branch matches,
                // so that row gets the top gap and no bottom gap.
                when (position) {
                    0 -> {
                        // 第一个 item
                        outRect.top = dpToPx(6)
                    }
                    adapter.models.size - 1 -> {
                        // 最后一个 item
                        if (!viewModel.hasNextPage) {
                            // 没有下一页
                            outRect.bottom = dpToPx(120)
                        } else {
                            // 有下一页
                            outRect.bottom = dpToPx(0)
                        }
                    }
                }
            }
        })
        layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter

        refreshLayout?.setOnLoadMoreListener {
            viewModel.loadMore()
        }
        refreshLayout?.setOnRefreshListener {
            viewModel.refresh()
        }
        // The model is cast to ProjectModel, so every model given to this adapter must be one.
        // Taps on views with other ids are ignored.
        adapter.setItemViewClickedListener { view, model, viewIndex, holder ->
            model as ProjectModel
            when (view.id) {
                R.id.mapBtn -> ShareHelper.shareProject(
                    requireContext(),
                    model,
                    "",
                    listOf(),
                    ShareHelper.ShareFrom.APP,
                    false,
                    true
                )
                R.id.toTargetActivityBtn -> {
                    // The click is reported with the source tag "collects" before the project's
                    // vrUrl opens in WebViewActivity.
                    DigHelper.instance.reportProjectCardClick(
                        model.offLineId, model.projectId,
                        model.resourceCode, "collects"
                    )
                    WebViewActivity.startWebViewActivity(
                        requireActivity(),
                        model.vrUrl,
                        true
                    )
                }
            }
        }
        // Handles a first-page result by replacing every model, closing the refresh spinner and
        // resetting the paging state.
        viewModel.refreshResult.observe(viewLifecycleOwner) { list ->
            if (list.isEmpty()) {
                // An empty page shows the plain empty view while online and the no-network view
                // while offline. The other view is always hidden.
                if (NetWorkUtil.isNetworkConnected(requireContext())) {
                    emptyViewLayout.showView()
                    emptyViewLayoutNoNetwork.setViewGone()
                } else {
                    emptyViewLayoutNoNetwork.showView()
                    emptyViewLayout.setViewGone()
                }
                // With nothing listed, load-more is switched off until a later refresh returns
                // rows.
                refreshLayout?.setEnableLoadMore(false)
            } else {
                emptyViewLayout.setViewGone()
                emptyViewLayoutNoNetwork.setViewGone()
                refreshLayout?.setEnableLoadMore(true)
            }
            adapter.setModels(list)
            refreshLayout?.finishRefresh(true)
            // The no-more-data flag mirrors hasNextPage, so the footer stops offering load-more
            // after the last page.
            refreshLayout?.setNoMoreData(!viewModel.hasNextPage)
            // Only a parent that is a MainFragment is told to update its app bar scrolling, and
            // only while this fragment is added.
            if (isAdded) {
                (parentFragment as? MainFragment)?.updateAppBarScroll()
            }
        }
        // Appends a later page to the end of the current models after closing the load-more
        // spinner.
        viewModel.loadMoreResult.observe(viewLifecycleOwner) { list ->
            refreshLayout?.finishLoadMore(true)
            refreshLayout?.setNoMoreData(!viewModel.hasNextPage)
            adapter.addModels(list)
        }
    }

    override fun onViewModelAvailable(view: View) = Unit

    /**
     * These are assigned in onViewCreated, and reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: RsAdapter
    private lateinit var layoutManager: LinearLayoutManager
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
