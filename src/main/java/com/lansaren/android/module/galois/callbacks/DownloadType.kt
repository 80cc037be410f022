/*
 * Lists two download kinds: GALOISDATD and LOCAL_PROJECT_INIT.
 */
package com.lansaren.android.module.galois.callbacks

enum class DownloadType {
    GALOISDATD,
    LOCAL_PROJECT_INIT
}
