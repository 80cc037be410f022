/*
 * Holds the display state of the shooting screen: device capacity and storage, status and tip
 * texts, shoot metrics, RTK flags, and snack-bar warnings. Most properties use observable
 * delegates whose callback calls update() from BaseViewData only when the new value differs from
 * the old, so assigning an equal value causes no refresh. Plain vars such as the warning models,
 * shootCancelText and the hasShow flags change without any update() call, so a redraw needs some
 * observed property to change.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.structure.viewmodel.BaseViewData
import com.lansaren.android.structure.viewmodel.model.SnackBarModel
import com.ellario.android.viewmodel.R
import kotlin.properties.Delegates.observable

class ShootViewData : BaseViewData() {
    /**
     * Starts as null. The observer compares with !=, so setting the same Int twice calls update()
     * only once.
     */
    var capacity: Int? by observable(null) { _, old, new -> if (old != new) update() }
    var storage: Float? by observable(null) { _, old, new -> if (old != new) update() }
    /**
     * The default is looked up from the application's resources when the object is built, so
     * RsBase.application must already be set before construction.
     */
    var connectStatusText: String by observable(RsBase.application.getString(R.string.rs_text_device_not_connect)) { _, old, new -> if (old != new) update() }
    var shootingTipText: String by observable("") { _, old, new -> if (old != new) update() }
    var shootTime: String by observable("") { _, old, new -> if (old != new) update() }
    var shootDistance: String by observable("") { _, old, new -> if (old != new) update() }
    var shootSpeed: String by observable("") { _, old, new -> if (old != new) update() }
    var isRtkOn: Boolean by observable(false) { _, old, new -> if (old != new) update() }
    var isRtkEnable: Boolean by observable(true) { _, old, new -> if (old != new) update() }
    var isRtkVisible: Boolean by observable(false) { _, old, new -> if (old != new) update() }
    var rtkInfo: String by observable("") { _, old, new -> if (old != new) update() }
    var dataSize: String by observable("") { _, old, new -> if (old != new) update() }
    var shootEnabled: Boolean by observable(true) { _, old, new -> if (old != new) update() }

    /**
     * This is a plain field, so changing it does not call update().
     */
    var shootCancelText: String = ""

    /**
     * These four warnings are plain vars whose text comes from string resources during
     * construction; reassigning them does not trigger update().
     */
    var shootSpeedWarning =  SnackBarModel().apply {
        text = getResourceString(R.string.rs_text_warning_speed)
    }
    var batteryWarning = SnackBarModel().apply {
        text = getResourceString(R.string.rs_text_warning_battery)
    }
    var storageWarning = SnackBarModel().apply {
        text = getResourceString(R.string.rs_text_warning_storage)
    }
    var shootTimeWarning = SnackBarModel().apply {
        text = getResourceString(R.string.rs_text_shoot_time_warning)
    }
    /**
     * This is observed, so assigning a new model calls update() only when SnackBarModel's own
     * equality says it differs; changing fields of the current model in place does not.
     */
    var syncWarning: SnackBarModel by observable(SnackBarModel().apply {
        text = getResourceString(R.string.rs_text_shoot_data_sync_fail)
    }) { _, old, new -> if (old != new) update() }

    var closeUpSyncWarning: SnackBarModel by observable(SnackBarModel().apply {
        text = getResourceString(R.string.rs_text_handle_closeup_data_sync)
    }) { _, old, new -> if (old != new) update() }

    /**
     * The three hasShow flags are plain booleans with no update() on change.
     */
    var hasShowBatteryWarning = false

    var hasShowStorageWarning = false

    var hasShowShootTimeWarning = false

    var shootHintText: String by observable("") { _, old, new -> if (old != new) update() }

    /**
     * Looks up a resource string by id through the application context. The warning initialisers
     * above call it while the object is being constructed.
     */
    fun getResourceString(id: Int): String {
        return RsBase.application.getString(id)
    }

    var shootDirection: String by observable("") { _, old, new -> if (old != new) update() }

    /**
     * Interpolates the current values of the listed fields, including each warning model's own
     * toString output.
     */
    override fun toString(): String {
        return "ShootViewData(capacity=$capacity, storage=$storage, connectStatusText='$connectStatusText', shootingTipText='$shootingTipText', shootTime='$shootTime', shootDistance='$shootDistance', shootSpeed='$shootSpeed', isRtkOn=$isRtkOn, isRtkEnable=$isRtkEnable, isRtkVisible=$isRtkVisible, rtkInfo='$rtkInfo', shootCancelText='$shootCancelText', shootSpeedWarning=$shootSpeedWarning, batteryWarning=$batteryWarning, storageWarning=$storageWarning, shootTimeWarning=$shootTimeWarning, syncWarning=$syncWarning, hasShowBatteryWarning=$hasShowBatteryWarning, hasShowStorageWarning=$hasShowStorageWarning, hasShowShootTimeWarning=$hasShowShootTimeWarning)"
    }


}
