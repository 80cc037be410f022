/*
 * Generic response envelope carrying payload, error code, message and version.
 */
package com.ke.shadow.common.http.bean

import java.io.Serializable

class HttpResponse<T> : Serializable {
    var data: T? = null
    var error_code = 0
    var error_msg: String? = null
    var version: Long? = null

}
