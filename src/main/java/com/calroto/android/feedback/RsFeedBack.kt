/*
 * Holds the callback and configuration that FeedBackActivity reads. init must run before that
 * activity starts, because config is lateinit.
 */
package com.calroto.android.feedback

import android.app.Application

object RsFeedBack {

    internal var callback: FeedBackCallback? = null

    internal lateinit var config: FeedBackConfig
        private set

    fun init(application: Application, config: FeedBackConfig, callback: FeedBackCallback) {
        this.callback = callback
        this.config = config
    }

}
