package com.ellario.android.viewmodel.helper.derived.listeners

/**
 * 手机空间上传状态监听回调
 */
internal interface MixUploadListener
