/*
 * Sends analytics events through the module server. The report methods pack project, offline and
 * device fields into a JSON string and hand a DigRequest to dig. dig can drop repeats, then makes
 * the remote dig call asynchronously and logs the reply. Every report method leaves ignoreRepeat
 * at its default of false, so each of their calls is sent.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.lazyModuleServer
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.utils.RollingStorage
import org.json.JSONObject

class DigVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    private val moduleServer by lazyModuleServer()
    /**
     * Created lazily, on the first dig call with ignoreRepeat set. It collects the toString keys
     * of requests that pass through the repeat check.
     */
    private val storage by lazy { RollingStorage<String>(100) }

    /**
     * @param ignoreRepeat: 是否对同样的打点进行忽略, 默认不忽略{false}
     */
    fun dig(digRequest: DigRequest, ignoreRepeat: Boolean = false) {
        RsLog.logDig("dig ignoreRepeat = $ignoreRepeat " + digRequest)
        try {
            if (ignoreRepeat) {
                // Requests are compared by their string form, so two requests with equal toString
                // output count as repeats. The call goes out only when addUnique returns true.
                if (storage.addUnique(digRequest.toString())) {
                    moduleServer.invokeAsync(digModuleDoDig.param.call(digRequest), digModuleDoDig.reply.toCallback {
                        RsLog.logDig("dig $it")
                    })
                } else {
                    RsLog.logDig("dig ignored " + digRequest)
                }
            } else {
                moduleServer.invokeAsync(digModuleDoDig.param.call(digRequest), digModuleDoDig.reply.toCallback {
                    RsLog.logDig("dig $it")
                })
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while the call is checked or dispatched. They are logged
            // and not rethrown.
            RsLog.logDig("崩溃异常: $e")
        }
    }
    fun reportProjectCreatePageShow(projectId: String, offlineId: String, deviceType: Int){
        // The payload travels as a JSON string in the action field. For example, "p1", "o1" and 2
        // give an object with project_id "p1", offline_id "o1" and device_type 2.
        val ext = JSONObject()
            .put("project_id",projectId)
            .put("offline_id",offlineId)
            .put("device_type",deviceType)
            .toString()
        dig(digRequest = DigRequest(
            eventName = "ProjectCreatePageShow",
            action = ext,
            uiCode = "ProjectCreatePageShow",
        ))
    }
    fun reportProjectCreatePageButtonClick(projectId: String, offlineId: String, deviceType: Int, functionType:Int){
        val ext = JSONObject()
            .put("project_id",projectId)
            .put("offline_id",offlineId)
            .put("device_type",deviceType)
            .put("function_type", functionType).toString()
        dig(digRequest = DigRequest(
            eventName = "ProjectCreatePageButtonClick",
            action = ext,
            uiCode = "ProjectCreatePageButtonClick",
        ))
    }

    fun reportShootPageButtonClick(projectId: String, offlineId: String, deviceType: Int, functionType:Int){
        val ext = JSONObject()
            .put("project_id",projectId)
            .put("offline_id",offlineId)
            .put("device_type",deviceType)
            .put("function_type", functionType).toString()
        dig(digRequest = DigRequest(
            eventName = "ShootPageButtonClick",
            action = ext,
            uiCode = "ShootPageButtonClick",
        ))
    }
}
