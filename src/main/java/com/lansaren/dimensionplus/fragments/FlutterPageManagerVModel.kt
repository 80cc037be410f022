/*
 * Holds two streams: page configs that the fragment turns into opened pages, and the current route
 * location reported by the Flutter navigation channel, from which the main-page check is derived.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class FlutterPageManagerVModel constructor(moduleScope: ModuleScope) :
    RsViewModel(moduleScope) {

    // 打开一个 flutter 页面
    private val openPageMutable by lazy { RsMutableLiveData<FlutterPageConfig>() }
    private val openPageData: RsMutableLiveData<FlutterPageConfig> get() = openPageMutable
    /**
     * Exposed as read-only live data over the same instance.
     */
    val openPageLive: RsLiveData<FlutterPageConfig> by lazy { openPageData }

    // 更新 当前 route 地址
    private val routeLocationMutable by lazy { RsMutableLiveData<String>() }
    private val routeLocationData: RsMutableLiveData<String> get() = routeLocationMutable
    val routeLocationLive by lazy { routeLocationData }

    val currentRoute: String
        get() {
            val value = routeLocationData.value
            // Before any location arrives the value is null, which toString turns into "null".
            return value.toString()
        }

    val isNotMainPage: Boolean
        get() {
            // So this is also true before the first location update.
            return currentRoute != "/main_page"
        }

    fun postOpenPage(flutterPageConfig: FlutterPageConfig) {
        openPageData.postValue(flutterPageConfig)
    }

    fun updateRouteLocation(location: String) {
        routeLocationData.postValue(location)
    }

}
