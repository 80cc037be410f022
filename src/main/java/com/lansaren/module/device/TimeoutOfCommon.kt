/*
 * Timeout with a caller-chosen, non-negative millisecond value.
 */
package com.lansaren.module.device

class TimeoutOfCommon(timeoutMillis: Long) : Timeout(timeoutMillis)
