/*
 * Provides the shared get and set flow for typed device parameters. Subclasses say which requests
 * to queue and how to read the result from the device cache. This class takes a builder from the
 * device's RequesterProvider, runs it and reports back through the stored callback. When the cache
 * is complete and force is false, get answers at once from the cache and still sends the same
 * requests, with no builder callback. onGet and onSet are hooks that run right after a request is
 * started.
 */
package com.telnevia.lib.gimbal.extensions.request.impl

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.extensions.request.ExtensionRequester
import com.telnevia.lib.gimbal.extensions.request.OnGetCallback
import com.telnevia.lib.gimbal.extensions.request.OnSetCallback
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.RequesterProvider
import com.telnevia.lib.gimbal.transport.GimbalDevice

@Keep
abstract class BaseExtensionRequester<GD, SD> internal constructor(val device: GimbalDevice) :
    ExtensionRequester<GD, SD> {

    /**
     * Main-looper handler, used only to post a successful set result after a delay.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Resolved once at construction from the Gimbal singleton for this device; each get or set
     * reads generalRequestBuilder from it.
     */
    private val requesterProvider:RequesterProvider = Gimbal.instance.getRequesterProvider(device)
    /**
     * Replaced on every get call, so a result from the device goes to the callback of the most
     * recent get.
     */
    private var getCallback:OnGetCallback<GD>? = null
    private var setCallback:OnSetCallback? = null

    override fun get(force: Boolean, callback: OnGetCallback<GD>?) {
        this.getCallback = callback
        // Goes to the device when forced or when hasCache reports a missing value; get(false, cb)
        // with a complete cache takes the else branch instead.
        if (force || !hasCache()) {
            val requester = requesterProvider.generalRequestBuilder
            addGetRequests(requester)
            requester.setCallback(object : GeneralParamsRequesterBuilder.Callback {
                override fun onSuccess(responses: MutableList<ResponseEvent>) {
                    onGetResult(true, responses)
                }

                override fun onFail(responses: MutableList<ResponseEvent>?) {
                    onGetResult(false, responses)
                }
            })
            requester.buildAndExecGet()
            // Runs once the request has been started, not after it completes.
            onGet()
        } else {
            // Answer from the cache right away, then refresh it in the background
            this.getCallback?.onSuccess(createParams())
            val requester = requesterProvider.generalRequestBuilder
            addGetRequests(requester)
            requester.buildAndExecGet()
        }
    }

    open fun onGet() {

    }

    /**
     * Success is reported only if the device answered and the cache now holds every required
     * value; otherwise the caller receives the fixed failure text.
     */
    open fun onGetResult(success:Boolean, responses: MutableList<ResponseEvent>?) {
        if (success && hasCache()) {
            getCallback?.onSuccess(createParams())
        } else {
            getCallback?.onFail("普通失败")
        }
    }

    open fun onSet() {

    }

    open fun onSetResult(success:Boolean, responses: MutableList<ResponseEvent>?) {
        if (success) {
            setCallback?.onSuccess()
        } else {
            setCallback?.onFail("普通失败")
        }
    }

    override fun set(newData: SD, callback: OnSetCallback?) {
        this.setCallback = callback
        val requester = requesterProvider.generalRequestBuilder
        addSetRequests(requester, newData)
        requester.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            override fun onSuccess(responses: MutableList<ResponseEvent>) {
                // Success reaches onSetResult 150 ms later on the main thread, while failure is
                // reported at once on the thread that calls onFail.
                handler.postDelayed({
                    onSetResult(true, responses)
                }, 150)
            }

            override fun onFail(responses: MutableList<ResponseEvent>?) {
                onSetResult(false, null)
            }

        })
        requester.buildAndExecSet()
        onSet()
    }

    /**
     * Both get paths call createParams after this returns true, so it must only return true when
     * createParams can build a value.
     */
    internal abstract fun hasCache():Boolean

    internal abstract fun createParams():GD

    abstract fun addGetRequests(requestBuilder: GeneralParamsRequesterBuilder)

    abstract fun addSetRequests(requestBuilder: GeneralParamsRequesterBuilder, newData: SD)

    /**
     * Taken from the Gimbal singleton at construction; subclasses use it to resolve string
     * resources.
     */
    val context: Context = Gimbal.instance.context
}
