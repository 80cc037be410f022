/*
 * Upload failure that carries the failing module name and is reported through RsException with the
 * fixed code 93015.
 */
package com.lansaren.android

import com.lansaren.android.model.RsException

class UploadException(val model: String, override val message: String) :
    RsException(93015, message) {
    override fun toString(): String {
        return "模块：$model message:$message"
    }
}
