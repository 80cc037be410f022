package com.lansaren.dimensionplus.model

/**
 *
 * 活动类型
 */
enum class ActiveType(val value: String) {
    /**
     * 充值弹窗
     */
    CHARGE_POP("charge_pop"),

    /**
     * 仅仅支付弹窗
     */
    PAY_POPUP("pay_pop"),

    /**
     * 活动点弹窗
     */
    ACTIVE_POINT_H5("active_point_h5"),

    /**
     * 其他
     */
    OTHER("other"),
}
