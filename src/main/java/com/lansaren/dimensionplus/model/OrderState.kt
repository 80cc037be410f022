/*
 * Order states with codes: PENDING_PAYMENT is declared last, yet its code, 10, is the lowest.
 */
package com.lansaren.dimensionplus.model

enum class OrderState(val code: Int) {
    SUCCESS(40),
    CLOSE(50),

    PENDING_PAYMENT(10);
}
