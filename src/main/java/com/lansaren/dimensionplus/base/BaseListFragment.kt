/*
 * Shows a paged list whose behaviour comes from a Config that subclasses fill in. onViewCreated
 * calls initView first, then reads config to wire the RecyclerView, the RsAdapter and the
 * SmartRefreshLayout, and then starts the first load. Each load goes through executeHttpCall,
 * which either replays config.requestParam after a delay or calls an ApiServiceKt method found by
 * name, and hands the response to handleResponse. A successful result updates page through
 * pageExtractor and passes the extracted models to handleListResult, where the operation code
 * decides between replacing and appending. Failed results go to handleErrorResponse and thrown
 * errors go to handleError; an optional Handler task refreshes the list on a timer until
 * onDestroyView.
 */
package com.lansaren.dimensionplus.base

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.lansaren.android.base.RsBase
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.net.ApiServiceKt
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetworkHandler
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.net.ConnectException

/**
 * Subclasses must implement initView, which is the last point to fill in config before
 * onViewCreated reads it; the open hooks do nothing unless overridden.
 */
abstract class BaseListFragment : Fragment() {
    var adapter: RsAdapter? = null
    /**
     * Value passed to requestParamsProvider. It is reset to startPage - 1 before first-page and
     * refresh loads, and after each successful response it is overwritten by the value
     * pageExtractor returns.
     */
    var page: Int = 0
    private var headerView: View? = null
    val logTag = "BaseListFragment"
    open fun onConfigured() {}
    open fun onLoadMoreStarted() {}
    /**
     * Called only from handleErrorResponse, for results that are not ok, after the refresh layout
     * has been finished for that operation.
     */
    open fun onResult(operation: Int, result: BaseResultModel<*>) {}
    /**
     * Reached only when showErrorTip is on, the call is not silent, the exception is neither
     * ConnectException nor HttpException, and NetWorkUtil reports a connection.
     */
    open fun onLoadError(e: Exception) {}

    class Config {
        /**
         * When non-null, no HTTP call is made: this object is cast to BaseResultModel and handled
         * as the response after a one-second delay.
         */
        var requestParam: Any? = null
        var showErrorTip = false
        var startPage = 0
        var layoutManager: RecyclerView.LayoutManager? = null
        var itemDecoration: RecyclerView.ItemDecoration? = null
        var onBindHolder: ((RsHolder<*>, Int) -> Unit)? = null
        /**
         * Name of an ApiServiceKt method that takes one Map. If the method does not return a
         * Deferred, the load ends without any callback.
         */
        var apiMethodName: String? = null
        var requestParamsProvider: ((Int) -> Map<String, String>)? = null
        var holderFactory: ((ViewGroup, Int) -> RsHolder<*>)? = null
        /**
         * Without an extractor, handleResponse returns at once, so every response is ignored.
         */
        var listExtractor: ((Any) -> List<IRsAdapterModel>)? = null
        /**
         * Returns the page to use for the next request. -1 marks the last page, and null leaves
         * page unchanged.
         */
        var pageExtractor: ((Any) -> Int?)? = null
        var onItemClick: (((View, IRsAdapterModel, Int, RsHolder<*>) -> Unit))? = null
        var onItemAction: ((IRsAdapterModel, Int, RsHolder<*>) -> Unit)? = null
        var onRefresh: (() -> Unit)? = null
        var onLoadFinished: (() -> Unit)? = null
        var onFirstPageFinished : (() -> Unit)? = null
        var padding = 0
        @LayoutRes
        var preloadOffset = -1
        var enableRefresh = true
        var enableLoadMore = true
        /**
         * -1 means no header is added to the app bar.
         */
        var headerLayoutRes: Int = -1
        var enableNestedScroll: Boolean = true
        /**
         * Values above zero enable periodicRefreshTask at this interval in milliseconds; zero or
         * less disables it.
         */
        var refreshIntervalMs: Long = -1L
    }

    var config = Config()

