/*
 * Runs the free or paid activation of a resource. projectActive first asks the server which
 * activation mode applies. Depending on that mode it shows a goods dialog, opens a web page, or
 * activates directly, and every outcome is wrapped in an ActiveResourceModel. For paid goods it
 * creates an order through payApi, hands the cashier order number to RsPayManager, polls the order
 * with pollOrderStatus, and only then calls the activation endpoint. Dialog and web-page steps are
 * bridged into the coroutine with suspendCancellableCoroutine, and analytics events go through the
 * lazily built digModule.
 */
package com.lansaren.dimensionplus.active

import android.content.Context
import com.lansaren.android.base.RsBase
import com.lansaren.android.getAppString
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.module.ModuleService
import com.lansaren.android.structure.resumeIfActive
import com.lansaren.android.utils.toJson
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.RsActivityLifecycleCallbacks
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.model.ActiveFrom
import com.lansaren.dimensionplus.model.ActiveGoodsList
import com.lansaren.dimensionplus.model.ActivePrecedeMode
import com.lansaren.dimensionplus.model.ActiveResourceModel
import com.lansaren.dimensionplus.model.ActiveType
import com.lansaren.dimensionplus.model.CreateOrderRequest
import com.lansaren.dimensionplus.model.CreateOrderResult
import com.lansaren.dimensionplus.model.OrderState
import com.lansaren.dimensionplus.model.Sku
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.pay.PayResult
import com.lansaren.dimensionplus.pay.RsPayManager
import com.lansaren.dimensionplus.pay.api.PayApiService
import com.lansaren.dimensionplus.ui.LoadingDialog
import com.lansaren.dimensionplus.widget.ActiveGoodsListDialog
import com.ellario.android.viewmodel.DigVModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

object ActiveRepository {

