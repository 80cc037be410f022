/*
 * Shows or removes a `ManualAlignFrag` in `page_container` as the `CaptureMainViewModel`'s
 * `showManualAlign` value switches between true and false. The fragment is tracked only by the tag
 * "manualAlignFrag", so adding and removing both look it up by that tag. The view model comes from
 * a custom factory that builds it with the activity's module scope and then wires it to two
 * stores. Every touch event is also handed to the root view of the fragment in `frag_main` before
 * the activity's normal dispatch.
 */
package com.lansaren.dimensionplus.activity

import android.os.Bundle
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.capture.base.fragments.ManualAlignFrag
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.dimensionplus.R
import com.ellario.android.viewmodel2.CaptureMainViewModel

class FlutterFragmentTest : BaseActivity() {
    // The view model is built reflectively with the activity's module scope and bound to its stores
    private val viewModel: CaptureMainViewModel by ViewModelLazy(
        CaptureMainViewModel::class,
        { viewModelStore },
        {
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val model = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@FlutterFragmentTest.getActivityModuleScope())
                        // Both bind methods are looked up by name after construction, so the model
                        // class must declare them as public methods with exactly these parameter
                        // types.
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(model, this@FlutterFragmentTest.viewModelStore)
                        modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                            .invoke(model, this@FlutterFragmentTest.commonViewModel)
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flutter_fragment_test)
        viewModel.showManualAlign.observe(this) {
            // A null value is ignored and leaves any existing fragment in place.
            if (it == null) {
                return@observe;
            } else if (it) {
                // If true arrives again while the fragment is still attached, this tag lookup
                // keeps a second copy from being added.
                if (supportFragmentManager.findFragmentByTag("manualAlignFrag") != null) return@observe
                supportFragmentManager
                    .beginTransaction()
                    .add(R.id.page_container, ManualAlignFrag(), "manualAlignFrag")
                    .commit()
            } else {
                // False with no tagged fragment present does nothing.
                val manualAlignFrag = supportFragmentManager.findFragmentByTag("manualAlignFrag")
                if (manualAlignFrag != null) {
                    supportFragmentManager
                        .beginTransaction()
                        .remove(manualAlignFrag)
                        .commit()
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The fragment's root view gets each event first and its return value is ignored; the
        // event then goes through the activity's normal dispatch. The cast needs that root to be a
        // non-null `ViewGroup`.
        val fragment = supportFragmentManager.findFragmentById(R.id.frag_main)
        fragment?.let {
            (it.view as ViewGroup).dispatchTouchEvent(ev)
        }

        return super.dispatchTouchEvent(ev)
    }
}
