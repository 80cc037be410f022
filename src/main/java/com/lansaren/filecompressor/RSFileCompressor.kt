/*
 * Runs compression tasks one at a time on a single background HandlerThread. Each public method
 * posts its work to that thread, so the tasks list is only read or changed there. Message 110
 * drives a loop: each message runs the first NOTSTART task synchronously, notifies the callbacks,
 * and sends another 110. The loop stops when nothing is pending or the compressor is paused.
 * Group-complete markers sit in the same queue, so they fire only after every task added before
 * them has been handled.
 */
package com.lansaren.filecompressor

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.lansaren.android.log.RsLog
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

object RSFileCompressor {

    /**
     * Written from any thread by pause and resume and read on the handler thread; a task that is
     * already running always finishes.
     */
    @Volatile private var isPaused = false

    /**
     * A copy-on-write list lets callbacks be added or removed from other threads while the handler
     * iterates over them.
     */
    private val callbacks = CopyOnWriteArrayList<RSCompressCallback>()
    private val exeHandler: Handler by lazy {
        val handlerThread = HandlerThread("RSFileCompressor")
        handlerThread.start()
        object :Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Each message handles at most one task. For example, enqueueing A and B queues
                // two 110 messages: the first runs A, later messages run B, and the leftover
                // messages find nothing pending and return.
                if(msg.what == 110){
                    // 处于暂停状态
                    if(isPaused){
                        RsLog.logCompress("paused----")
                        return
                    }

                    // Finished tasks remain in the list, so scanning from the front for NOTSTART
                    // processes tasks in insertion order.
                    val task = tasks.firstOrNull{task ->
                        task.status == RSCompressTaskStatus.NOTSTART
                    }

                    RsLog.logCompress("准备执行压缩任务 ${task?.groupId} ${task?.id} isPause = $isPaused")

                    // The marker is set to SUCCESS so the next scan skips it.
                    if(task is RSGroupCompleteTask){
                        task.status = RSCompressTaskStatus.SUCCESS
                        for(callback in callbacks){
                            callback.onGroupComplete(task)
                        }
                        RsLog.logCompress("--group end ${task.groupId}")

                        exeHandler.sendEmptyMessage(110)
                        return
                    }

                    // 错误处理
                    try{
                        // No pending task: returning here skips the resend, so the loop stays idle
                        // until the next enqueue, completeGroup or resume.
                        if(task == null){
                            return
                        }
                        // 首先回调onStart
                        task.status = RSCompressTaskStatus.COMPRESSING
                        for(callback in callbacks){
                            callback.onStart(task)
                        }

                        // 然后执行压缩
                        task.run()

                        // 再回调onSuccess
                        task.status = RSCompressTaskStatus.SUCCESS
                        RsLog.logDefault("压缩成功 ${task.groupId} ${task.id}")
                        for(callback in callbacks){
                            callback.onSuccess(task)
                        }
                    }catch (e:Exception){
                        // This is reached both when run throws and when a callback throws during
                        // onStart or onSuccess. The task cannot be null here, because the null
                        // case returns before anything can throw.
                        task?.status = RSCompressTaskStatus.FAILED
                        task?.exception = e
                        val deleteResult = task?.targetFile?.delete()
                        RsLog.logCompress("压缩失败了 ${task?.groupId} ${task?.id} ${e.message} $deleteResult ${task?.targetFile?.exists()}")
                        for(callback in callbacks){
                            callback.onCancel(task!!)
                        }
                    }
                    // Continues the loop with the next pending task.
                    exeHandler.sendEmptyMessage(110)
                }
            }
        }.apply {
            // The idle handler only logs, and returning true keeps it registered.
            looper.queue.addIdleHandler {
                RsLog.logCompress("onIdle")
                return@addIdleHandler true
            }
        }
    }
    /**
     * A plain list is sufficient because only the handler thread touches it.
     */
    private val tasks by lazy {
        arrayListOf<RSCompressTask>()
    }

    private fun cancelGroupTasks(groupId:String) {
        // The matching tasks are copied first so that removing them does not change the list being
        // iterated. Finished tasks and markers of the group are removed too, so a later
        // getGroupDuration for this group sums to 0.
        val willCancelTasks = tasks.filter { task ->
            task.groupId == groupId
        }
        for(task in willCancelTasks){
            tasks.remove(task)
            // A NOTSTART task has written nothing; no task can be mid-run here because this code
            // runs on the same thread as run.
            if(task.status != RSCompressTaskStatus.NOTSTART){
                try{
                    val deleteResult = task.targetFile?.delete()
                    RsLog.logCompress("delete file result = $deleteResult ${task}")
                }catch (e:Throwable){
                    RsLog.logCompress("delete file failed $task e = ${e.message}")
                }
            }
        }
        // onCancel fires for every removed task, including ones that already succeeded and any
        // group marker.
        for(task in willCancelTasks) {
            for (callback in callbacks) {
                callback.onCancel(task)
            }
        }
    }


    private fun completeGroupTask(groupId: String) {
        // Appending the marker at the end places it behind every task enqueued so far, from any
        // group.
        tasks.add(RSGroupCompleteTask(groupId))
        exeHandler.sendEmptyMessage(110)
    }

    private fun enqueueTask(
        groupId: String,
        id: String,
        file: File,
        aimFile: File
    ) {
        // Finished tasks stay in the list, so a repeated groupId and id is ignored even after the
        // first task has completed, unless the group was cancelled in between.
        val temp = tasks.firstOrNull { it.groupId == groupId && it.id == id }

        if (temp == null) {
            tasks.add(RSCompressTask(groupId, id, file, aimFile))
            exeHandler.sendEmptyMessage(110)
        }else{
            RsLog.logCompress("已经存在相同的压缩任务 $temp")
        }
    }

    private fun queryGroupDuration(
        groupId: String,
        completer: CallbackToFutureAdapter.Completer<Long>
    ): Boolean {
        // The completer is set on the handler thread, after any task currently running and any
        // work posted earlier.
        return exeHandler.post {
            reportGroupDuration(completer, groupId)
        }
    }

    private fun reportGroupDuration(
        completer: CallbackToFutureAdapter.Completer<Long>,
        groupId: String
    ) {
        val ts = tasks.filter { task ->
            task.groupId == groupId
        }
        // Pending tasks and markers contribute 0; for example, tasks that took 120 ms and 80 ms
        // plus one pending task sum to 200.
        val result = ts.sumOf { task -> task.compressDuration }
        completer.set(result)
    }


    fun addCallback(compressCallback: RSCompressCallback) {
        RsLog.logCompress("addCallback $compressCallback")
        callbacks.add(compressCallback)
    }

    fun cancelGroup(groupId: String) {
        RsLog.logCompress("cancelGroup $groupId")
        exeHandler.post {
            cancelGroupTasks(groupId)
        }
    }

    fun completeGroup(groupId: String) {
        RsLog.logCompress("completeGroup $groupId")
        exeHandler.post {
            completeGroupTask(groupId)
        }
    }

    fun executeCompress(groupId: String, id: String, file: File, aimFile: File) {
        RsLog.logCompress("executeCompress $groupId $id")
        exeHandler.post {
            enqueueTask(groupId, id, file, aimFile)
        }
    }

    fun getGroupDuration(groupId: String) : ListenableFuture<Long> {
        return CallbackToFutureAdapter.getFuture { completer ->
            queryGroupDuration(groupId, completer)
        }
    }

    /**
     * Takes effect when the next 110 message is handled.
     */
    fun pause(){
        RsLog.logCompress("pause")
        isPaused = true
    }

    fun removeCallback(compressCallback: RSCompressCallback) {
        RsLog.logCompress("removeCallback $compressCallback")
        callbacks.remove(compressCallback)
    }

    fun resume() {
        RsLog.logCompress("resume")
        isPaused = false
        // Restarts the loop, because messages that arrived while paused were dropped.
        exeHandler.sendEmptyMessage(110)
    }

}
