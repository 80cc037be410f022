/*
 * Declares an empty singleton object with no members.
 */
package com.ellario.android.viewmodel.helper.derived

object ConstantValue
