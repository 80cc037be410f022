/*
 * Holds a GaloisService that is built only when service.value is first read.
 */
package com.lansaren.dimensionplus.net

import com.lansaren.android.device.galois.GaloisService

class GaloisNetServer {

    val service: Lazy<GaloisService?> = lazy(GaloisServiceInitializer)


}
