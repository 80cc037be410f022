/*
 * Test fragment with two buttons. One shows a toast; the other asks the activity-wide
 * CaptureMainViewModel to show the manual alignment page unless it already shows it. The view
 * model is built lazily by a custom factory. The factory reflectively calls its ModuleScope
 * constructor, then bindStore and bindCommonViewModel, in that order. It is stored in the
 * activity's ViewModelStore, so fragments of the same activity share one instance.
 */
package com.lansaren.dimensionplus.activity

import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.structure.getFragmentModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.ellario.android.viewmodel2.CaptureMainViewModel
import kotlinx.android.synthetic.main.layout_fragment_test_fragment.*
import java.lang.reflect.Method

class TestFragment : BaseFragment() {

    // Activity-scoped view model, created through its ModuleScope constructor and bound to the activity's store
    private val viewModel: CaptureMainViewModel by ViewModelLazy(
        CaptureMainViewModel::class,
        { requireActivity().viewModelStore },
        {
            object: ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        // A public constructor taking only a ModuleScope is required.
                        // getConstructor and getMethod throw NoSuchMethodException when a
                        // signature is absent, and only instantiation and access failures are
                        // wrapped below.
                        val vm = modelClass.getConstructor(ModuleScope::class.java).newInstance(getFragmentModuleScope())
                        // Binds the activity's store, the same one the lazy delegate uses above.
                        val bindStore : Method = modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        bindStore.invoke(vm, requireActivity().viewModelStore )
                        val bindVm : Method = modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                        bindVm.invoke(vm, commonViewModel)
                        // The instance was made from modelClass itself, so this unchecked cast
                        // holds.
                        return vm as T
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    override fun layoutRes(): Int {
        return R.layout.layout_fragment_test_fragment
    }
    override fun onViewModelAvailable(view: View) {
        openAFragmentPage.setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                // Throws ClassCastException if the clicked view is not a Button.
                v as Button
                ToastUtil.showShortMessage("--------")
            }
        })

        openManualAlignPage.setOnClickListener(object : SafeClickListener(){
            override fun onSafeClick(v: View) {
                v as Button
                // Until the flag is first set its value can be null, and only true counts as
                // already open.
                if (viewModel.showManualAlign.value == true) {
                    ToastUtil.showShortMessage("手动对齐页面已打开")
                } else {
                    // The first click here is also the first use of viewModel, so the factory runs
                    // at this point.
                    viewModel.setShowManualAlign(true)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
