/*
 * Shows one square tab as a pull-to-refresh list of cards. It starts from the SquarePageModel
 * given by withPageModel and then pages through the server. bindPage replaces the adapter's
 * contents and resets pageIndex, while appendPage adds the next page, places its banner and
 * advances pageIndex. loadInitData and loadDetailData fetch data for those two methods and ignore
 * responses once the view is gone. Card visibility in the adapter follows both this page's and the
 * host's user-visible hint and is cleared on pause.
 */
package com.lansaren.dimensionplus.fragment.square

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.cydetec.common.vr.view.gyroscope.GyroscopeManager
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.card.BannerCard
import com.lansaren.dimensionplus.card.ImageCard
import com.lansaren.dimensionplus.card.ImageTextCard
import com.lansaren.dimensionplus.card.NodefineCard
import com.lansaren.dimensionplus.card.VideoCard
import com.lansaren.dimensionplus.card.VrCard
import com.lansaren.dimensionplus.cardlist.CardAdapter
import com.lansaren.dimensionplus.cardlist.CardFactory
import com.lansaren.dimensionplus.cardlist.CardHolder
import com.lansaren.dimensionplus.cardlist.CardItem
import com.lansaren.dimensionplus.event.TabSelectEvent
import com.lansaren.dimensionplus.logging.AppLogger
import com.lansaren.dimensionplus.model.BannerModel
import com.lansaren.dimensionplus.model.BaseResultModel
import com.lansaren.dimensionplus.model.ProjectModel
import com.lansaren.dimensionplus.model.SquareCardModel
import com.lansaren.dimensionplus.model.SquarePageModel
import com.lansaren.dimensionplus.network.ApiCallback
import com.lansaren.dimensionplus.network.ApiConfig
import com.lansaren.dimensionplus.network.ApiService
import com.lansaren.dimensionplus.network.RetrofitClient
import com.lansaren.dimensionplus.view.ShareDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response
import java.util.HashMap

class CommonSquarePager : BaseSquarePager() {
    /**
     * Log prefix. withPageModel appends the tab, so tab "hot" gives "commonPager hot".
     */
    private var mTag = "commonPager"
    var pageModel: SquarePageModel? = null
        private set
    /**
     * Index sent with the next load-more request. bindPage resets it to 2 and each appendPage adds
     * 1, so after two appended pages the next request asks for 4.
     */
    private var pageIndex = 2
    private var tabName: String = ""

