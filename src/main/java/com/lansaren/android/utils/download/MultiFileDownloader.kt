/*
 * Downloads a group of files under one id and reports a single combined result. downloadFiles
 * records a StateEntity per file in stateEntitiesById, stores the group's callback in
 * resultCallbacks, and starts each file through one shared Downloader, whose listener routes
 * events to the onItem methods. Those methods update the file's state and report averaged
 * progress. Once no file is still pending, they report SUCCESS if all files succeeded, or hand
 * control to retryFailed, which restarts the failed files or reports FAILED. Every method touching
 * the two maps is @Synchronized on this instance, so listener events from any thread apply one at
 * a time.
 */
package com.lansaren.android.utils.download

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.download.Downloader.Entity

class MultiFileDownloader {

    /**
     * One Downloader serves every group and every retry.
     */
    private val downloader = Downloader()

    /**
     * Mutable record of one file's download inside a group. Entries are found by id, not through
     * equals. equals and hashCode also cover state and progress, so a record's hash changes as the
     * download moves on.
     */
    class StateEntity {
        lateinit var id: String
        lateinit var state: EntityState
        lateinit var entity: Entity
        // This counts the retries left. downloadFiles sets it to 1, so each file is retried at
        // most once.
        var retriedCount: Int = 0
        var progress = 0
        var e: Exception? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is StateEntity) return false

