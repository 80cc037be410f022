/*
 * Keeps the feature list and one-shot feature events for the render screen in observable live
 * data, each exposed as a mutable backing field plus a read-only view. Methods that change
 * features read the current list, edit it, post an event value, post null, and then post the list.
 * The action codes carried by the action events are 1 add, 2 remove, 3 switch, 4 clear, 5 reset
 * and 0 idle. Callers look features up by their string id.
 */
package com.lansaren.android.render

import com.lansaren.android.model.FeatureModel
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.render.feature.BaseFeature
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel

class FeatureVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * The first value is the action code and the second is the optional feature it applies to, for
     * example Pair(2, feature) for a removal.
     */
    val addFeatureActionData: RsMutableLiveData<Pair<Int, BaseFeature?>> =
        RsMutableLiveData() // 添加Feature的事件回调，行为和值代表行为的类型
    val addFeatureAction: RsLiveData<Pair<Int, BaseFeature?>> = addFeatureActionData

    val featuresData: RsMutableLiveData<MutableList<FeatureModel>> = RsMutableLiveData() // 增加或删除 Feature 后回调
    val features: RsLiveData<MutableList<FeatureModel>> = featuresData

    val newFeatureData: RsMutableLiveData<FeatureModel?> = RsMutableLiveData()
    val newFeature: RsLiveData<FeatureModel?> = newFeatureData

    val updateFeatureData: RsMutableLiveData<FeatureModel?> = RsMutableLiveData()
    val updateFeature: RsLiveData<FeatureModel?> = updateFeatureData

    val removedFeatureData: RsMutableLiveData<FeatureModel?> = RsMutableLiveData()
    val removedFeature: RsLiveData<FeatureModel?> = removedFeatureData

    val clickedFeatureData: RsMutableLiveData<Pair<BaseFeature, Boolean>> = RsMutableLiveData()
    val clickedFeature: RsMutableLiveData<Pair<BaseFeature, Boolean>> = clickedFeatureData

    val invertFeatureData: RsMutableLiveData<FeatureModel?> = RsMutableLiveData()
    val invertFeature: RsLiveData<FeatureModel?> = invertFeatureData

    private val cancelVerticalHeightAdjustData: RsMutableLiveData<Boolean?> = RsMutableLiveData()
    val cancelVerticalHeightAdjust: RsLiveData<Boolean?> = cancelVerticalHeightAdjustData

    /**
     * This is a plain flag and is not observable, so observers only learn of a cancel through
     * cancelVerticalHeightAdjust.
     */
    var isVerticalHeightAdjusting: Boolean = false

    /**
     * 当前是否已经开启了空间标注模式
     */
    var isFeatureEnabled: Boolean = false

    /**
     * Returns null both when no list has been posted yet and when no feature has this id.
     */
    fun findFeatureById(id: String): FeatureModel? {
        return features.value?.firstOrNull { it.featureId == id }
    }

    fun removeFeatureById(featureId: String) {
        // If no list is held yet, the lookup on the new empty list finds nothing and the method
        // returns without posting.
        val features = features.value ?: mutableListOf()
        val toRemove =
            features.firstOrNull { feature -> feature.featureId == featureId } ?: return
        features.remove(toRemove)
        removedFeatureData.postValue(toRemove)
        // Posting null right after the event leaves the stored value empty, so the removal is not
        // held as the current value.
        removedFeatureData.postValue(null)
        featuresData.postValue(features)
    }

    fun invertFeatureById(featureId: String) {
        val feature = features.value?.firstOrNull { it.featureId == featureId } ?: return
        invertFeatureData.postValue(feature)
        invertFeatureData.postValue(null)
    }

    fun addFeature(feature: FeatureModel) {
        // If no list has been posted yet, this starts a new list whose only element is this
        // feature.
        val features = features.value ?: mutableListOf()
        features.add(feature)
        newFeatureData.postValue(feature)
        newFeatureData.postValue(null)
        featuresData.postValue(features)
    }

    /**
     * Replaces the whole list without posting any add or remove event.
     */
    fun setFeatures(featureModels: ArrayList<FeatureModel>) {
        featuresData.postValue(featureModels)
    }

    fun postAddAction(feature: BaseFeature? = null) {
        addFeatureActionData.postValue(Pair(1, feature)) // type add
        // Every post method ends with Pair(0, null), so the stored action returns to idle after
        // each event.
        addFeatureActionData.postValue(Pair(0, null)) // clear
    }

    fun postRemoveAction(feature: BaseFeature?) {
        addFeatureActionData.postValue(Pair(2, feature)) // type remove
        addFeatureActionData.postValue(Pair(0, null)) // clear
    }

    fun postClearAction() {
        addFeatureActionData.postValue(Pair(4, null)) // type clear
        addFeatureActionData.postValue(Pair(0, null)) // clear
    }

    fun postResetAction() {
        // type reset
        addFeatureActionData.postValue(Pair(5, null))
        addFeatureActionData.postValue(Pair(0, null)) // clear
    }

    fun postSwitchAction() {
        addFeatureActionData.postValue(Pair(3, null)) // type switch
        addFeatureActionData.postValue(Pair(0, null)) // clear
    }

    fun postClickedFeature(featurePair: Pair<BaseFeature, Boolean>) {
        clickedFeatureData.postValue(featurePair)
    }

    fun postCancelVerticalHeightAdjust() {
        cancelVerticalHeightAdjustData.postValue(true)
        cancelVerticalHeightAdjustData.postValue(null)
    }

    fun updateExistingFeature(feature: FeatureModel) {
        val features = features.value ?: arrayListOf()
        // indexOf matches by FeatureModel equality; the list itself is not changed, and only the
        // update event is posted.
        val index = features.indexOf(feature)
        if (index < 0) return
        updateFeatureData.postValue(feature)
        updateFeatureData.postValue(null)
    }

    companion object {

        // 空间高度 min 值
        val minFeatureHeight = -20F

        // 空间高度 max 值
        val maxFeatureHeight = 20F
    }
}
