/*
 * Decides which gimbal models a BLE scan may report: either every model or an explicit list. The
 * allSearchable flag overrides the list in isSearchable, and setters that narrow the set clear the
 * flag. setAllSearchableWithout reads the model of every registered properties entry from
 * Gimbal.instance, so Gimbal must already be built.
 */
package com.telnevia.lib.gimbal.ble

import androidx.annotation.Keep
import com.telnevia.lib.gimbal.Config
import com.telnevia.lib.gimbal.Gimbal

@Keep
class BleConfig : Config() {
    /**
     * 是否全部云台都可搜索
     */
    private var allSearchable = false

    /**
     * 可搜索云台型号
     */
    private val searchableModels = arrayListOf<String>()

    /**
     * 判断该型号的云台是否可搜索
     */
    fun isSearchable(model: String) = allSearchable || searchableModels.contains(model)

    /**
     * 设置全部云台可搜索
     */
    fun setAllSearchable() {
        allSearchable = true
    }

    /**
     * 设置全部云台可搜索，除了不搜索的云台型号
     */
    fun setAllSearchableWithout(vararg models: String) {
        // Builds an explicit list rather than setting a flag, so models registered after this call
        // are not searchable. Example: with A, B and C registered and B excluded, the list becomes
        // [A, C].
        allSearchable = false
        searchableModels.clear()
        Gimbal.instance.propertiesHolder.propertiesMap.forEach { (_, u) ->
            if (!models.contains(u.model)) {
                searchableModels.add(u.model)
            }
        }
    }

    /**
     * 设置该型号云台是否可搜索
     */
    fun setSearchable(model: String, searchable: Boolean) {
        // After setAllSearchable, turning off one model leaves only the models already in the list
        // searchable.
        if (!searchable) {
            // 存在不可搜索的设备，allSearchable置为false
            allSearchable = false
        }
        // 可搜索的型号加到可搜索型号中，否则从中移除
        if (searchable) {
            // The check keeps each model in the list at most once.
            if (!searchableModels.contains(model)) {
                searchableModels.add(model)
            }
        } else {
            searchableModels.remove(model)
        }
    }

    /**
     * 设置仅该型号可搜索
     */
    fun setSearchableOnly(model: String) {
        allSearchable = false
        searchableModels.clear()
        searchableModels.add(model)
    }
}
