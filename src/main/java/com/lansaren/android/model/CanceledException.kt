/*
 * Cancellation error raised as an RsException with the fixed code -10033.
 */
package com.lansaren.android.model

class CanceledException(msg: String) : RsException(-10033, msg)
