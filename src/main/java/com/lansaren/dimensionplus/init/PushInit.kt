/*
 * Forwards push setup steps to PushManager. setupPush ignores its context parameter, uses
 * RsBase.getApplication() instead, and syncs tags before stopping push. clearAlias only sets
 * pushClickedEvent to null.
 */
package com.lansaren.dimensionplus.init

import android.content.Context

import com.lansaren.android.base.RsBase
import com.lansaren.dimensionplus.push.PushManager

object PushInit {

    fun init(context:Context){
        PushManager.bindUser(context)

    }

    fun setupPush(context:Context){
        PushManager.syncTags(RsBase.getApplication())
        PushManager.stopPush(RsBase.getApplication())

    }

    fun clearAlias(){
        PushManager.pushClickedEvent = null
    }

    fun bindPush(context: Context){
        PushManager.init(context)

    }

}
