/*
 * Implements a two-argument function taking a success flag and an app config model, returning
 * Unit.
 */
package com.lansaren.dimensionplus

import com.lansaren.dimensionplus.model.AppConfigModel

object AppConfigLogger : Function2<Boolean, AppConfigModel, Unit> {
    override fun invoke(isSuccess: Boolean, appConfigModel: AppConfigModel) {
       appConfigModel.toString()
    }
}
