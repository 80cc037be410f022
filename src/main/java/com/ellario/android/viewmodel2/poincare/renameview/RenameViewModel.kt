/*
 * Drives the rename screen by forwarding its single intent to a shared main view model as an
 * open-shoot intent, and by watching a capture view model's generation results. Both collaborators
 * are delegated properties built through a reflective factory and bound to a store taken from
 * storeByLazy. Once onViewModelAvailable has run, a SUCCESS result records the project through
 * CaptureGlobal and then posts FinishEvent. Any other result is ignored. The state and data types
 * carry no fields of their own.
 */
package com.ellario.android.viewmodel2.poincare.renameview

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.viewmodel.BaseViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.CaptureBaseVModel
import com.ellario.android.viewmodel.model.DoGenerateVrResult
import com.ellario.android.viewmodel2.poincare.mainview.MainViewIntent
import com.ellario.android.viewmodel2.poincare.mainview.MainViewModel

class RenameViewModel(moduleScope: ModuleScope, private val lifecycleOwner: LifecycleOwner) :
    BaseViewModel<RenameViewState, RenameViewData, RenameViewEvent, RenameViewIntent>(moduleScope) {

    // Shared view models are created with the module scope and bound to the store by reflection.
    private val mainViewModel: MainViewModel by run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(
            MainViewModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            // The model class needs a public constructor taking exactly one
                            // ModuleScope, or getConstructor cannot find it.
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            // Binds the new model to the same store value that ViewModelLazy is
                            // given, through a public bindStore(ViewModelStore) method looked up
                            // by name.
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of " + modelClass, e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of " + modelClass, e)
                        }
                    }
                }
            }
        )
    }
    /**
     * Built the same way as mainViewModel; its first read happens in onViewModelAvailable.
     */
    private val captureVModel: CaptureBaseVModel by run {
        val viewModelStoreLazy = storeByLazy()
        ViewModelLazy(
            CaptureBaseVModel::class,
            { viewModelStoreLazy.value },
            {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java).newInstance(moduleScope)
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                .invoke(model, viewModelStoreLazy.value)
                            return model
                        } catch (e: InstantiationException) {
                            throw RuntimeException("Cannot create an instance of " + modelClass, e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of " + modelClass, e)
                        }
                    }
                }
            }
        )
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // The cast only fixes the element type for the observer to DoGenerateVrResult?; it is not
        // checked at runtime.
        @Suppress("UNCHECKED_CAST")
        (captureVModel.generateVrLiveData as LiveData<DoGenerateVrResult?>).observe { onGenerateVrResult(it) }
    }

    override fun handleIntent(intent: RenameViewIntent) {
        when (intent) {
            is RenameViewIntent.ShowShootPage -> {
                mainViewModel.dispatchIntent(MainViewIntent.OpenShoot)
            }
        }
    }

    private fun onGenerateVrResult(result : DoGenerateVrResult?){
        // A null result or any state other than SUCCESS is skipped, e.g. null gives null !=
        // SUCCESS and nothing happens; passing the check also smart-casts result to non-null.
        if (result?.state == DoGenerateVrResult.State.SUCCESS) {
            // The project is recorded before FinishEvent is posted, so the update comes first.
            CaptureGlobal.onProjectUpdated(result.projectModel)
            postEvent(RenameViewEvent.FinishEvent)
        }
    }

    /**
     * Each call returns a fresh instance with no fields, as does createData.
     */
    override fun createState(): RenameViewState {
        return RenameViewState()
    }

    override fun createData(): RenameViewData {
        return RenameViewData()
    }
}
