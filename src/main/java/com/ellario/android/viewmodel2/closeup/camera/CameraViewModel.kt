/*
 * Bridges the camera module to the shared CloseupViewModel. The closeup model is taken from the
 * store supplied by storeByLazy, and the factory below builds it by reflection with this module's
 * ModuleScope and binds it to that same store. Shoot actions become TakePic events. Intents are
 * relayed to the closeup model, and a finished shot also ends with this module's TakeFinish event.
 */
package com.ellario.android.viewmodel2.closeup.camera

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore

import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.model.ShootType
import com.lansaren.android.structure.viewmodel.Action
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel2.closeup.CloseupViewEvent
import com.ellario.android.viewmodel2.closeup.CloseupViewIntent
import com.ellario.android.viewmodel2.closeup.CloseupViewModel

/**
 * @description 实物拍摄模块 ViewModel
 */
class CameraViewModel(moduleScope: ModuleScope) :
    BaseViewModel<CameraViewState, CameraViewData, CameraViewEvent, CameraViewIntent>(moduleScope) {
    // 轻量 ViewModel ，由于需要共享 Closeup 模块的数据，所以这里需要从 lazy 中取
    private val closeupViewModel: CloseupViewModel by storeByLazy().let { viewModelStoreLazy ->
        ViewModelLazy(
            CloseupViewModel::class,
            { viewModelStoreLazy.value },
            {
                // Creates the shared model through its (ModuleScope) constructor and binds it to this store
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            // Needs a public constructor whose only parameter is a ModuleScope,
                            // since getConstructor finds public constructors only.
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            // Binds the new model to the same store it is requested from.
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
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

    override fun createState() = CameraViewState()

    override fun createData() = CameraViewData()

    override fun handleAction(action: Action) {
        // Only camera-type actions keyed material_closeup_shoot are handled; all others are
        // ignored.
        if (action.type == ShootType.CAMERA.name && action.key == "material_closeup_shoot") {
            // A missing payload, file path or resource id returns early, so no event is posted.
            val filePath = action.value?.getString("file_path") ?: return
            val resourceId = action.value?.getString("resource_id") ?: return
            // The resource_id value becomes TakePic.sourceId.
            postEvent(CameraViewEvent.TakePic(resourceId, filePath))
        }
    }

    override fun handleIntent(intent: CameraViewIntent) {
        if (intent is CameraViewIntent.CameraReady) {
            closeupViewModel.dispatchIntent(CloseupViewIntent.ShootReady)
        } else if (intent is CameraViewIntent.CameraShootFinish) {
            // The closeup model's close animation is posted before this module's own TakeFinish
            // event.
            closeupViewModel.postEvent(
                CloseupViewEvent.ShowCloseAnim(intent.shootResult)
            )
            postEvent(CameraViewEvent.TakeFinish)
        }
    }
}
