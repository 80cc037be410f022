/*
 * Swaps a shooting screen for alignment screens (manual, floor and select) whenever the matching
 * view-model flag changes. All view models come lazily from the activity's ViewModelStore through
 * the same reflective factory, so other fragments of the same activity get the same instances.
 * onViewModelAvailable subscribes to three flags, and each change calls a companion toggle. Each
 * toggle either hides the shooting fragment and adds an alignment fragment into
 * frag_shoot_container, or removes that fragment and shows the shooting fragment again. The manual
 * and floor toggles work on this fragment's child manager, while the select toggle works on the
 * activity's supportFragmentManager.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.fragments.FloorAlignFrag
import com.lansaren.android.capture.base.fragments.ManualAlignFrag
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.R
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.structure.fragmentModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.ellario.android.viewmodel.CommonShootVModel
import com.ellario.android.viewmodel.FloorAlignVModel
import com.ellario.android.viewmodel.ProjectDataModel
import com.ellario.android.viewmodel.SelectAlignVModel
import com.ellario.android.viewmodel.ShootGuideVModel

/**
 * Parent fragment whose own layout holds the shooting fragment and the container that alignment
 * fragments are added to.
 */
class BaseParentShootFrag : BaseFragment() {

    /**
     * Each read goes through the lazy holder, so the first read creates or fetches the instance
     * and later reads return it; read only when the flag observers are registered.
     */
    private val selectAlignVModel: SelectAlignVModel get() = selectAlignVModelLazy.value
    val commonShootVModel: CommonShootVModel get() = commonShootVModelLazy.value
    val floorAlignVModel: FloorAlignVModel get() = floorAlignVModelLazy.value
    /**
     * Public so that the companion toggles, which take the fragment as a parameter, can reset
     * rendering before switching screens.
     */
    val renderViewModel: RenderViewModel get() = renderViewModelLazy.value

    companion object {
        //手动对齐
        fun onManualAlignToggled(frag: BaseParentShootFrag, b: Boolean) {
            // Runs before both branches, so rendering is reset on entering and on leaving manual
            // alignment alike.
            frag.renderViewModel.resetRender()
            if (b) {
                //隐藏拍摄页面，显示手动对齐页面
                frag.childFragmentManager.findFragmentById(R.id.frag_shoot)?.let {
                    frag.childFragmentManager.beginTransaction().hide(it).commit()
                }
                // An existing ManualAlignFrag that is still added is removed, so every time the
                // mode turns on it starts from a fresh instance rather than a kept one.
                frag.childFragmentManager.findFragmentByTag("ManualAlignFrag")?.let {
                    if (it.isAdded) {
                        frag.childFragmentManager.findFragmentByTag("ManualAlignFrag")?.let {
                            frag.childFragmentManager.beginTransaction().remove(it).commit()
                        }
                    }
                }
                // For example, true then false gives: reset, hide frag_shoot, add ManualAlignFrag;
                // then reset, remove ManualAlignFrag, show frag_shoot.
                frag.childFragmentManager.beginTransaction()
                    .add(R.id.frag_shoot_container, ManualAlignFrag(), "ManualAlignFrag").commit()
            } else {
                // If no fragment carries the tag or sits at frag_shoot, that step does nothing, so
                // switching off when the mode was never on only resets rendering.
                frag.childFragmentManager.findFragmentByTag("ManualAlignFrag")
                    ?.let {
                        frag.childFragmentManager.beginTransaction().remove(it).commit()
                    }
                frag.childFragmentManager.findFragmentById(R.id.frag_shoot)
                    ?.let {
                        frag.childFragmentManager.beginTransaction().show(it).commit()
                    }
            }
        }

        /**
         * Unlike the manual toggle, this one builds one transaction and applies it with
         * commitNow(), so the hide, the add and the show take effect before the method returns.
         */
        fun onFloorAlignToggled(frag: BaseParentShootFrag, b: Boolean) {
            if (b) {
                frag.childFragmentManager.beginTransaction().run {
                    frag.childFragmentManager.findFragmentById(R.id.frag_shoot)
                        ?.let { fragment ->
                            hide(fragment)
                        }
                    // Custom animations apply only to operations queued after this call, so the
                    // hide above is not animated while the add of FloorAlignFrag fades in.
                    setCustomAnimations(
                        R.anim.theme_dialog_enter_alpha, R.anim.theme_dialog_exit_alpha,
                        R.anim.theme_dialog_enter_alpha, R.anim.theme_dialog_exit_alpha
                    )
                    // An existing FloorAlignFrag is kept instead of replaced, so it is added only
                    // when no fragment with that tag is in the child manager.
                    if (frag.childFragmentManager.findFragmentByTag("FloorAlignFrag") == null) {
                        add(R.id.frag_shoot_container, FloorAlignFrag(), "FloorAlignFrag")
                    }
                    commitNow()
                }
            } else {
                // The off branch sets no custom animations, so the removal and the show happen
                // without the fade.
                frag.childFragmentManager.beginTransaction().run {
                    frag.childFragmentManager.findFragmentByTag("FloorAlignFrag")?.let {
                        remove(it)
                    }
                    frag.childFragmentManager.findFragmentById(R.id.frag_shoot)?.let {
                        show(it)
                    }
                    commitNow()
                }
            }
        }

        //选择对齐
        private fun onSelectAlignToggled(supportFragmentManager: FragmentManager, b: Boolean) {
            if (b) {
                supportFragmentManager.findFragmentById(R.id.frag_shoot_base)
                    ?.let {
                        supportFragmentManager.beginTransaction().hide(it).commit()
                    }
                supportFragmentManager.findFragmentByTag("SelectAlignFrag")?.let {
                    if (it.isAdded) {
                        supportFragmentManager.findFragmentByTag("SelectAlignFrag")?.let {
                            supportFragmentManager.beginTransaction().remove(it).commit()
                        }
                    }
                }
                // A new SelectAlignFrag is added on every true value, after any previous one has
                // been removed.
                supportFragmentManager.beginTransaction()
                    .add(R.id.frag_shoot_container, SelectAlignFrag(), "SelectAlignFrag").commit()
            } else {
                supportFragmentManager.findFragmentByTag("SelectAlignFrag")
                    ?.let {
                        supportFragmentManager.beginTransaction().remove(it).commit()
                    }
                supportFragmentManager.findFragmentById(R.id.frag_shoot_base)
                    ?.let {
                        supportFragmentManager.beginTransaction().show(it).commit()
                    }
            }

        }
    }

