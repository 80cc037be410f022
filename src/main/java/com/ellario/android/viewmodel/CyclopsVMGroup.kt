/*
 * Builds four child view models that share one module scope, and turns panorama alignment results
 * from the algorithm model into the results the rest of the UI observes. Each child is created on
 * first access by a reflective factory. That factory passes the scope to the child's constructor
 * and then hands the child a view model store. observeAlignResult subscribes to the algorithm
 * model's results and republishes them through alignResultLive. On the way, it rewrites a failure
 * into a pose estimated from other scans and may drive the data, render and floor-align models.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.algorithm.AlgorithmState
import com.lansaren.android.algorithm.PanoramaAlignResult
import com.lansaren.android.logMessageFirst
import com.lansaren.android.logMessageSecond
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.render.request.RenderRequest
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy

/**
 * scope is captured by every factory below, so each child model is built with the same ModuleScope
 * as this group.
 */
class CyclopsVMGroup(scope: ModuleScope) : RsViewModel(scope) {

    /**
     * 数据模型
     */
    val projectDataModel: ProjectDataModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(
            ProjectDataModel::class,
            { storeLazy.value },
            {
                // The created class needs a public constructor taking exactly one ModuleScope and
                // a public bindStore(ViewModelStore) method, because both are looked up by
                // reflection only when the model is created.
                object : ViewModelProvider.Factory {
                    // 反射以 ModuleScope 构造 ViewModel，并绑定 store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(scope)
                            // bindStore receives the same store value that ViewModelLazy is given,
                            // so the child is bound to the store it is kept in.
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, storeLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            // Only these two reflection errors are wrapped; a missing constructor
                            // or bindStore (NoSuchMethodException) or an exception thrown inside
                            // either call (InvocationTargetException) leaves create unwrapped.
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            }
        )
    }

