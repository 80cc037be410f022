/*
 * Enum of payment outcomes, each pairing a wallet SDK result code with a message.
 */
package com.lansaren.dimensionplus.pay

internal enum class PayResult(val code: Int, val message: String) {
    SUCCESS(1, "支付成功"),
    FAIL(0, "支付失败"),
    CANCEL(-1, "取消支付")
}
