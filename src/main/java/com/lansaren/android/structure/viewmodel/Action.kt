/*
 * Carries a command key, an optional type and a Bundle payload through the action bus. Equality
 * and hashing cover all three fields.
 */
package com.lansaren.android.structure.viewmodel

import android.os.Bundle

/**
 * action数据集合
 * @param key 标识action的指令
 * @param type 类型，用来区分UI层跳转关系
 * @param value 携带信息
 *
 */
class Action(val key: String, val type: String? = "", val value: Bundle? = Bundle()) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Action) return false

        if (key != other.key) return false
        if (type != other.type) return false
        // Bundle does not override equals, so this only matches the same Bundle instance or two
        // nulls. For example, two Action("k") calls each get a fresh default Bundle, so they are
        // unequal.
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "Action(key=$key, type=$type, value=$value)"
    }


}