    /**
     * Built on first use. obtainServer runs on the ModuleScope before DigVModel wraps it, so both
     * report methods share one scope bound to the application context.
     */
    private val digModule by lazy {
        val moduleScope = ModuleScope(RsBase.instance.application)
        ModuleService.instance.obtainServer(moduleScope)
        DigVModel(moduleScope)
    }
    /**
     * Retrofit service pointed at the active gateway host. Order creation and order status queries
     * both go through it rather than through DataRepository.api.
     */
    private val payApi: PayApiService by lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost)
            .create(PayApiService::class.java)
    }

    /**
     * Sends the chosen skuId with fixed second and third request fields and returns
     * DataRepository's wrapped result; callers must check error and data before using it.
     */
    suspend fun createOrder(skuId: String): DataRepository.RsData<CreateOrderResult> {
        return DataRepository.execute(
            payApi.createOrder(
                CreateOrderRequest(skuId, "", "client")
            )
        )
    }

    /**
     * projectActive passes actionType 1 when a regular sku was picked and 2 when the buy-more
     * entry was chosen. page_type is 1 for ALERT_ACTIVE and CARD_SHARE and 2 otherwise; since the
     * when blocks below are exhaustive over three values, otherwise means EXTEND_ACTIVE.
     */
    private fun reportPaywallClick(projectId: String, sku: Sku, from: ActiveFrom, actionType: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("project_id", projectId)
        jsonObject.put("extra_data", sku.toJson())
        jsonObject.put("action_type", actionType)

        jsonObject.put(
            "page_type", if (
                from == ActiveFrom.ALERT_ACTIVE ||
                from == ActiveFrom.CARD_SHARE
            ) 1 else 2
        )

        digModule.dig(
            DigRequest(
                eventName = "onPaywallClick",
                action = jsonObject.toString(),
                uiCode = "onPaywallClick"
            )
        )
    }

    /**
     * 上报收费弹窗展示
     */
    private fun reportShowPaywallPopup(
        projectId: String,
        from: ActiveFrom,
        activeGoodsList: ActiveGoodsList
    ) {
        val jsonObject = JSONObject()
        jsonObject.put("project_id", projectId)
        // Serializes the whole goods list, so the event records every offered sku, not only the
        // one later chosen.
        jsonObject.put("extra_data", activeGoodsList.goods.toJson())
        jsonObject.put(
            "page_type", if (
                from == ActiveFrom.ALERT_ACTIVE ||
                from == ActiveFrom.CARD_SHARE
            ) 1 else 2
        )
        digModule.dig(
            DigRequest(
                eventName = "onShowPaywallPopup",
                action = jsonObject.toString(),
                uiCode = "onShowPaywallPopup"
            )
        )
    }

    /**
     * 激活
     */
    suspend fun projectActive(
        context: Context,
        resourceCode: String,
        from: ActiveFrom,
        serviceProjectId: String, //主要用于上报日志
    ): ActiveResourceModel {
        // The same dialog is shown and dismissed several times: it is hidden while the user picks
        // goods or pays and shown again around network calls. Each return path below leaves it
        // dismissed.
        val loadingDialog = LoadingDialog.Builder(context).build()
        loadingDialog.show()
        RsLog.logDefault("Project Active  resourceCode:${resourceCode} ; from :${from.name};serviceProjectId:$serviceProjectId")
        val activePrecedeModeResult: DataRepository.RsData<ActivePrecedeMode>
        // The precede endpoint is chosen by source: ALERT_ACTIVE and CARD_SHARE use activePrecede,
        // and EXTEND_ACTIVE uses extendActivePrecede. The when has no else, so any new ActiveFrom
        // value must be handled here and in every activation when below for the code to compile.
        activePrecedeModeResult = when (from) {
            ActiveFrom.ALERT_ACTIVE, ActiveFrom.CARD_SHARE -> {
                DataRepository.execute(DataRepository.api.activePrecede(resourceCode))
            }
            ActiveFrom.EXTEND_ACTIVE -> {
                DataRepository.execute(DataRepository.api.extendActivePrecede(resourceCode))
            }
        }

        // A transport error or an empty body ends here, before any dialog appears, with success
        // false and the server prompt as the message.
        if (activePrecedeModeResult.error != null || activePrecedeModeResult.data == null) {
            loadingDialog.dismiss()
            RsLog.logDefault("Project Active  error:${activePrecedeModeResult.error};prompt:${activePrecedeModeResult.prompt}")
            return ActiveResourceModel(
                false,
                resourceCode,
                serviceProjectId,
                message = activePrecedeModeResult.prompt
            )
        }
        var skuId: String
        var orderId: String
        val activePrecedeMode = activePrecedeModeResult.data!!
        // PAY_POPUP and CHARGE_POP share the goods-dialog path. They differ only later, where
        // CHARGE_POP skips order creation even for a sku that is not free.
        if (activePrecedeMode.activeType == ActiveType.PAY_POPUP.value || activePrecedeMode.activeType == ActiveType.CHARGE_POP.value) {
            val orderInfo: Sku
            val activeGoodsList = activePrecedeMode.popContent
            //上报弹出收费弹窗
            reportShowPaywallPopup(serviceProjectId, from, activeGoodsList)
            loadingDialog.dismiss()
            // Suspends until a sku is selected, and returns null at once when the goods list is
            // empty.
            val sku = showGoodsDialog(
                context,
                activePrecedeMode.activeType,
                activeGoodsList
            )

            // Both null and buy-more end with success false and an empty message. For buy-more,
            // the buyMoreUrl page is opened and awaited before the click is reported with action
            // type 2.
            if (sku == null || sku.isByMore) {
                RsLog.logDefault("Project Active  用户取消")
                if (sku != null && sku.isByMore) {
                    //上报充值
                    showActiveH5Charge(context, activeGoodsList.buyMoreUrl)
                    reportPaywallClick(serviceProjectId, sku, from, 2)
                    return ActiveResourceModel(false, resourceCode, serviceProjectId, message = "")
                } else {
                    return ActiveResourceModel(false, resourceCode, serviceProjectId, message = "")
                }
            }

            // The actionNumber and chargingIdentity of this sku are sent with whichever activation
            // call follows, free or paid.
            orderInfo = sku
            skuId = orderInfo.skuId
            val actionNumber = orderInfo.actionNumber
            //上报点击收费弹窗
            reportPaywallClick(serviceProjectId, sku, from, 1)
            RsLog.logDefault("Project Active 用户选择了商品：" + orderInfo.toJson())

            loadingDialog.show()
            // Example: a free sku under PAY_POPUP, or any sku under CHARGE_POP, is activated here
            // directly, with no order and no payment.
            if (orderInfo.isFree || activePrecedeMode.activeType == ActiveType.CHARGE_POP.value) {
                val activeRsDataResult = when (from) {
                    ActiveFrom.ALERT_ACTIVE, ActiveFrom.CARD_SHARE -> {
                        DataRepository.execute(
                            DataRepository.api.active(resourceCode, actionNumber, orderInfo.chargingIdentity)
                        )
                    }
                    ActiveFrom.EXTEND_ACTIVE -> {
                        DataRepository.execute(
                            DataRepository.api.extendActive(resourceCode, actionNumber, orderInfo.chargingIdentity)
                        )
                    }
                }
                loadingDialog.dismiss()


                // The success text depends on the source: ALERT_ACTIVE gets the open message,
                // CARD_SHARE gets none, and EXTEND_ACTIVE gets the extend message. On failure the
                // server prompt is used instead.
                val prompt = when (from) {
                    ActiveFrom.ALERT_ACTIVE -> getAppString(R.string.rs_text_active_space_open_success)
                    ActiveFrom.CARD_SHARE -> ""
                    else -> getAppString(R.string.rs_text_active_space_extend_open_success)
                }


                return ActiveResourceModel(
                    activeRsDataResult.success,
                    resourceCode,
                    serviceProjectId,
                    message = if (activeRsDataResult.success) prompt else activeRsDataResult.prompt
                )
            }

            // Paid path: the order is created first, and its rsOrderNumber, not the cashier
            // number, is later used for polling.
            val createOrderResult = createOrder(skuId)
            loadingDialog.dismiss()

            if (createOrderResult.error != null || createOrderResult.data == null) {
                RsLog.logDefault("Project Active  支付失败 orderId = null")
                return ActiveResourceModel(false, resourceCode, serviceProjectId, message = createOrderResult.prompt)
            }

            val createOrderInfo = createOrderResult.data!!

            RsLog.logDefault("Project Active   orderId = ${createOrderInfo.rsOrderNumber} 理房通 orderId:${createOrderInfo.cashierOrderNumber};海外：${createOrderInfo.cashierUrl}")

            // Payment needs a current activity. Without one, the order stays created but unpaid
            // and a generic pay error is returned.
            if (RsActivityLifecycleCallbacks.currentActivity == null) {
                RsLog.logDefault("Project Active  支付失败 resumedActivity==null")
                return ActiveResourceModel(false, resourceCode, serviceProjectId, message = getAppString(R.string.rs_text_active_pay_error))
            }

            val openSuspendWallet = RsPayManager.openSuspendWallet(
                RsActivityLifecycleCallbacks.currentActivity!!,
                createOrderInfo.cashierOrderNumber
            )

            // Any result other than PayResult.SUCCESS, including null, stops here. The result's
            // own message is preferred over the generic pay error.
            if (openSuspendWallet == null || openSuspendWallet != PayResult.SUCCESS) {
                return ActiveResourceModel(
                    false,
                    resourceCode,
                    serviceProjectId,
                    message = openSuspendWallet?.message ?: getAppString(R.string.rs_text_active_pay_error)
                )
            }

            loadingDialog.show()

            orderId = createOrderInfo.rsOrderNumber

            // Activation waits for the server-side order status as well as the wallet result, so
            // the order must reach OrderState.SUCCESS within the polling attempts.
            val pollOrderStatus = pollOrderStatus(orderId)

            loadingDialog.dismiss()

            RsLog.logDefault("Project Active  订单查询 $orderId $pollOrderStatus")

            if (!pollOrderStatus) {
                return ActiveResourceModel(false, resourceCode, serviceProjectId, message = getAppString(R.string.rs_text_active_pay_error))
            }

            //通知后端激活
            val activeRsDataResult = when (from) {
                // Uses the same activation endpoints as the free path, now after a confirmed
                // payment. Here the message is the server prompt even on success.
                ActiveFrom.ALERT_ACTIVE, ActiveFrom.CARD_SHARE -> {
                    DataRepository.execute(
                        DataRepository.api.active(resourceCode, actionNumber, orderInfo.chargingIdentity)
                    )
                }
                ActiveFrom.EXTEND_ACTIVE -> {
                    DataRepository.execute(
                        DataRepository.api.extendActive(resourceCode, actionNumber, orderInfo.chargingIdentity)
                    )
                }
            }
            return ActiveResourceModel(
                activeRsDataResult.success,
                resourceCode,
                serviceProjectId,
                message = activeRsDataResult.prompt
            )
        } else if (activePrecedeMode.activeType == ActiveType.ACTIVE_POINT_H5.value) {
            // The point-purchase page is awaited, and then failure is reported with isPurchase
            // true, which sets this case apart from a plain cancel that also has an empty message.
            loadingDialog.dismiss()
            showActiveH5Charge(context, activePrecedeMode.activePointUrl)
            return ActiveResourceModel(false, resourceCode, serviceProjectId, message = "", isPurchase = true)
        } else if (activePrecedeMode.activeType == ActiveType.OTHER.value) {
            // OTHER activates without any goods choice, passing 0 as the action number and an
            // empty charging identity.
            val activeRsDataResult = when (from) {
                ActiveFrom.ALERT_ACTIVE, ActiveFrom.CARD_SHARE -> {
                    DataRepository.execute(
                        DataRepository.api.active(resourceCode, 0, "")
                    )
                }
                ActiveFrom.EXTEND_ACTIVE -> {
                    DataRepository.execute(
                        DataRepository.api.extendActive(resourceCode, 0, "")
                    )
                }
            }
            loadingDialog.dismiss()
            // The message is always empty for CARD_SHARE. Otherwise a success gives the extend or
            // open text by source, and a failure gives the server prompt.
            return ActiveResourceModel(
                activeRsDataResult.success,
                resourceCode,
                serviceProjectId,
                message = if (from == ActiveFrom.CARD_SHARE) "" else {
                    if (activeRsDataResult.success) getAppString(
                        if (from == ActiveFrom.EXTEND_ACTIVE) R.string.rs_text_active_space_extend_open_success
                        else R.string.rs_text_active_space_open_success
                    ) else activeRsDataResult.prompt
                }
            )
        }
        // Any activeType not matched above ends here as a failure with an empty message.
        loadingDialog.dismiss()
        return ActiveResourceModel(false, resourceCode, serviceProjectId, message = "")
    }


    /**
     * 轮询3次
     * @param orderId String
     * @return Boolean
     */
    suspend fun pollOrderStatus(orderId: String): Boolean {
        // Makes up to three queries. After each miss it waits one second, including after the
        // third, so a fully failed poll takes about three seconds plus request time. Example:
        // miss, miss, hit returns true after two waits.
        var retryCount = 3
        var isSuccess = false

        while (retryCount > 0) {
            val queryOrderResultRsData = DataRepository.execute(payApi.queryOrder(orderId))
            // A null body counts as a miss, the same as any status other than SUCCESS, and request
            // errors are not told apart from pending orders.
            isSuccess = queryOrderResultRsData.data != null && queryOrderResultRsData.data!!.status == OrderState.SUCCESS.code
            if (isSuccess) {
                break
            }
            delay(1000)
            retryCount--
        }
        return isSuccess
    }

    /**
     * Resumes with true once the web view's callback fires; in this code it never yields false.
     */
    suspend fun showActiveH5Charge(context: Context, url: String): Boolean = suspendCancellableCoroutine { cont ->
        WebViewActivity.startWebViewActivity(context, url = url, isFullScreen = false) {
            cont.resumeIfActive(true)
        }
    }

    /**
     * An empty goods list means no dialog and an immediate null. Otherwise the result is whatever
     * sku the dialog passes to its selection listener.
     */
    private suspend fun showGoodsDialog(
        context: Context, activeType: String, activeGoodsList: ActiveGoodsList
    ): Sku? = suspendCancellableCoroutine { cont ->
        if (activeGoodsList.goods.isEmpty()) cont.resumeIfActive(null)
        else ActiveGoodsListDialog(context, activeType, activeGoodsList).apply { setOnSkuSelected { sku -> cont.resumeIfActive(sku) } }.show()
    }
}
