/*
 * Fetches the server's list of processed derived IDs for a project and decides, per scan, whether
 * local data may be cleaned. Callers fetch the list first, turn it into a set, then pass it to
 * shouldCleanScan for each scanId.
 */
package com.lansaren.dimensionplus.mine.storage

import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.net.DataRepository

/**
 * 空间清理相关工具类
 */
object StorageCleanupHelper {

    /**
     * 通过项目 ID 获取服务端已处理派生图列表
     */
    fun getServerProcessedDerivedIds(serverProjectId: String): Result<List<String>> {
        return try {
            // execute() runs the request synchronously, blocking the calling thread until the
            // response arrives.
            val response = DataRepository
                .getApiService()
                .getProjectDerivedList(serverProjectId)
                .execute()
            // A non-successful response, a null body, a null data field and a null list all become
            // null and end as a failure; an empty list is still a success.
            val list = if (response.isSuccessful) {
                response.body()?.data?.list
            } else null

            if (list != null) {
                Result.success(list.toList())
            } else {
                Result.failure(Exception("API 返回数据为空或请求失败"))
            }
        } catch (e: Exception) {
            RsLog.I("StorageCleanupHelper.getServerProcessedDerivedIds failed: ${e.message}")
            Result.failure(e)
        }
    }

    /**
     * 判断指定 scanId 是否达到清理条件
     */
    fun shouldCleanScan(
        serverProjectId: String,
        scanId: String,
        serverProcessedDerivedIds: Set<String>,
    ): Boolean {
        // Only exact membership counts; for example, scanId "a1" with the set {"a1","b2"} returns
        // true.
        val hasProcessed = serverProcessedDerivedIds.contains(scanId)
        if (hasProcessed) {
            RsLog.I("StorageCleanupHelper.shouldCleanScan: scanId=$scanId 在后端处理成功列表中，可清理")
            return true
        }
        RsLog.I("StorageCleanupHelper.shouldCleanScan: scanId=$scanId 不符合清理条件")
        return false
    }
}
