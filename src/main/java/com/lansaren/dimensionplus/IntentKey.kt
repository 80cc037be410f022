/*
 * String keys for intent extras; each constant keeps the literal key in value, which may differ
 * from its name.
 */
package com.lansaren.dimensionplus

enum class IntentKey(val value: String) {
    SOURCE("source"),
    TICKET("ticket"),
    PROJECT_NAME("project_name"),
    PROJECT_ID("project_id"),
    VR_TYPE("vr_type"),
    DEVICE_TYPE("device_type"),
    BUSINESS_INFO("business_info"),
    ACTION_TYPE("action_type"),
    APP_ID("appid"),
    CALLBACK_URL("callbal_url")
}
