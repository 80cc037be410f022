/*
 * Declares an empty generic class with no members or behaviour.
 */
package com.lansaren.android.device.galois

class Result<T>
