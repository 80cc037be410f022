/*
 * Reads and writes system parameters in three groups with request ids 0x4D, 0x4E and 0x4F, one get
 * and one set method per group. Each call returns silently unless a device is present and
 * connected. Otherwise it builds TaskParams keyed by group and parameter id and queues the
 * request: a set goes through queueRequest1 with the value as two bytes, and a get goes through
 * queueRequest2. The group selects the second sender argument: 0x4D gives 0, 0x4E gives 1 and 0x4F
 * gives 2. Before a set is queued, putSysParam attaches a copy of the cached system parameters
 * that already contains the new value.
 */
package com.telnevia.lib.gimbal.request.params

import android.bluetooth.BluetoothProfile
import android.util.SparseArray
import android.util.SparseIntArray
import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.request.RequestSender
import com.telnevia.lib.gimbal.request.SysParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.TaskParams
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal class GimbalSysParamsRequester(
    device: GimbalDevice?,
    builder: SysParamsRequesterBuilder
) : SysParamsRequester(device, builder) {
    private val sender = RequestSender()
    override fun setParam77(tag: String?, paramId: Int, value: Int, resendWhenTimeout: Boolean, priority: Int) {
        // On a missing or disconnected device nothing is queued and no response event is
        // dispatched.
        if (device == null || device.gimbalConnectionState != BluetoothProfile.STATE_CONNECTED) return
        val params = TaskParams(tag, device, 0x4D, paramId, priority, resendWhenTimeout)
        // The copy is attached before queuing, so the task already carries it when it is handed to
        // the sender.
        putSysParam(params, 0x4D, paramId, value)
        val bytes = MathUtils.numberToBytes(false, value.toLong(), 2)
        sender.queueRequest1(params, 0, 0x1F, paramId, *bytes)
    }

    override fun getParam77(tag: String?, paramId: Int, resendWhenTimeout: Boolean, priority: Int) {
        if (device == null || device.gimbalConnectionState != BluetoothProfile.STATE_CONNECTED) return
        val params = TaskParams(tag, device, 0x4D, paramId, priority, resendWhenTimeout)
        sender.queueRequest2(params, 0, 0x1F, paramId)
    }

    override fun setParam79(tag: String?, paramId: Int, value: Int, resendWhenTimeout: Boolean, priority: Int) {
        if (device == null || device.gimbalConnectionState != BluetoothProfile.STATE_CONNECTED) return
        val params = TaskParams(tag, device, 0x4F, paramId, priority, resendWhenTimeout)
        putSysParam(params, 0x4F, paramId, value)
        val bytes = MathUtils.numberToBytes(false, value.toLong(), 2)
        sender.queueRequest1(params, 2, 0x1F, paramId, *bytes)
    }

    override fun getParam79(tag: String?, paramId: Int, resendWhenTimeout: Boolean, priority: Int) {
        if (device == null || device.gimbalConnectionState != BluetoothProfile.STATE_CONNECTED) return
        val params = TaskParams(tag, device, 0x4F, paramId, priority, resendWhenTimeout)
        sender.queueRequest2(params, 2, 0x1F, paramId)
    }

    override fun setParam78(tag: String?, paramId: Int, value: Int, resendWhenTimeout: Boolean, priority: Int) {
        if (device == null || device.gimbalConnectionState != BluetoothProfile.STATE_CONNECTED) return
        val params = TaskParams(tag, device, 0x4E, paramId, priority, resendWhenTimeout)
        putSysParam(params, 0x4E, paramId, value)
        val bytes = MathUtils.numberToBytes(false, value.toLong(), 2)
        sender.queueRequest1(params, 1, 0x1F, paramId, *bytes)
    }

    override fun getParam78(tag: String?, paramId: Int, resendWhenTimeout: Boolean, priority: Int) {
        if (device == null || device.gimbalConnectionState != BluetoothProfile.STATE_CONNECTED) return
        val params = TaskParams(tag, device, 0x4E, paramId, priority, resendWhenTimeout)
        sender.queueRequest2(params, 1, 0x1F, paramId)
    }

    /**
     * Makes a two-level copy: a new SparseArray holding a new SparseIntArray for each cached
     * group, so changes to the copy never reach the cache. It requires a non-null device, which
     * the callers check first, and it casts every cached group to SparseIntArray. Only groups
     * already in the cache are copied, so if requestId is not cached the new value is written
     * nowhere. For example, a cache of {0x4D:{1:5}} with parameter 1 set to 9 in 0x4D gives a copy
     * of {0x4D:{1:9}}, while the cache still holds 5.
     */
    fun putSysParam(params: TaskParams, requestId: Int, paramId: Int, value: Int) {
        //拷贝缓存中的系统参数，并写入本次要设置的值
        val realCache = Gimbal.instance.getRealCache(device!!)
        val sysParams = SparseArray<Any>()
        for (i in 0 until realCache.sysParams.size()) {
            val args = SparseIntArray()
            val id = realCache.sysParams.keyAt(i)
            sysParams.put(id, args)

            val array = realCache.sysParams.valueAt(i) as SparseIntArray
            for (j in 0 until array.size()) {
                args.put(array.keyAt(j), array.valueAt(j))
            }

            //指定请求id进行赋值
            if (id == requestId) {
                // put replaces an existing parameter id or adds it if the group lacked it.
                args.put(paramId, value)
            }
        }

        //挂到请求上
        params.extras["sysParams"] = sysParams
    }
}
