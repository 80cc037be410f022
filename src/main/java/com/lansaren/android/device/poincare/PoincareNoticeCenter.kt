/*
 * Fans out device events to every listener registered for that event kind, serving as all five
 * listener types itself. Connection and shoot events are posted through PoincareManager's handler
 * before dispatch. Point-cloud, trajectory and other events are dispatched at once on the calling
 * thread. Every register and unregister call is also posted, so a change takes effect only when
 * the handler runs it, not when the call returns.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.device.poincare.listener.ConnectionListener
import com.lansaren.android.device.poincare.listener.OtherListener
import com.lansaren.android.device.poincare.listener.PointCloudDataListener
import com.lansaren.android.device.poincare.listener.ShootListener
import com.lansaren.android.device.poincare.listener.TrajectoryDataListener
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.rsdevicecontroller.FloatVector
import java.util.concurrent.CopyOnWriteArrayList

internal object PoincareNoticeCenter : ConnectionListener,
    ShootListener,
    PointCloudDataListener,
    TrajectoryDataListener,
    OtherListener {

    /**
     * Returns this same singleton, so callers can use either the object or its instance.
     */
    val instance get() = this


    /**
     * A plain list is enough here because both its changes and its iteration happen inside posted
     * actions, never on the caller's thread.
     */
    private val connectionListeners by lazy { mutableListOf<ConnectionListener>() }

    private val shootListeners by lazy { mutableListOf<ShootListener>() }

    /**
     * Copy-on-write because this list is iterated on the event caller's thread while posted
     * actions add or remove entries; each forEach walks a snapshot, so a concurrent change does
     * not disturb the loop.
     */
    private val pointCloudListeners by lazy { CopyOnWriteArrayList<PointCloudDataListener>() }

    private val trajectoryListeners by lazy { CopyOnWriteArrayList<TrajectoryDataListener>() }
    private val otherListeners by lazy { CopyOnWriteArrayList<OtherListener>() }


    /**
     * Runs synchronously on the caller's thread, so a listener whose register action is still
     * queued misses this event.
     */
    override fun onTrajectoryData(scanId: String, data: ByteArray, timestamp: Long) {
        trajectoryListeners.forEach {
            it.onTrajectoryData(scanId, data, timestamp)
        }
    }

    override fun onOtherMessage(otherMessage: PoincareOtherMessage) {
        otherListeners.forEach {
            it.onOtherMessage(otherMessage)
        }
    }

    override fun onPointCloudData(scanId: String, fdata: ByteArray, vector: FloatVector?) {
        pointCloudListeners.forEach {
            it.onPointCloudData(scanId, fdata, vector)
        }
    }

    /**
     * Logs at once but delivers only when the posted action runs, so listeners are taken from the
     * list as it stands at that moment.
     */
    override fun onConnectionMessage(message: PoincareConnectionMessage) {
        RsLog.d("-------poincare onConnectionMessage $message")
        post {
            connectionListeners.forEach {
                it.onConnectionMessage(message)
            }
        }
    }

    override fun onShootMessage(shootMessage: PoincareShootMessage) {
        post {
            shootListeners.forEach {
                it.onShootMessage(shootMessage)
            }
        }
    }


    /**
     * All queued steps go through PoincareManager's handler, whose thread is where posted listener
     * calls and list changes run.
     */
    private fun post(action: () -> Unit) {
        PoincareManager.instance.postToHandler(action)
    }

    /**
     * The add does not check for duplicates, so registering the same listener twice makes it
     * receive each event twice.
     */
    internal fun registerConnectionListener(listener: ConnectionListener) {
        post {
            connectionListeners.add(listener)
        }
    }

    internal fun registerOtherListener(listener: OtherListener) {
        post {
            otherListeners.add(listener)
        }
    }

    internal fun registerPointCloudListener(listener: PointCloudDataListener) {
        post {
            pointCloudListeners.add(listener)
        }
    }

    internal fun registerShootListener(listener: ShootListener) {
        post {
            RsLog.d("registerShootListener $listener")
            shootListeners.add(listener)
        }
    }

    internal fun registerTrajectoryListener(listener: TrajectoryDataListener) {
        post {
            trajectoryListeners.add(listener)
        }
    }

    /**
     * Removes only the first matching entry, and a listener that was never registered is ignored.
     */
    internal fun unRegisterConnectionListener(listener: ConnectionListener) {
        post {
            connectionListeners.remove(listener)
        }
    }

    /**
     * Clears only connection listeners; the other four lists keep their entries.
     */
    internal fun unRegisterAllConnectionListener() {
        post {
            connectionListeners.clear()
        }
    }

    internal fun unRegisterOtherListener(listener: OtherListener) {
        post {
            otherListeners.remove(listener)
        }
    }

    internal fun unRegisterPointCloudListener(listener: PointCloudDataListener) {
        post {
            pointCloudListeners.remove(listener)
        }
    }

    internal fun unRegisterShootListener(listener: ShootListener) {
        post {
            RsLog.d("unRegisterShootListener $listener")
            shootListeners.remove(listener)
        }
    }

    internal fun unRegisterTrajectoryListener(listener: TrajectoryDataListener) {
        post {
            trajectoryListeners.remove(listener)
        }
    }
}
