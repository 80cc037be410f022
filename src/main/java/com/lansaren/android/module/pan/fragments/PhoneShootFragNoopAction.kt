/*
 * Function that does nothing; one shared instance serves everyone.
 */
package com.lansaren.android.module.pan.fragments

private object PhoneShootFragNoopAction : Function0<Unit> {
    override fun invoke() {
    }
}