    /**
     * The factory needs the model class to have a public constructor taking a ModuleScope and
     * public methods bindStore(ViewModelStore) and bindCommonViewModel(CommonViewModel). Only
     * InstantiationException and IllegalAccessException are wrapped in a RuntimeException, and
     * other reflection exceptions pass through unchanged.
     */
    private val selectAlignVModelLazy =
        ViewModelLazy(SelectAlignVModel::class, {
            // The store comes from the activity, so the factory runs only when that store holds no
            // instance of the class yet, and the instance outlives this fragment.
            requireActivity().viewModelStore
        }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val value =
                            modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(fragmentModuleScope)
                        // The model is bound to the same activity store it is kept in, after
                        // construction and before it is handed back.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(value, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(value, commonViewModel)
                        return value
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Same factory as above; this instance is the one whose manualAlignMode drives the manual
     * alignment toggle.
     */
    private val commonShootVModelLazy =
        ViewModelLazy(CommonShootVModel::class, {
            requireActivity().viewModelStore
        }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val value =
                            modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(value, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(value, commonViewModel)
                        return value
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Same factory; the manual toggle calls resetRender on this instance.
     */
    private val renderViewModelLazy =
        ViewModelLazy(RenderViewModel::class, {
            requireActivity().viewModelStore
        }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val value =
                            modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(value, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(value, commonViewModel)
                        return value
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })


    /**
     * Same factory; its floorAlignMode drives the floor alignment toggle.
     */
    private val floorAlignVModelLazy =
        ViewModelLazy(FloorAlignVModel::class, {
            requireActivity().viewModelStore
        }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val value =
                            modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(value, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(value, commonViewModel)
                        return value
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    private val projectDataModelLazy =
        ViewModelLazy(ProjectDataModel::class, {
            requireActivity().viewModelStore
        }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val value =
                            modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(value, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(value, commonViewModel)
                        return value
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    private val shootGuideVModelLazy =
        ViewModelLazy(ShootGuideVModel::class, {
            requireActivity().viewModelStore
        }, {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val value =
                            modelClass.getConstructor(ModuleScope::class.java)
                                .newInstance(fragmentModuleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(value, requireActivity().viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(value, commonViewModel)
                        return value
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        })

    /**
     * Child transactions add into frag_shoot_container and look up frag_shoot, so the
     * child-manager toggles need those ids inside this layout's view hierarchy.
     */
    override fun layoutRes() = R.layout.pan_layout_fragment_shoot_base_parent


    override fun onViewModelAvailable(view: View) {
        // The activity's manager is captured once here and reused by every later select toggle.
        val supportFragmentManager = requireActivity().supportFragmentManager
        // The comparison with true turns a null value into false, so a null flag removes the
        // select screen and shows the base again.
        selectAlignVModel.selectAlignModeSource.observe(this) {
            onSelectAlignToggled(supportFragmentManager, it == true)
        }
        // The value is passed straight through, so each emission decides whether the manual
        // alignment screen is added or removed.
        commonShootVModel.manualAlignMode.observe(this) {
            onManualAlignToggled(this, it)
        }
        // Registered with the fragment itself as lifecycle owner, like the two observers above, so
        // each emission rebuilds or tears down the floor alignment screen while the fragment is
        // active.
        floorAlignVModel.floorAlignMode.observe(this) {
            onFloorAlignToggled(this, it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
