/*
 * Zero-millisecond timeout, with instance returning the object itself.
 */
package com.lansaren.module.device

object TimeoutOfInfinity : Timeout(0L) {
    val instance get() = this
}