    /**
     * Must run before the view is created for onViewCreated's initial bind to show anything. A
     * null tab leaves mTag and tabName at their defaults.
     */
    fun withPageModel(data: SquarePageModel): CommonSquarePager {
        this.pageModel = data
        pageModel?.tab?.let {
            mTag = "$mTag $it"
            tabName = it
        }

        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView. EventBus rejects registering the same
        // subscriber twice, so the pair must stay balanced.
        EventBus.getDefault().register(this)

        val recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter is built only here, so visibility calls that reach setUserVisibleHint
        // earlier find a null adapter and are skipped until onResume sets visibility.
        adapter = CardAdapter(findViewById(R.id.recyclerView) as RecyclerView, SquareCardFactory())
        adapter?.let { adapter ->
            adapter.setOnItemChildClickListener(object : CardAdapter.OnItemChildClickListener {
                override fun onItemChildClick(view: View, item: CardItem, position: Int, holder: CardHolder<CardItem>) {
                    when (view.id) {
                        R.id.ivShare -> {
                            handleCardClick(item)
                        }
                    }
                }

            })
        }
        recyclerView.adapter = adapter

        // Binds the model given by withPageModel before any network call. The listeners below then
        // route pull-to-refresh to loadInitData and load-more to loadMoreData.
        bindPage(pageModel)

        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).a(com.scwang.smartrefresh.layout.c.d { loadInitData() })
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).a(com.scwang.smartrefresh.layout.c.b { loadMoreData() })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        // The base onDestroyView already calls this overridden clearViewCache, so this second call
        // finds an empty cache.
        clearViewCache()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMainTabSelected(tabSelectEvent: TabSelectEvent) {
        // Acts only for square tab events and only on the page whose user-visible hint is set. It
        // then branches on whether the layout manager's kS() returns 0, calling En() on the
        // refresh layout if so and ca(0) on the list otherwise.
        if (tabSelectEvent.isSquare)
            if (userVisibleHint) {
                val recyclerView = findViewById(R.id.recyclerView) as RecyclerView
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.kS()
                if (firstVisibleItemPosition == 0) {
                    (findViewById(R.id.refreshLayout) as SmartRefreshLayout).En()
                } else {
                    (findViewById(R.id.recyclerView) as RecyclerView).ca(0)
                }
            }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Logs the hint before the change, the new value and the host's hint.
        AppLogger.log("%s current %s setUserVisibleHint %s parent %s", mTag, userVisibleHint, isVisibleToUser, hostFragment?.userVisibleHint)
        super.setUserVisibleHint(isVisibleToUser)
        // Cards count as visible only when both this page and its host are; with no host, this
        // page's hint alone decides.
        if (hostFragment != null) {
            adapter?.setUserVisibleHint(isVisibleToUser && hostFragment?.userVisibleHint!!)
        } else {
            adapter?.setUserVisibleHint(isVisibleToUser)
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.log("%s %s", mTag, "onResume")
        // Marks the cards visible when this page and its host are visible, and resumes the
        // gyroscope for the activity. onPause undoes both.
        adapter?.setUserVisibleHint(userVisibleHint && (hostFragment?.userVisibleHint ?: true))
        GyroscopeManager.getInstance().onActivityResume(activity)
    }

    override fun onPause() {
        super.onPause()
        AppLogger.log("%s %s", mTag, "onPause")
        adapter?.setUserVisibleHint(false)
        GyroscopeManager.getInstance().onActivityPause(activity)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.log("%s onHiddenChanged %s", mTag, hidden)
    }

    /**
     * Replaces the list with the page's cards, then inserts a banner at position bannerIndex when
     * banners are present. The bo flag is set from whether the cards already reach total. The
     * pageIndex reset and Ej() run even for a null model.
     */
    private fun bindPage(pageModel: SquarePageModel?) {
        pageModel?.let {
            it.data?.let { data ->
                (findViewById(R.id.refreshLayout) as SmartRefreshLayout).bo(data.size >= it.total)
            }
            it.data?.let { data ->
                adapter?.setData(data)

                it.banners?.let { banners ->
                    if (banners.isNotEmpty())
                        adapter?.insertItem(pageModel.bannerIndex, BannerModel(banners))
                }
            }
        }
        pageIndex = 2
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).Ej()
    }

    /**
     * The banner goes at bannerIndex within the new page, offset by the item count before the
     * append. For example, 12 items with bannerIndex 3 insert at position 15.
     */
    private fun appendPage(pageModel: SquarePageModel?) {
        if (pageModel != null && pageModel.data != null) {
            val preSize = adapter?.getData()?.size ?: 0
            adapter?.apply {
                addData(pageModel.data)
                (findViewById(R.id.refreshLayout) as SmartRefreshLayout).bo(this.getData().size >= pageModel.total)
            }
            pageModel.banners?.let { banners ->
                if (banners.isNotEmpty())
                    adapter?.insertItem(preSize + pageModel.bannerIndex, BannerModel(banners))
            }
        }
        pageIndex += 1
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).Ek()
    }

    private fun loadInitData() {
        RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())
            .create(ApiService::class.java)
            .loadSquareInitData()
            .enqueue(object : ApiCallback<BaseResultModel<List<SquarePageModel>>>() {
                override fun onResult(model: BaseResultModel<List<SquarePageModel>>?, response: Response<BaseResultModel<List<SquarePageModel>>>?, e: Throwable?) {
                    super.onResult(model, response, e)
                    // A null refreshLayout means the view is gone: the cache was cleared and
                    // getView() is null, so a late response changes nothing.
                    if (findViewById(R.id.refreshLayout) != null && context != null) {
                        if (model != null && model.code == 0 && model.data != null) {
                            if (pageModel != null) {
                                for (page in model.data) {
                                    // Only the page whose tab matches the current model is taken;
                                    // it replaces pageModel and rebinds the list. A pager without
                                    // a model, or whose tab is absent from the response, keeps its
                                    // cards. A null model or data, or a nonzero code, sends
                                    // bp(false) to the refresh layout instead.
                                    if (page.tab == pageModel?.tab) {
                                        pageModel = page
                                        bindPage(page)
                                    }
                                }
                            }
                        } else {
                            (findViewById(R.id.refreshLayout) as? SmartRefreshLayout)?.bp(false)
                        }

                    }
                }
            })
    }

    private fun loadMoreData() {
        pageModel?.let {
            // No request is made once the adapter holds at least total items, for example total 20
            // with 20 loaded; Ek() is called instead.
            adapter?.let { adapter ->
                if (adapter.getData().size >= it.total) {
                    (findViewById(R.id.refreshLayout) as SmartRefreshLayout).Ek()
                } else
                    loadDetailData(it)
            }
        }
    }

    private fun loadDetailData(data: SquarePageModel) {
        RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())
            .create(ApiService::class.java)
            .loadSquareDetailData(data.tab, pageIndex)
            .enqueue(object : ApiCallback<BaseResultModel<SquarePageModel>>() {
                override fun onResult(model: BaseResultModel<SquarePageModel>?, response: Response<BaseResultModel<SquarePageModel>>?, e: Throwable?) {
                    if (findViewById(R.id.refreshLayout) != null && context != null) {
                        if (model != null && model.code == 0 && model.data != null) {
                            // On failure bq(false) goes to the refresh layout and pageIndex stays
                            // unchanged, so the next load-more asks for the same index.
                            appendPage(model.data)
                        } else {
                            (findViewById(R.id.refreshLayout) as SmartRefreshLayout).bq(false)
                        }
                    }
                }
            })
    }

    private fun handleCardClick(item: CardItem) {
        // Only SquareCardModel items with an ext map present open a dialog; other items do
        // nothing.
        when (item) {
            is SquareCardModel -> {
                val projectModel = ProjectModel()
                item.ext?.apply {
                    projectModel.name = item.title
                    // The share text and picture come from the ext entries share_description and
                    // share_picture, converted with toString; a missing key gives null.
                    projectModel.share_description = this["share_description"]?.toString()
                    projectModel.vr_url = item.link
                    projectModel.share_picture_url = this["share_picture"]?.toString()
                    activity?.let {
                        // Needs an attached activity and shows the dialog over this fragment's
                        // root view.
                        ShareDialog(it, projectModel).show(this@CommonSquarePager.view)
                    }
                }
            }
        }
    }

    private var adapter: CardAdapter? = null

    /**
     * Separate from the base class's cache; the overrides below make both findViewById and
     * clearViewCache use this one.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override val layoutId: Int
        get() = R.layout.layout_fragment_pager_square_common

    override fun findViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        val cache = viewCache!!
        var view = cache[id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            cache[id] = view
        }
        return view
    }

    class SquareCardFactory : CardFactory {
        /**
         * View types 1 to 5 map to the five named cards; any other value, including 0, falls back
         * to NodefineCard.
         */
        override fun createCardHolder(viewGroup: ViewGroup, viewType: Int): CardHolder<*> =
                when (viewType) {
                    1 -> ImageCard(viewGroup, R.layout.layout_card_image)
                    2 -> ImageTextCard(viewGroup, R.layout.layout_card_image_text)
                    3 -> VideoCard(viewGroup, R.layout.layout_card_video)
                    4 -> VrCard(viewGroup, R.layout.layout_card_vr)
                    5 -> BannerCard(viewGroup, R.layout.layout_card_banner)
                    else -> NodefineCard(viewGroup, R.layout.layout_card_nodefine)
                }

    }
}
