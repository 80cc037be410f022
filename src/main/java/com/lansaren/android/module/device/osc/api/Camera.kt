/*
 * Declares Camera as a Kotlin singleton object, created on first access.
 */
package com.lansaren.android.module.device.osc.api

object Camera {}
