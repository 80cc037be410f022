/*
 * An open subclass of RsApiJsonCallback that adds nothing, inheriting all behavior.
 */
package com.lansaren

import com.lansaren.rsdevicecontroller.RsApiJsonCallback

open class RsCppReleaseApiJsonCallback :
    RsApiJsonCallback()
