/*
 * Runs subclass message handling on its own background thread, which starts when the object is
 * constructed. Messages sent through sendMessage reach onHandleMessage on that thread in queue
 * order. destroy drops pending messages and quits the looper, and after that the thread stops
 * handling messages.
 */
package com.lansaren.android.task

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lansaren.android.log.RsLog

/**
 * api 任务 自定义任务类
 */
abstract class BaseHandlerTask(private val name: String) {

  private var looper: Looper? = null

  private var handler: TaskHandler? = null

  init {
    val ht = HandlerThread("HandlerTask[$name]")
    ht.start()
    looper = ht.looper
    handler = object : TaskHandler(looper!!) {
      override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        onHandleMessage(msg)
      }
    }
  }

  fun destroy() {
    RsLog.logDefault("handlerTaskDestroy $name")
    handler?.removeCallbacksAndMessages(null)
    looper?.quit()
  }

  abstract fun onHandleMessage(msg: Message)

  public open class TaskHandler(looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
    }
  }

  fun getName(): String {
    return name
  }

  /**
   * A delay of zero or less posts the message for immediate handling, while a positive delay is
   * taken in milliseconds.
   */
  fun sendMessage(msg: Message, delay: Long = 0) {
    if (delay > 0) {
      handler?.sendMessageDelayed(msg, delay)
    } else {
      handler?.sendMessage(msg)
    }
  }
}