    /**
     * The inflated layout must provide every id that the methods below look up with findViewById.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(context).inflate(R.layout.layout_fragment_base_list, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // loadFirstPage below sets page to startPage - 1 before the request is built, so this
        // value lasts only until then.
        page = config.startPage
        // Without holderFactory nothing else is wired: there is no adapter, no refresh listener
        // and no first load.
        if (config.holderFactory == null) return
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        adapter = config.holderFactory?.let { RsAdapter(rv) { parent, type -> it(parent, type) } }
        config.preloadOffset.takeIf { it != -1 }?.let { offset ->
            val cachedActionListener = {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                onLoadMoreStarted()
            }
            adapter?.setEmptyView(offset, cachedActionListener)
        }

        // The refresh layout is looked up again each time it is needed, here and in the other
        // methods.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableNestedScroll(config.enableNestedScroll)
        // Falls back to a vertical LinearLayoutManager when config provides none.
        config.layoutManager?.let { rv.layoutManager = it} ?: let { rv.layoutManager = LinearLayoutManager(context) }
        rv.setPadding(config.padding, 0, config.padding, 0)
        rv.adapter = adapter
        config.itemDecoration?.let {
            rv.addItemDecoration(it)
        }

        adapter?.setItemViewClickedListener { view, model, pos, holder ->
            config.onItemClick?.invoke(view, model, pos, holder)
        }
        // Looks up the model at the clicked position in the adapter and passes it, with the
        // position and holder, to onItemAction.
        adapter?.setItemClickedListener(object: RsAdapter.OnItemClickedListener {
            override fun onItemClick(pos: Int, holder: RsHolder<*>) {
                config.onItemAction?.let { listener ->
                    listener(adapter?.models?.get(pos)!!, pos, holder)
                }
            }
        })
        adapter?.setHolderBindListener { holder, pos ->
            config.onBindHolder?.invoke(holder, pos)
        }
        // Pull-to-refresh goes to refreshData and pull-up goes to loadMore; both end in
        // executeHttpCall with their own operation code.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
            setOnRefreshListener { refreshData() }
            setOnLoadMoreListener { loadMore() }
            setEnableRefresh(config.enableRefresh)
            setEnableLoadMore(config.enableLoadMore)
        }
        // Runs after the adapter and refresh layout are wired and before the spinner and the first
        // request.
        onConfigured()
        showLoading()
        loadFirstPage()
        // Finishes a two-step scroll: when scrollToPosition targets an item below the visible
        // range, it sets needsScroll, and once the list goes idle the target is laid out and a
        // second call aligns it to the top.
        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (needsScroll && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    needsScroll = false
                    scrollToPosition(recyclerView, scrollTarget)
                }
            }
        })
        if (config.refreshIntervalMs > 0) {
            // Removing before posting keeps a single copy of the task queued if the view is
            // created again.
            handler.removeCallbacks(periodicRefreshTask)
            handler.postDelayed(periodicRefreshTask, config.refreshIntervalMs)
        }
        addHeaderView()
    }

    abstract fun initView()

    /**
     * The header is inflated without a parent and added to the app bar, filling it in both
     * directions.
     */
    private fun addHeaderView() {
        if (config.headerLayoutRes != -1) {
            headerView = LayoutInflater.from(context).inflate(config.headerLayoutRes, null)
            requireView().findViewById<AppBarLayout>(R.id.layoutAppBar).addView(headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun handleErrorResponse(operation: Int, result: BaseResultModel<*>) {
        when (operation) {
            LOAD_LIST -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                    // Codes 90002 and 90011 finish load more as a success and mark that there is
                    // no more data; any other code finishes it as a failure.
                    if (result.code == 90002 || result.code == 90011) {
                        finishLoadMore(true)
                        setNoMoreData(true)
                    } else {
                        finishLoadMore(false)
                    }
                }
            }
            REFRESH_LIST -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                    // The same two codes end the refresh as a success, but unlike load more they
                    // do not set the no-more-data state.
                    if (result.code == 90002 || result.code == 90011) {
                        finishRefresh(true)
                    } else {
                        finishRefresh(false)
                    }
                }
                config.onLoadFinished?.invoke()
            }
            // For the first page only the spinner is hidden; the adapter keeps whatever models it
            // had.
            FIRST_PAGE -> {
                hideLoading()
                config.onFirstPageFinished?.invoke()
            }
        }
        onResult(operation, result)
    }

    /**
     * Public, so a subclass can push models directly. FIRST_PAGE and REFRESH_LIST replace the
     * adapter's models, while LOAD_LIST appends them; for example, 20 shown items plus 10 loaded
     * gives 30. LOAD_LIST does not call onLoadFinished.
     */
    fun handleListResult(operation: Int, result: List<IRsAdapterModel>) {
        hideLoading()
        hideErrorView()
        when (operation) {
            FIRST_PAGE -> {
                adapter?.setModels(result)
                config.onFirstPageFinished?.invoke()
            }
            REFRESH_LIST -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                adapter?.setModels(result)
                config.onLoadFinished?.invoke()
            }
            LOAD_LIST -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                adapter?.addModels(result)
            }
            else -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).apply {
                    finishRefresh(false)
                    finishLoadMore(false)
                }
                config.onLoadFinished?.invoke()
                Log.e(logTag, "illegal operation")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the self-reposting task so it does not call requireView once the view is gone.
        if (config.refreshIntervalMs > 0) {
            handler.removeCallbacks(periodicRefreshTask)
        }
    }

    private fun hideErrorView() {
        requireView().findViewById<View>(R.id.errorView).visibility = View.GONE
    }

    fun scrollToTop() {
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        scrollToPosition(rv, 0)
    }

    /**
     * Set only by scrollToPosition when the target lies past the last attached child; it is read
     * by the scroll listener.
     */
    var scrollTarget = 0
        private set
    var needsScroll = false

    // Scrolls so that the target item ends up at the top; if it is not laid out yet,
    // the scroll is finished once the list becomes idle.
    private fun scrollToPosition(recyclerView: RecyclerView, targetPosition: Int) {
        // Uses the layout positions of the first and last attached children. With items 10 to 15
        // on screen, a target of 3 smooth-scrolls there directly. A target of 12 gives index 2 and
        // scrolls by that child's top so it sits at the top. A target of 40 smooth-scrolls first
        // and sets needsScroll for the second pass.
        val firstPos = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0))
        val lastPos = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.childCount - 1))

        when {
            targetPosition < firstPos -> {
                recyclerView.smoothScrollToPosition(targetPosition)
            }
            targetPosition <= lastPos -> {
                val index = targetPosition - firstPos
                // The range check skips the scroll when the computed index does not match an
                // attached child.
                if (index in 0..<recyclerView.childCount) {
                    val top = recyclerView.getChildAt(index).top
                    recyclerView.smoothScrollBy(0, top)
                }
            }
            else -> {
                recyclerView.smoothScrollToPosition(targetPosition)
                scrollTarget = targetPosition
                needsScroll = true
            }
        }
    }


    /**
     * Handler that runs periodicRefreshTask; the task reposts itself, so it runs until it is
     * removed.
     */
    private val handler = Handler()
    private val periodicRefreshTask = object : Runnable {
        override fun run() {
            // autoRefresh(100) triggers the refresh listener, and so refreshData, after 100 ms.
            // With an interval of 30000 this repeats every 30 seconds, and each run also scrolls
            // to the top.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh(100)
            scrollToTop()
            handler.postDelayed(this, config.refreshIntervalMs)
        }
    }
    /**
     * Always hides the spinner first, so a failed load never leaves it running, even when no error
     * view is shown.
     */
    private fun handleError(e: Exception, silence: Boolean) {
        hideLoading()
        if (!config.showErrorTip) return
        if (silence) return
        when (e) {
            is ConnectException -> {
                val errorTip = RsBase.application.getString(R.string.app_error_tip_net)
                showErrorView(errorTip, R.drawable.network_404)
            }
            is HttpException -> {
                // The HTTP status is appended to the tip text; for a 500 response, the tip is
                // followed by 500.
                showErrorView(RsBase.application.getString(R.string.app_error_tip_code) + e.code(), R.drawable.network_404)
            }
            else -> {
                if (!NetWorkUtil.isNetworkConnected(context)) {
                    val errorTip = RsBase.application.getString(R.string.app_error_tip_net)
                    showErrorView(errorTip, R.drawable.network_404)
                } else {
                    onLoadError(e)
                }
            }
        }
    }
    private fun handleResponse(operation: Int, response: Any, silence: Boolean) {
        config.listExtractor ?: return
        // In the coroutine path this cast runs inside the try, so a response of another type ends
        // in handleError.
        val result = response as BaseResultModel<*>
        NetworkHandler.checkResult(result)
        if (result.isOk()) {
            // The page is updated before the models are handled. For example, a return of 3 makes
            // the next loadMore request use page 3, while -1 ends the refresh and sets no more
            // data and leaves page unchanged.
            config.pageExtractor?.invoke(result.data!!)?.also {
                if (it == -1) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                    page = it
                }
            }
            // Passes the extracted models on with the same operation code the load started with.
            handleListResult(operation, config.listExtractor?.invoke(result.data!!) ?: return)
        } else {
            handleErrorResponse(operation, result)
        }
    }
    /**
     * silence only suppresses the error view in handleError; the callers in this class all use the
     * default.
     */
    private fun executeHttpCall(operation: Int, silence: Boolean = false) {
        // Replays requestParam as the response one second later, posted on the RecyclerView.
        if (config.requestParam != null) {
            requireView().let {
                it.findViewById<RecyclerView>(R.id.recyclerView).
                postDelayed({
                    handleResponse(operation, config.requestParam!!, silence)
                }, 1000)
            }
            return
        }
        // The coroutine runs in the view lifecycle scope, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val api = config.apiMethodName ?: return@launch
            // The API method is looked up by name and called with the request params of the current page
            val method = ApiServiceKt::class.java.getMethod(
                api,
                Map::class.java
            )
            // Calls the named method on DataRepository.apiService with the parameter map for the
            // current page; if requestParamsProvider is null, null is passed as the map.
            val booInvoke = method.invoke(DataRepository.apiService, config.requestParamsProvider?.invoke(page))
            if (booInvoke !is Deferred<*>) {
                return@launch
            }
            try {
                // The Deferred is awaited on the IO dispatcher. A null response ends the load
                // without any callback.
                val response = withContext(Dispatchers.IO) {
                    booInvoke.await()
                } ?: return@launch
                handleResponse(operation, response, silence)
            } catch (e: Exception) {
                // Cancellation is rethrown so that the cleanup below does not run for a coroutine
                // cancelled along with its view.
                if (e is CancellationException) throw e
                // The scope follows the view, but view? is still used instead of requireView.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
                // On a thrown error, onLoadFinished runs for every operation and
                // onFirstPageFinished runs only for the first page; both refresh and load more are
                // ended.
                config.onLoadFinished?.invoke()
                if (operation == FIRST_PAGE) {
                    config.onFirstPageFinished?.invoke()
                }
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
                handleError(e, silence)
            }
        }
    }

    private fun loadFirstPage() {
        // Requests are built from startPage - 1; for example, a startPage of 1 makes the first
        // request use page 0, and later pages come from pageExtractor.
        page = config.startPage - 1
        executeHttpCall(FIRST_PAGE)
    }
    private fun loadMore() {
        executeHttpCall(LOAD_LIST)
    }

    private fun refreshData() {
        // Returns without loading if the view is already gone.
        val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) ?: return
        page = config.startPage - 1
        config.onRefresh?.invoke()
        // Restores load more to its configured state, because the preload listener turns it off.
        refreshLayout.setEnableLoadMore(config.enableLoadMore)
        executeHttpCall(REFRESH_LIST)
    }

    /**
     * Notifies the adapter of a full change plus item 0, stops the spinner's rotation and hides
     * the loading overlay.
     */
    private fun hideLoading() {
        adapter?.apply {
            notifyDataSetChanged()
            notifyItemChanged(0)
        }
        val imageView = requireView().findViewById<ImageView>(R.id.ivLoading)
        val rotateAnim = imageView.getAnimation()
        rotateAnim?.cancel()

        requireView().findViewById<View>(R.id.loadingView).visibility = View.GONE
    }

    private fun showLoading() {
        requireView().findViewById<View>(R.id.loadingView).apply {
            visibility = View.VISIBLE
        }
        val imageView = requireView().findViewById<ImageView>(R.id.ivLoading)
        val rotateAnim = imageView.getAnimation()
        // Any running rotation is cancelled before a new one starts, so repeated calls do not
        // stack animations.
        rotateAnim?.cancel()

        // One full turn about the icon's centre every 3 seconds, at constant speed and repeating
        // without end.
        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotate.duration = 3000
        rotate.interpolator = LinearInterpolator()
        rotate.repeatMode = Animation.RESTART
        rotate.repeatCount = Animation.INFINITE
        imageView.startAnimation(rotate)
    }

    private fun showErrorView(message: String, icon: Int) {
        requireView().findViewById<View>(R.id.errorView).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.errorIcon).setImageResource(icon)
        requireView().findViewById<TextView>(R.id.errorText).text = message
        // Tapping the error area hides it, shows the spinner and reloads from the first page.
        requireView().findViewById<RelativeLayout>(R.id.llError).setOnClickListener {
            hideErrorView()
            showLoading()
            loadFirstPage()
        }
    }

    /**
     * Operation codes that executeHttpCall carries through to the result and error handlers to
     * pick the list and refresh-layout updates.
     */
    companion object {
        const val FIRST_PAGE = 0
        const val REFRESH_LIST = 1
        const val LOAD_LIST = 2
    }
}
