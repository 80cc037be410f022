/*
 * A function object visible only in this file that builds a new PhoneShootFragDigViewModelFactory
 * for the held fragment on every call.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.structure.activity.BaseFragment

private class PhoneShootFragDigFactoryProducer(private val fragment: BaseFragment) : Function0<PhoneShootFragDigViewModelFactory> {
    override fun invoke(): PhoneShootFragDigViewModelFactory = PhoneShootFragDigViewModelFactory(fragment)
}
