/*
 * Shares one periodic timer among named users. The timer runs while at least one name is
 * registered, a repeated name is ignored, and onTick receives this set.
 */
package com.telnevia.lib.gimbal.parse

import cn.wandersnail.commons.base.entity.AbstractTimer
import java.util.concurrent.CopyOnWriteArrayList

internal class UserTimerSet(private val initialDelay: Long, private val period: Long, onTick: (UserTimerSet) -> Unit) {
    /**
     * 使用该定时器的用户名
     */
    private val usernames = CopyOnWriteArrayList<String>()
    /**
     * 定时器
     */
    private val timer = object :AbstractTimer(false) {
        override fun onTick() {
            onTick.invoke(this@UserTimerSet)
        }
    }

    fun addUser(username: String) {
        synchronized(usernames) {
            if (usernames.contains(username)) {
                return
            }
            usernames.add(username)
        }
        // Each newly added name calls start again with the same delay and period. The call runs
        // outside the lock.
        timer.start(initialDelay, period)
    }

    fun removeUser(username: String) {
        synchronized(usernames) {
            usernames.remove(username)
            // The timer stops only when removing a name leaves the list empty. Removing an unknown
            // name changes nothing.
            if (usernames.isEmpty()) {
                timer.stop()
            }
        }
    }
}
