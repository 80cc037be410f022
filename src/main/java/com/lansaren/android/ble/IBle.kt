/*
 * Declares an empty interface that FeasyBle implements.
 */
package com.lansaren.android.ble

interface IBle
