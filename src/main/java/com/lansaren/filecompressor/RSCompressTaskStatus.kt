/*
 * States a task passes through while the compressor processes it.
 */
package com.lansaren.filecompressor

enum class RSCompressTaskStatus {
    NOTSTART,
    COMPRESSING,
    FAILED,
    SUCCESS,
}