            if (id != other.id) return false
            if (state != other.state) return false
            if (entity != other.entity) return false
            if (retriedCount != other.retriedCount) return false
            if (progress != other.progress) return false
            if (e != other.e) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + state.hashCode()
            result = 31 * result + entity.hashCode()
            result = 31 * result + retriedCount
            result = 31 * result + progress
            result = 31 * result + (e?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "StateEntity(id=$id, state=$state, entity=$entity, retriedCount=$retriedCount, progress=$progress, e=$e)"
        }
    }

    /** id -> StateEntity */
    private val stateEntitiesById = mutableMapOf<String, MutableList<StateEntity>>()

    /** id -> Result */
    private val resultCallbacks = mutableMapOf<String, (result: MultiFileDownloadResult) -> Unit>()


    /**
     * INIT, STARTED and PROGRESS count as unfinished. FAILED and SUCCESS count as finished when
     * deciding between success, retry and failure.
     */
    enum class EntityState {
        INIT, STARTED, PROGRESS, FAILED, SUCCESS
    }

    /**
     * 下载多个文件
     *
     * @param id 多个文件组成的唯一id
     * */
    @Synchronized
    fun downloadFiles(id: String, entities: List<Entity>?, result: (result: MultiFileDownloadResult) -> Unit) {

        RsLog.logMultiDownload("--------download-------- id = $id entities.size = ${entities?.size}")

        // A null or empty list fails at once.
        if (null == entities || entities.isEmpty()) {
            result(MultiFileDownloadResult(MultiFileDownloadResult.State.FAILED, id, 0, RsException(-10000, "file id list is empty")))
            return
        }

        // A second call with the same id appends to the existing list and replaces the callback,
        // so the group then waits for the old and new files together.
        entities.forEach { entity ->
            val stateEntities = stateEntitiesById[id] ?: mutableListOf()
            stateEntitiesById[id] = stateEntities
            val stateEntity = StateEntity().apply {
                this.id = entity.id
                this.entity = entity
                state = EntityState.INIT
                retriedCount = 1
            }
            stateEntities.add(stateEntity)
            // The callback is stored before download starts, so listener events for this file can
            // find it.
            resultCallbacks[id] = result
            downloader.download(entity, object : Downloader.DownloadListener() {
                override fun onFailed(entity: Entity, e: Exception?) {
                    onItemFailed(id, entity, e)
                }

                override fun onProgress(entity: Entity, progress: Int) {
                    onItemProgress(id, entity, progress)
                }

                override fun onStart(entity: Entity) {
                    onItemStarted(id, entity)
                }

                override fun onSuccess(entity: Entity) {
                    onItemSuccess(id, entity)
                }
            })
        }
    }

    @Synchronized
    private fun onItemFailed(id: String, entity: Entity, e: Exception?) {
        RsLog.logMultiDownload("onItemFailed id = $id $entity e = ${e?.message}")
        // Entries are matched by entity id, so with duplicate ids in one group only the first
        // match is updated.
        val listEntity = stateEntitiesById[id]?.find { it ->
            it.id.equals(entity.id)
        }
        listEntity?.state = EntityState.FAILED
        listEntity?.e = e

        var hasFailed = false
        var allFinished = true
        // A retry only starts when no file is pending. For example, with A failed and B still in
        // progress nothing happens; when B later succeeds, onItemSuccess triggers the retry.
        stateEntitiesById[id]?.forEach {
            if (it.state == EntityState.INIT || it.state == EntityState.STARTED || it.state == EntityState.PROGRESS) {
                allFinished = false
            }

            if (it.state == EntityState.FAILED) {
                hasFailed = true
            }
        }

        if (hasFailed && allFinished) {
            retryFailed(id)
        }
    }

    @Synchronized
    private fun onItemProgress(id: String, entity: Entity, progress: Int) {
        RsLog.logMultiDownload("onItemProgress id = $id $entity progress = $progress")

        var updated = false
        val listEntity = stateEntitiesById[id]?.find { it ->
            it.id.equals(entity.id)
        }
        listEntity?.apply {
            state = EntityState.PROGRESS
            // Progress only rises. Lower values are ignored, and a retried file keeps the highest
            // progress it reached earlier.
            if (progress > this.progress) {
                this.progress = progress
                updated = true
            }
        }
        if (updated) {
            // The result is the integer mean over all files in the group; files at 100, 50 and 0
            // give 150 / 3 = 50. The list is never empty, because downloadFiles only creates it
            // for a non-empty list.
            val totalProgress = stateEntitiesById[id]?.let { list ->
                val total = list.size
                val allProgress = list.map { it.progress }.sum()
                allProgress / total
            } ?: 0
            RsLog.logMultiDownload("--------progress-------- id = $id progress = $totalProgress")

            resultCallbacks[id]?.invoke(MultiFileDownloadResult(MultiFileDownloadResult.State.PROGRESS, id, totalProgress))
        }
    }

    @Synchronized
    private fun onItemStarted(id: String, entity: Entity) {
        RsLog.logMultiDownload("onItemStarted id = $id $entity")
        // Only the state changes here, so the file no longer counts as INIT; no event goes to the
        // callback.
        stateEntitiesById[id]?.find {
            it.id.equals(entity.id)
        }?.apply {
            state = EntityState.STARTED
        }
    }

    @Synchronized
    private fun onItemSuccess(id: String, entity: Entity) {
        RsLog.logMultiDownload("onItemSuccess id = $id $entity")
        stateEntitiesById[id]?.find {
            it.id.equals(entity.id)
        }?.apply {
            state = EntityState.SUCCESS
        }

        var allFinished = true
        var hasFailed = false
        var allSuccess = true
        stateEntitiesById[id]?.forEach {
            if (it.state != EntityState.SUCCESS) {
                allSuccess = false
            }

            if (it.state == EntityState.INIT || it.state == EntityState.STARTED || it.state == EntityState.PROGRESS) {
                allFinished = false
            }

            if (it.state == EntityState.FAILED) {
                hasFailed = true
            }
        }

        // The entries and the callback are removed before the SUCCESS event, so later events for
        // this id find nothing and send no further events.
        if (allSuccess) {
            RsLog.logMultiDownload("--------success-------- id = $id")
            stateEntitiesById.remove(id)
            resultCallbacks.remove(id)?.invoke(MultiFileDownloadResult(MultiFileDownloadResult.State.SUCCESS, id, 100))
        } else if (hasFailed && allFinished) {
            retryFailed(id)
        }
    }

    @Synchronized
    private fun retryFailed(id: String) {
        RsLog.logMultiDownload("retry id = $id")

        val retryList = mutableListOf<StateEntity>()
        var e: Exception? = null

        // e ends up as the last non-null error in list order. That can be an error from an earlier
        // round.
        stateEntitiesById[id]?.forEach {
            if (null != it.e) {
                e = it.e
            }
            // Only failed entries with retries left are restarted, and SUCCESS entries are not
            // downloaded again. With retriedCount at 1, the first failure restarts the file and
            // sets the count to 0. A second failure leaves it out, and if nothing else is retried
            // the group fails.
            if (it.state == EntityState.FAILED && it.retriedCount > 0) {
                // The shared Entity's payload2 is set to "重试" followed by the current count before
                // the download starts again.
                it.entity.payload2 = "重试${it.retriedCount}"
                it.state = EntityState.INIT
                retryList.add(it)
                it.retriedCount--
            }
        }

        // Nothing left to retry ends the group: the entries and the callback are dropped, and
        // FAILED is sent with code -10000 and the last error message, or "" when there is none.
        if (retryList.isEmpty()) {
            RsLog.logMultiDownload("--------failed-------- id = $id e = ${e?.message}")
            stateEntitiesById.remove(id)
            resultCallbacks.remove(id)?.invoke(MultiFileDownloadResult(MultiFileDownloadResult.State.FAILED, id, 0, RsException(-10000, e?.message ?: "")))
        } else {
            // Retried entities go back to INIT until their onStart arrives, and reuse the same Entity
            // objects.
            retryList.forEach { stateEntity ->
                downloader.download(stateEntity.entity, object : Downloader.DownloadListener() {
                    override fun onFailed(entity: Entity, e: Exception?) {
                        onItemFailed(id, entity, e)
                    }

                    override fun onProgress(entity: Entity, progress: Int) {
                        onItemProgress(id, entity, progress)
                    }

                    override fun onStart(entity: Entity) {
                        onItemStarted(id, entity)
                    }

                    override fun onSuccess(entity: Entity) {
                        onItemSuccess(id, entity)
                    }
                })
            }
        }
    }

}
