/*
 * After its normal send, a set command that has queryBytes schedules a second write of those bytes
 * under writeTag. The wait, config.queryDelayMillisAfterSet, runs on the shared executor, so
 * send() returns at once.
 */
package com.telnevia.lib.gimbal.request

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.transport.GimbalDevice

class DelayedQueryRequest(reqTag: String, device: GimbalDevice, setCommand: Boolean, priority: Int)
    : BaseRequest(reqTag, device, setCommand, priority) {
    /**
     * 延时查询数据
     */
    var queryBytes: ByteArray? = null

    /**
     * 延时任务数据
     */
    var pendingBytes: ByteArray? = null

    var writeTag: String = ""

    override fun send() {
        super.send()
        if (setCommand && queryBytes != null) {
            val gimbal = Gimbal.getInstance()
            gimbal.executorService.execute {
                Thread.sleep(gimbal.config.queryDelayMillisAfterSet.toLong())
                gimbal.writerHolder?.run {
                    write(writeTag, device, *queryBytes!!)
                }
            }
        }
    }
}
