/*
 * Hosts a phone shooting screen. On creation it makes the status bar transparent, seeds the
 * shooting view model from the launch PageConfig and from CaptureGlobal, and adds a Flutter-based
 * shoot fragment. Both view models are built lazily through one factory. It passes the activity's
 * ModuleScope to each model's constructor, then binds the activity's view model store and common
 * view model by reflection, so each model class must declare that constructor and both bind
 * methods. Align point updates from the render view model reach the alignment view model only
 * while a point is also selected.
 */
package com.lansaren.android.module.pan

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.commit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PageConfig
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.pan.fragments.BaseShootFlutterFrag
import com.lansaren.android.module.pan.phone.vm.PhoneShootVModel
import com.lansaren.android.render.RenderViewModel
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.StatusBarUtil
import com.ellario.android.viewmodel.SelectAlignVModel

open class PhoneShootActivity : BaseCommonShootActivity() {

    /**
     * Created on first access and kept in this activity's viewModelStore, so it survives
     * configuration changes along with the store.
     */
    private val phoneShootVModel: PhoneShootVModel by ViewModelLazy(
        PhoneShootVModel::class,
        { viewModelStore },
        { createModuleScopeFactory() }
    )

    private val selectAlignVModel: SelectAlignVModel by ViewModelLazy(
        SelectAlignVModel::class,
        { viewModelStore },
        { createModuleScopeFactory() }
    )


    // Builds view models through their ModuleScope constructor, then binds the store and common view model by reflection
    private fun createModuleScopeFactory(): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                try {
                    // getConstructor, getMethod and invoke can also throw NoSuchMethodException or
                    // InvocationTargetException, which the two handlers below do not catch, so
                    // those propagate as they are.
                    val model = modelClass.getConstructor(ModuleScope::class.java)
                        .newInstance(this@PhoneShootActivity.getActivityModuleScope())
                    // The bind calls run before the model is returned, so the provider never hands
                    // out an unbound instance.
                    modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        .invoke(model, this@PhoneShootActivity.viewModelStore)
                    modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        .invoke(model, this@PhoneShootActivity.commonViewModel)
                    return model
                } catch (e: InstantiationException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Cannot create an instance of $modelClass", e)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.pan_layout_activity_phone_shoot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparentStatusBar(this, null)

        val params = intent.getParcelableExtra<PageConfig>("pageConfig")

        if (params != null) {
            RsLog.logPhone(params.toString())
            // Without a pageConfig extra, isCapturing keeps the view model's own default.
            phoneShootVModel.isCapturing = params.hasProjectOuter
        }

        // 订阅 referredScanId
        renderViewModel.beAlignPoint.observe(this) { referredScanId ->
            if (TextUtils.isEmpty(referredScanId)) return@observe
            // Both ids must be non-empty. For example, beAlignPoint "B" with selectedPoint null or
            // "" changes nothing.
            renderViewModel.selectedPoint.value?.let {
                if (TextUtils.isEmpty(it)) return@observe
                val sav = selectAlignVModel
                sav.setBeAlignedPoint(referredScanId)
            }

        }

        renderViewModel.setBackFloatVisible(true)


        runLoggedSafely {
            phoneShootVModel.collectParams = CaptureGlobal.getCollectParams()
        }




        // The fragment manager restores the fragment on recreation, so adding it again would leave
        // two fragments under the same tag.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                add(R.id.frag_shoot_flutter, BaseShootFlutterFrag(), "BaseShootFlutterFrag")
            }
        }
    }

}
