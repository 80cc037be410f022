/*
 * Pages through the favorites list from the API service. refresh restarts at page 1 and posts to
 * refreshResult, while loadMore requests the current page and posts to loadMoreResult. Both share
 * currentPage and hasNextPage. A fresh instance starts at page 0, so a loadMore before any refresh
 * requests page 0. A response without data posts an empty list and leaves the paging state
 * unchanged.
 */
package com.lansaren.dimensionplus.fragments.viewmodel

import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager

class FavoriteListViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    /**
     * Retrofit client for the active gateway host, read only through getApiService.
     */
    private val apiServiceLazy = lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost())
            .create(ApiService::class.java)
    }

    /**
     * Page the next loadMore will request; refresh resets it to 1 and each response with data
     * advances it.
     */
    private var currentPage = 0
    /**
     * Computed from the page just requested, before currentPage is incremented.
     */
    var hasNextPage = true
    private val pageSize = 20

    private fun getApiService(): ApiService {
        return apiServiceLazy.value
    }

    private val mutableRefreshResultLazy = lazy {
        RsMutableLiveData<List<ProjectModel>>()
    }
    /**
     * Each mutable LiveData is exposed read-only through a second lazy that resolves to the same
     * instance.
     */
    val refreshResult: RsLiveData<List<ProjectModel>>
        get() {
            return refreshResultLazy.value
        }
    private val refreshResultLazy = lazy {
        getMutableRefreshResult()
    }

    private val mutableLoadMoreResultLazy = lazy {
        RsMutableLiveData<List<ProjectModel>>()
    }
    val loadMoreResult: RsLiveData<List<ProjectModel>>
        get() {
            return loadMoreResultLazy.value
        }
    private val loadMoreResultLazy = lazy {
        getMutableLoadMoreResult()
    }

    private fun getMutableRefreshResult(): RsMutableLiveData<List<ProjectModel>> {
        return mutableRefreshResultLazy.value
    }

    private fun getMutableLoadMoreResult(): RsMutableLiveData<List<ProjectModel>> {
        return mutableLoadMoreResultLazy.value
    }

    fun loadMore() {
        launchInViewModel {
            val callData = DataRepository.request(
                getApiService().favoriteList("", currentPage, pageSize)
            )
            callData.data?.let {
                val list = it.list
                val totalPages = it.totalPages
                // Example with totalPages 3: after refresh requests page 1, loadMore requests page
                // 2 (hasNextPage true, page becomes 3), then page 3 (hasNextPage false, page
                // becomes 4); later calls keep requesting page 4 because 4 <= 3 fails.
                hasNextPage = currentPage < totalPages
                if (currentPage <= totalPages) {
                    currentPage++
                }
                RsLog.logDefault("加载更多收藏列表 page:$currentPage list:$list hasNextPage:$hasNextPage totalPages:$totalPages")
                getMutableLoadMoreResult().value = list
            } ?: let {
                getMutableLoadMoreResult().value = arrayListOf()
            }
        }
    }

    fun refresh() {
        launchInViewModel {
            currentPage = 1
            val callData = DataRepository.request(
                getApiService().favoriteList("", currentPage, pageSize)
            )
            callData.data?.let {
                val list = it.list
                val totalPages = it.totalPages
                hasNextPage = currentPage < totalPages
                // The increment is unconditional here, so the next loadMore asks for page 2 even
                // when totalPages is 1.
                currentPage++
                getMutableRefreshResult().value = list
                RsLog.logDefault("刷新收藏列表 page:$currentPage list:$list hasNextPage:$hasNextPage totalPages:$totalPages")
            } ?: let {
                getMutableRefreshResult().value = arrayListOf()
            }
        }
    }
}
