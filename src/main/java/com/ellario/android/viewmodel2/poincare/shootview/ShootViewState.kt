/*
 * Holds the shoot screen's display flags and shoot status as mutable properties whose setters call
 * update() from BaseViewState. Each setter compares the new value with the old one and calls
 * update() only on a real change, so assigning the same value again causes no extra update. All
 * flags start false except settingEnable, showFooter and shootBtEnable, which start true. The
 * status starts at ShootIdle. The from() helper lets callers reuse an existing state or fall back
 * to a fresh default.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.BaseViewState

class ShootViewState : BaseViewState() {
    /**
     * Every property below follows the same pattern: note whether the value changed, assign it,
     * then call update(). Setting false over false therefore does nothing further.
     */
    var showCapacityLoading = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showCapacity = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showConnectError = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var finishEnable = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showCommonLoadingView = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showShootSpeedWarning = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showShootTimeWarning = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showShootBatteryWarning = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showShootStorageWarning = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showSyncWarning = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showSyncTip = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showShootLoading = false
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var settingEnable = true
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var showFooter = true
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    var shootBtEnable = true
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    /**
     * The status values are plain objects, so inequality here is identity-based; assigning
     * Shooting twice in a row calls update() only once.
     */
    var shootStatus: ShootStatus = ShootStatus.ShootIdle
        set(value) {
            val valueChanged = value != field
            field = value
            if (valueChanged) update()
        }

    /**
     * Closed set of shoot phases; these five objects are the only possible values, so a when over
     * ShootStatus can be exhaustive.
     */
    sealed class ShootStatus {
        object ShootIdle : ShootStatus()
        object ShootInit : ShootStatus()
        object Shooting : ShootStatus()
        object ShootFinishing : ShootStatus()

        // 暂停后恢复
        object ShootResuming : ShootStatus()

        /**
         * Prints the runtime class's simple name, for example Shooting, which keeps state logs
         * readable.
         */
        override fun toString(): String {
            return this::class.java.simpleName
        }
    }

    /**
     * Builds a one-line dump for logging; each value goes through its property getter, so
     * shootStatus appears by its class name.
     */
    override fun toString(): String {
        return "ShootViewState(" +
                "showCapacityLoading=$showCapacityLoading, " +
                "showCapacity=$showCapacity, " +
                "showConnectError=$showConnectError" +
                ", finishEnable=$finishEnable, " +
                "settingEnable=$settingEnable, " +
                "shootBtEnable=$shootBtEnable, " +
                "shootStatus=$shootStatus" +
                ", showCommonLoadingView=$showCommonLoadingView, " +
                "showShootSpeedWarning=$showShootSpeedWarning, " +
                "showShootTimeWarning=$showShootTimeWarning" +
                ", showShootBatteryWarning=$showShootBatteryWarning, " +
                "showShootStorageWarning=$showShootStorageWarning, " +
                "showSyncWarning=$showSyncWarning)"
    }

    companion object {
        /**
         * Returns the given state when it is non-null and otherwise a new default. Nothing is
         * copied, so changes to the result reach the object that was passed in.
         */
        fun from(baseViewState: ShootViewState?): ShootViewState {
            return baseViewState ?: ShootViewState()
        }
    }
}
