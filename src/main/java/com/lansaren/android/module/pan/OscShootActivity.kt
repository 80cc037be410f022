/*
 * Hosts the OSC shooting screen. It sets the layout and status bar, and on first creation puts a
 * BaseShootFlutterFrag into frag_shoot_flutter. It also watches ShootGuideVModel's full-screen
 * guide flag and slides in a guide fragment when that flag is true. The guide view model is built
 * lazily by a reflective factory, so it must first be read after the activity has its module
 * scope, view model store and common view model.
 */
package com.lansaren.android.module.pan

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.fragments.BaseShootFlutterFrag
import com.lansaren.android.module.pan.guide.OscShootGuideParentFragment0
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.StatusBarUtil
import com.ellario.android.viewmodel.ShootGuideVModel

open class OscShootActivity : BaseCommonShootActivity() {

    private val shootGuideViewModel: ShootGuideVModel by ViewModelLazy(
            ShootGuideVModel::class,
            { viewModelStore },
            {
                // Creates view models with the activity's module scope and binds them to its store and common view model.
                object : ViewModelProvider.Factory {
                    /**
                     * Builds any requested view model class reflectively. The class needs a
                     * constructor taking a ModuleScope and public bindStore and
                     * bindCommonViewModel methods, which are called in that order before the model
                     * is returned.
                     */
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        val activity = this@OscShootActivity
                        try {
                            val model = modelClass.getConstructor(ModuleScope::class.java)
                                    .newInstance(activity.getActivityModuleScope())
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                                    .invoke(model, activity.viewModelStore)
                            modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                                    .invoke(model, activity.commonViewModel)
                            return model
                        } catch (e: InstantiationException) {
                            // Instantiation and access failures are rethrown as a RuntimeException
                            // naming the class.
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        } catch (e: IllegalAccessException) {
                            throw RuntimeException("Cannot create an instance of $modelClass", e)
                        }
                    }
                }
            })

    override fun getLayoutId(): Int {
        return R.layout.pan_layout_activity_osc_shoot
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setStatusBar(this, null)
        // Each true emission adds a new guide fragment; false removes nothing.
        shootGuideViewModel.getFullScreenGuideShowLive().observe(this, { showGuideFragment(this, it) })
        // After recreation the fragment manager restores BaseShootFlutterFrag itself, so adding it
        // again would stack a duplicate; commitNowAllowingStateLoss attaches it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.frag_shoot_flutter, BaseShootFlutterFrag(),
                            "BaseShootFlutterFrag")
                    .commitNowAllowingStateLoss()
        }
    }
}

/**
 * When show is true, adds the guide fragment over content_container with bottom slide animations;
 * it is never added to the back stack.
 */
private fun showGuideFragment(activity: OscShootActivity, show: Boolean) {
    if (show) {
        activity.supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.theme_bottom_move_in,
                R.anim.theme_bottom_move_out, R.anim.theme_bottom_move_in,R.anim.theme_bottom_move_out)
                .add(R.id.content_container, OscShootGuideParentFragment0(),
                        "OscShootGuideParentFragment0").commit()
    }
}
