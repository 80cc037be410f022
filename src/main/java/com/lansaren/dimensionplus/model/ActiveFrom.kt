/*
 * Three constants naming where an activation was started from.
 */
package com.lansaren.dimensionplus.model

enum class ActiveFrom {
    ALERT_ACTIVE,
    CARD_SHARE,
    EXTEND_ACTIVE
}
