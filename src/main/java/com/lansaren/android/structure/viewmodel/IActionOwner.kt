/*
 * Lets an object receive Action values; BaseViewModel implements it with an empty body.
 */
package com.lansaren.android.structure.viewmodel

interface IActionOwner {

    fun handleAction(action: Action)


}
