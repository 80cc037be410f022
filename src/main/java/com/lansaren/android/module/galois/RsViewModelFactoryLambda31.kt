/*
 * Builds a ViewModel factory tied to one activity. Each invoke returns a new factory whose create
 * builds the model by reflection with the activity's module scope, then binds the activity's store
 * and CommonViewModel before returning it.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.activity.BaseActivity
import com.lansaren.android.structure.viewmodel.CommonViewModel

class RsViewModelFactoryLambda31(
	val activity: BaseActivity
) : Function0<Factory> {
  override operator fun invoke(): Factory {
    return object : Factory {
      override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
          // The model class needs a public constructor taking exactly a ModuleScope, plus public
          // bindStore and bindCommonViewModel methods.
          val model = modelClass.getConstructor(ModuleScope::class.java)
            .newInstance(activity.getActivityModuleScope())
          // 注入 ViewModelStore
          modelClass.getMethod("bindStore", ViewModelStore::class.java)
            .invoke(model, activity.viewModelStore)
          // 注入 CommonViewModel
          modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
            .invoke(model, activity.commonViewModel)
          return model
        } catch (e: InstantiationException) {
          // Only these two errors are wrapped with the class name; other reflection errors
          // propagate unchanged.
          throw RuntimeException("Cannot create an instance of $modelClass", e)
        } catch (e: IllegalAccessException) {
          throw RuntimeException("Cannot create an instance of $modelClass", e)
        }
      }
    }
  }
}
