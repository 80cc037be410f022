/*
 * Returns the activity's ViewModelStore, read anew on every invoke rather than captured once at
 * construction.
 */
package com.lansaren.android.module.galois

import androidx.lifecycle.ViewModelStore
import com.lansaren.android.structure.activity.BaseActivity

class RsViewModelStoreLambda28(
	val activity: BaseActivity
) : Function0<ViewModelStore> {
  override operator fun invoke(): ViewModelStore {
    return activity.viewModelStore
  }
}
