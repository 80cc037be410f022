/*
 * Holds the credentials and address for reaching an RTK service as three mutable strings, each
 * empty until the caller assigns it.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep

import com.tencent.matrix.trace.core.AppMethodBeat

@Keep
class RtkConfig() {

    var sk : String = ""
        /**
         * 用于连接rtk服务的sk
         */
        set(value) {
            AppMethodBeat.i(148866)
            field = value
            AppMethodBeat.o(148866)
        }
    var ak : String = ""
        /**
         * 用于连接rtk服务的ak
         */
        set(value) {
            AppMethodBeat.i(148863)
            field = value
            AppMethodBeat.o(148863)
        }
    var service : String = ""
        /**
         * rtk服务的地址
         */
        set(value) {
            AppMethodBeat.i(148865)
            field = value
            AppMethodBeat.o(148865)
        }


}
