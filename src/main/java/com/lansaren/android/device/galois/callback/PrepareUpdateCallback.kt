/*
 * Declares an empty marker interface with no methods to implement.
 */
package com.lansaren.android.device.galois.callback

interface PrepareUpdateCallback
