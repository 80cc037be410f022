/*
 * Each invocation builds a new, empty RsMutableLiveData for alignment results, so separate callers
 * never share one instance.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.algorithm.IncrementalAlignResult
import com.lansaren.android.structure.livedata.RsMutableLiveData

// 创建首次扫描对齐成功结果的 LiveData
object FirstScanAlignSuccessFactory : () -> RsMutableLiveData<IncrementalAlignResult> {
    override fun invoke(): RsMutableLiveData<IncrementalAlignResult> {
        return RsMutableLiveData()
    }
}
