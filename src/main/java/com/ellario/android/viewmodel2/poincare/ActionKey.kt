/*
 * Declares ActionKey as an empty singleton object with no members.
 */
package com.ellario.android.viewmodel2.poincare

object ActionKey