    /**
     * 算法模型
     */
    val algorithmModel: BaseAlgorithmModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(
            BaseAlgorithmModel::class,
            { storeLazy.value },
            {
                // Same reflective factory as for projectDataModel, here building the model whose
                // alignPanoramaResult feeds observeAlignResult.
                object : ViewModelProvider.Factory {
                    // 反射以 ModuleScope 构造 ViewModel，并绑定 store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(scope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, storeLazy.value)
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
    }

    /**
     * 楼层对齐模型
     */
    val floorAlignModel: FloorAlignVModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(
            FloorAlignVModel::class,
            { storeLazy.value },
            {
                // Same reflective factory; the model it builds is switched into floor alignment by
                // the Failed branch of observeAlignResult.
                object : ViewModelProvider.Factory {
                    // 反射以 ModuleScope 构造 ViewModel，并绑定 store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(scope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, storeLazy.value)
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
    }

    /**
     * 渲染模型
     */
    val renderModel: RenderViewModel by storeByLazy().let { storeLazy ->
        ViewModelLazy(
            RenderViewModel::class,
            { storeLazy.value },
            {
                // Same reflective factory; the model it builds receives the RenderRequests sent
                // from observeAlignResult.
                object : ViewModelProvider.Factory {
                    // 反射以 ModuleScope 构造 ViewModel，并绑定 store
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(scope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, storeLazy.value)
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
    }

    /**
     * Written only inside observeAlignResult, so every value seen on alignResultLive was posted
     * there.
     */
    private val alignResultMutable by lazy { RsMutableLiveData<PanoramaAlignResult>() }


    /**
     * Exposes the same instance under the read-only type, so outside callers can observe but not
     * post.
     */
    val alignResultLive: RsLiveData<PanoramaAlignResult> by lazy { alignResultMutable }


    /**
     * 监听拼接结果
     */
    fun observeAlignResult() {
        // Started and Progress pass through unchanged, Success and Failed may also update floors,
        // rendering and floor alignment, and any other state is ignored.
        algorithmModel.alignPanoramaResult.observeForever {
            when (it.algorithmState) {
                AlgorithmState.Started -> alignResultMutable.postValue(it)
                AlgorithmState.Progress -> alignResultMutable.postValue(it)
                // The test below holds when every scan on the current floor has this result's id,
                // including when the floor has no scans yet, so this scan is treated as the
                // floor's first point.
                AlgorithmState.Success -> {
                    alignResultMutable.postValue(it)
                    logMessageFirst("拼接成功")
                    // 拼接图像成功
                    if (projectDataModel.scanModels2
                            .filter { scan -> scan.floorIndex == projectDataModel.currentFloor }
                            .all { scan -> scan.scanId == it.scanId }
                    ) {
                        logMessageFirst("楼层第一个点")
                        // 成功一个新的楼层点
                        renderModel.notifyRequest(RenderRequest(moveInScreenScanId = it.scanId))
                        // Element 13 of the result matrix becomes the floor height, for example
                        // 1.6 gives setFloorHeight(currentFloor, 1.6, true); if the matrix is null
                        // the lambda returns here, after the post and the render request, so only
                        // the height update is skipped.
                        projectDataModel.setFloorHeight(
                            projectDataModel.currentFloor,
                            it.matrix?.get(13) ?: return@observeForever,
                            true
                        )
                    }
                }
                // Uses the same first-point test as Success, plus the project must already hold
                // scans; a failure with no scans at all goes to the else branch and is forwarded
                // unchanged.
                AlgorithmState.Failed -> {
                    logMessageSecond("拼接失败")
                    // 新楼层的第一次拼接失败
                    if (projectDataModel.scanModels2
                            .filter { point -> point.floorIndex == projectDataModel.currentFloor }
                            .all { point -> point.scanId == it.scanId }
                        && projectDataModel.scanModels2.isNotEmpty()
                    ) {
                        logMessageFirst("楼层第一个点")

                        // The lower list is sorted by floor in descending order and the upper one in
                        // ascending order, so this picks the nearest lower floor that has scans, and
                        // the next one picks the nearest floor above that has scans.
                        val down = projectDataModel.getFloors().filter { floor -> floor.floor < projectDataModel.currentFloor }
                            .sortedWith { model2, model ->
                                compareValues(model.floor, model2.floor)
                            }.filter { floor -> floor.scanSize > 0 }.firstOrNull()
                        val up = projectDataModel.getFloors().filter { floor -> floor.floor > projectDataModel.currentFloor }
                            .sortedWith { model2, model ->
                                compareValues(model2.floor, model.floor)
                            }.filter { floor -> floor.scanSize > 0 }.firstOrNull()
                        // Example: current floor 2 and floors 0, 1 and 3 each hold scans, so down
                        // is floor 1 and up is floor 3; the lower floor is preferred below and up
                        // is used only when down is null.
                        if (down == null) {
                            // 下方无楼层
                            logMessageFirst("下方无楼层")
                        }
                        if (up == null) {
                            // 上方无楼层
                            logMessageFirst("上方无楼层")
                        }
                        (down ?: up)?.let { floor ->
                            val m = projectDataModel.getScansOnFloor(floor.floor).first()
                                .matrixArray
                                .clone()
                            // The clone keeps the reference scan's stored matrix unchanged while
                            // the copy is shifted by 1.0 in element 12.
                            m[12] += 1.0f
                            // Example: the reference floor's height from its scans is 0.5 and
                            // computeFloorDistance returns 1, so m[13] = 0.5 - 1 * 3.0 = -2.5.
                            m[13] =
                                projectDataModel.computeFloorHeightFromScans(floor.floor) + (-(projectDataModel.computeFloorDistance(
                                    projectDataModel.currentFloor,
                                    floor.floor
                                ) * 3.0f))
                            // This is sent before the synthesized result is posted, so rendering
                            // is updated first.
                            renderModel.notifyRequest(RenderRequest(limitEnable = false))
                            // The estimated pose is posted as Success with every other field
                            // copied from the failed result, so observers treat the scan as
                            // placed; if neither down nor up exists, nothing is posted for this
                            // failure.
                            alignResultMutable.postValue(
                                PanoramaAlignResult(
                                    algorithmState = AlgorithmState.Success,
                                    projectId = it.projectId,
                                    scanId = it.scanId,
                                    floorLevel = it.floorLevel,
                                    matrix = m,
                                    rsException = it.rsException,
                                    isPanoAndDepthFromServer = it.isPanoAndDepthFromServer,
                                    workerFlag = it.workerFlag,
                                    referredScanId = it.referredScanId,
                                    needRefreshPlyScans = it.needRefreshPlyScans
                                )
                            )
                        }
                        // 进入楼层对齐功能
                        logMessageFirst("进入楼层对齐功能")
                        // These three calls run whether or not a neighbouring floor was found,
                        // putting floor alignment into mode 1 for this scan against the current
                        // floor.
                        floorAlignModel.alignMode = 1
                        floorAlignModel.applyAlignment(true, it.scanId)
                        floorAlignModel.setAlignedValue(projectDataModel.currentFloor)
                    } else {
                        // 非新的楼层点
                        if (projectDataModel.scanModels2.isEmpty()) {
                            // Reached only when the project has no scans, so there is no reference
                            // to estimate from and the original Failed result is forwarded as is.
                            logMessageSecond("只有一个点")
                            // 项目的第一个点，直接失败
                            alignResultMutable.postValue(it)
                        } else {
                            // Here the project has scans and the first-point test failed, so some
                            // scan on the current floor has an id different from this result's.
                            logMessageSecond("专业模式")
                            //是专业模式
                            logMessageSecond("非楼层第一个点")
                            //非楼层第一个点
                            val preScan = projectDataModel.getScansOnFloor(
                                projectDataModel.currentFloor
                            ).filter { point -> point.scanId != it.scanId }
                            // first() throws NoSuchElementException on an empty list; this relies
                            // on getScansOnFloor returning the other current-floor scans that made
                            // the first-point test false.
                            val m = preScan.first()
                                .matrixArray
                                .clone()
                            // 高度更改为楼层高度
                            m[12] += 1.0f
                            // Only the height is replaced, with no floor-distance term as in the
                            // new-floor case, since the reference scan is on the same floor.
                            m[13] =
                                projectDataModel.computeFloorHeightFromScans(projectDataModel.currentFloor)
                            logMessageSecond("高度更改为楼层高度")
                            // Unlike the new-floor case, the state stays Failed, but the posted
                            // result carries the estimated matrix so observers get a position
                            // alongside the failure.
                            alignResultMutable.postValue(
                                PanoramaAlignResult(
                                    algorithmState = AlgorithmState.Failed,
                                    projectId = it.projectId,
                                    scanId = it.scanId,
                                    floorLevel = it.floorLevel,
                                    matrix = m,
                                    rsException = it.rsException,
                                    isPanoAndDepthFromServer = it.isPanoAndDepthFromServer,
                                    workerFlag = it.workerFlag,
                                    referredScanId = it.referredScanId,
                                    needRefreshPlyScans = it.needRefreshPlyScans
                                )
                            )
                        }
                    }
                }
                else -> {}
            }
        }
    }

}
