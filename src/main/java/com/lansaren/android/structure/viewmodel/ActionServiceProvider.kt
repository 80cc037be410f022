/*
 * Keeps one process-wide list of IActionOwner handlers and sends each action to every registered
 * handler. Each handleAction call is wrapped in postWrapped instead of running inline.
 */
package com.lansaren.android.structure.viewmodel

import com.lansaren.android.postWrapped

/**
 * action总线
 *
 */
object ActionServiceProvider {

    private val actionOwners = mutableListOf<IActionOwner>()

    /**
     * 注册总线中的处理方法
     */
    fun register(owner: IActionOwner) {
        // Duplicate registration is ignored, so an owner receives one call per action.
        if (actionOwners.contains(owner)) {
            return
        }
        actionOwners.add(owner)
    }

    /**
     * 解绑总线方法
     */
    fun unregister(owner: IActionOwner) {
        actionOwners.remove(owner)
    }

    fun sendAction(action: Action) {
        for (actionOwner in actionOwners) {
            postWrapped {
                actionOwner.handleAction(action)
            }
        }
    }


}
