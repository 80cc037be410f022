/*
 * Holds upload settings that are immutable outside the nested Builder; maxConcurrency defaults to
 * 1 and build copies the builder's value without checking its range.
 */
package com.lansaren.android.filetransfer.base

class TransferConfig private constructor() {
    // 上传并发数
    var maxConcurrency: Int = 1
        private set

    class Builder {
        private var maxConcurrency: Int = 1

        fun setMaxConcurrency(maxConcurrency: Int) = apply {
            this.maxConcurrency = maxConcurrency
        }

        fun build(): TransferConfig {
            val config = TransferConfig()
            config.maxConcurrency = maxConcurrency
            return config
        }
    }
}
