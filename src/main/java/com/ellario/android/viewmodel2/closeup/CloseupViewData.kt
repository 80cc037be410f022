/*
 * Holds the closeup screen's path, device type and scan id. Each setter calls update() only when
 * the new value differs from the stored one.
 */
package com.ellario.android.viewmodel2.closeup

import com.lansaren.android.model.DeviceType
import com.lansaren.android.structure.viewmodel.BaseViewData

class CloseupViewData() : BaseViewData() {
    var path: String? = null
        set(value) {
            // The comparison runs before the assignment, so assigning an equal value again, such
            // as null twice, triggers no update.
            val needNotify = value != field
            field = value
            if (needNotify) {
                update()
            }
        }
    var deviceType: DeviceType? = null
        set(value) {
            val needNotify = value != field
            field = value
            if (needNotify) {
                update()
            }
        }
    var scanId: String? = null
        set(value) {
            val needNotify = value != field
            field = value
            if (needNotify) {
                update()
            }
        }
}
