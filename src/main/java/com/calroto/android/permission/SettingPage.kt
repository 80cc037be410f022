/*
 * Declares navigate, which each settings page implements and which returns an Int.
 */
package com.calroto.android.permission

abstract class SettingPage {

    abstract fun navigate(): Int
}
