/*
 * Names a no-argument function that returns a ViewModelStore on demand.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModelStore

typealias GaloisDeviceModelRenderControllerStoreProducer = () -> ViewModelStore
