/*
 * Builds the user-center card list and loads the account balance, publishing both through LiveData
 * for the screen to observe. loadCardList runs its permission checks on the IO dispatcher and
 * works out the data-center, shop and help-center URLs from permission payloads. It then builds
 * either a tabbed layout, whose tab strip comes from buildTabItem, or the flat list from
 * buildNoTabItems. loadAccountBalance checks a gateway permission, awaits the account-info request
 * and publishes the result, null or a placeholder. Balance-card show and click events are passed
 * as DigRequest objects to a lazily created DigVModel.
 */
package com.lansaren.dimensionplus.mine.viewmodel

import android.text.TextUtils
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.permission.CheckGatewayPermissionResult
import com.lansaren.android.manage.permission.PermissionManager
import com.lansaren.android.model.AccountModel
import com.lansaren.android.model.Account
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.DigRequest
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.structure.launchInViewModel
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.mine.device.DeviceUpdateManager
import com.lansaren.dimensionplus.mine.info.UserInfoModel
import com.lansaren.dimensionplus.mine.info.UserInfoType
import com.lansaren.dimensionplus.net.DataRepository
import com.ellario.android.viewmodel.DigVModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 用户中心 ViewModel
 */
@Keep
class UserCenterViewModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {

    /**
     * Replaced with a freshly built list on every loadCardList call; never updated in place.
     */
    private val _cardListLiveData: MutableLiveData<List<UserInfoModel>> = MutableLiveData()
    val cardListLiveData: LiveData<List<UserInfoModel>> = _cardListLiveData


    /**
     * Holds null when the resources permission prompt is not shown, a placeholder from
     * emptyAccountModel when the request fails, and the server model on success.
     */
    private val _accountModelLiveData: MutableLiveData<AccountModel> = MutableLiveData()
    val accountModelLiveData: LiveData<AccountModel> = _accountModelLiveData

    /**
     * The same store is used by ViewModelLazy to hold digVModel and is passed into the model
     * through bindStore, so both refer to one store.
     */
    private val viewModelStoreLazy = storeByLazy()
    /**
     * Created on first access, which happens on the first balance show or click event.
     */
    private val digVModel: DigVModel by ViewModelLazy(
        DigVModel::class, { viewModelStoreLazy.value },
        {
            // The reflective factory requires the model class to have a public constructor taking
            // ModuleScope and a public bindStore(ViewModelStore) method.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        //创建构造函数对象
                        val constructor = modelClass.getConstructor(ModuleScope::class.java)
                        //创建对象
                        val newInstance = constructor.newInstance(moduleScope)
                        // bindStore is invoked before the instance is returned, so the model
                        // already has its store when the provider caches it.
                        val bindStore =
                            modelClass.getMethod("bindStore", ViewModelStore::class.java)
                        bindStore.invoke(newInstance, viewModelStoreLazy.value)
                        return newInstance
                    } catch (e: InstantiationException) {
                        // Only these two exceptions are wrapped; other reflection failures, such
                        // as a missing constructor or method, propagate unchanged.
                        throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw java.lang.RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    /**
     * Builds the flat list used when the tab permission is not gained. With all URLs set, both
     * prompts shown and businessCallGained true, the order is data center, shop, common setting,
     * device manage, online service, help center, storage, about, cooperation.
     */
    fun buildNoTabItems(dataCenterUrl: String?, buyUrl: String?, helpCenterUrl: String?, businessCallGained: Boolean): MutableList<UserInfoModel> {
        // Both gateway permissions are queried again here on each call, independent of the results
        // loadCardList already logged.
        val aboutPermissionResult: CheckGatewayPermissionResult = PermissionManager.instance.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:mine:about_rs")
        val feedbackPermission: CheckGatewayPermissionResult = PermissionManager.instance.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:mine:feedback")
        RsLog.logDefault("关于如视: $aboutPermissionResult")
        RsLog.logDefault("体验反馈: $feedbackPermission")

        val items = ArrayList<UserInfoModel>()
        // 数据看板
        if (!dataCenterUrl.isNullOrEmpty()){
           // A null or empty URL drops the entry entirely, so the row never opens an empty route.
           items.add(UserInfoModel(R.string.rs_text_data_center, null, routerUrl = dataCenterUrl))
        }
        // 如视商城
        if (!buyUrl.isNullOrEmpty()){
            items.add(UserInfoModel(R.string.lansaren_shop, null, routerUrl = buyUrl))
        }
        // 通用设置
        items.add(UserInfoModel(R.string.rs_text_common_setting, null))

        // Device manage is always present; isSelected is set when DeviceUpdateManager reports
        // pending upgrades.
        items.add(UserInfoModel(R.string.device_manage, null).apply {
            isSelected = DeviceUpdateManager.hasPendingUpgrades()
        })

        // 体验反馈
        if (feedbackPermission.promptShown) {
            items.add(UserInfoModel(R.string.online_service, null))
        }
        // 帮助中心
        if (!helpCenterUrl.isNullOrEmpty()){
            items.add(UserInfoModel(R.string.help_center, null, routerUrl = helpCenterUrl))
        }

        // 存储管理
        items.add(UserInfoModel(R.string.rs_text_strorage_manage, null))

        // 关于如视
        if (aboutPermissionResult.promptShown) {
            items.add(UserInfoModel(R.string.about_lansaren, null))
        }

        // 商务合作
        if (businessCallGained){
            // The cooperation entry depends only on the caller's flag, not on a permission checked
            // here.
            items.add(UserInfoModel(R.string.cooperation_contact, null))
        }

        return items

    }

    /**
     * Tab-strip entries, each carrying a drawable icon. Device manage is always added last, so
     * with all three URLs empty the result still holds one item.
     */
    fun buildTabItem(dataCenterUrl: String?, buyUrl: String?, helpCenterUrl: String?) : MutableList<UserInfoModel>{
        val tabItems = ArrayList<UserInfoModel>()
        //数据看板
        if (!dataCenterUrl.isNullOrEmpty()){
            tabItems.add(UserInfoModel(R.string.rs_text_data_center, null, routerUrl = dataCenterUrl, tabIcon = R.drawable.ic_data_center_png))
        }
        //如视商城
        if (!buyUrl.isNullOrEmpty()){
            tabItems.add(UserInfoModel(R.string.lansaren_shop, null, routerUrl = buyUrl, tabIcon = R.drawable.ic_lansaren_shop))
        }

        // 帮助中心
        if (!helpCenterUrl.isNullOrEmpty()){
            tabItems.add(UserInfoModel(R.string.help_center, null, routerUrl = helpCenterUrl, tabIcon = R.drawable.ic_help_center))
        }
        tabItems.add(UserInfoModel(R.string.device_manage, null, tabIcon = R.drawable.ic_device_manager))

        return tabItems
    }



    /**
     * Account and model are filled with empty strings and false flags, with only the final
     * AccountModel flag set to true.
     */
    private fun emptyAccountModel(): AccountModel {
        val account = Account("", false, "", false)
        return AccountModel("", "", "", account, "", "", "", "", true)
    }

    /**
     * 余额卡片展示
     */
    private fun onBalanceCardShow() {
        // The show event carries an empty JSON object as its payload.
        val payload = JSONObject().toString()
        val digRequest = DigRequest("onBalanceCardShow", payload, "onBalanceCardShow")
        digVModel.dig(digRequest)
    }

    fun loadAccountBalance() {
        launchInViewModel {
            // Checked for DeviceType.PHONE, while the card-list permissions use DeviceType.PAN.
            val accessControl = PermissionManager.instance.checkGatewayPermissionFor("root:lansaren_vr_root:ui:vr_app:mine:resources", DeviceType.PHONE)
            if(accessControl.promptShown.not()) {
                RsLog.logDefault("Account Balance 没有权限")
                // Publishing null lets observers tell a missing permission apart from a failed
                // request, which publishes the placeholder instead.
                _accountModelLiveData.value = null
                return@launchInViewModel
            }

            val accountInfo = DataRepository.instance.api().accountInfo()
            // Suspends until the account-info call completes; success decides which branch
            // publishes.
            val details = DataRepository.instance.await(accountInfo)

            if (details.success) {
                val resp = details.data

                RsLog.logDefault("UserCenter $resp")
                _accountModelLiveData.value = resp
                // The show event is sent only after a successful load.
                onBalanceCardShow()
            } else {
                RsLog.logDefault("UserCenter emptyAccountModel")
                _accountModelLiveData.value = emptyAccountModel()
                // On failure the server message is shown as a short toast in addition to
                // publishing the placeholder.
                ToastUtil.showShortMessage(details.message)
            }
        }
    }

    fun loadCardList() {
        launchInViewModel {
            // All permission lookups and list building run on Dispatchers.IO; the finished list is
            // returned and assigned to the LiveData afterwards.
            val items = withContext(Dispatchers.IO) {

                val buyPermission = PermissionManager.instance.checkPermission("lansaren.permission.BUY_H5_URL")
                val aboutPermissionResult = PermissionManager.instance.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:mine:about_rs")

                val feedbackPermission = PermissionManager.instance.checkGatewayPermission("root:lansaren_vr_root:ui:vr_app:mine:feedback")

                RsLog.logDefault("关于如视: $aboutPermissionResult")
                RsLog.logDefault("体验反馈: $feedbackPermission")
                var buyUrl: String? = ""


                // The shop URL is the first value of the payload pair, used only when the
                // permission is gained; otherwise it stays empty.
                if (buyPermission.payload != null){
                    val payloadRepresentation = buyPermission.payload as Pair<String, String>
                    buyUrl = if (buyPermission.gained ) {
                        payloadRepresentation.first
                    } else {
                        ""
                    }
                }


                var dataCenterUrl: String? = ""
                var helpCenterUrl: String? = ""

                // The payload map is read by key: 0 gives the data-center URL, 1 the fallback shop
                // URL and 2 the help-center URL. A missing key yields an empty string.
                val tabItems = PermissionManager.instance.checkPermissionFor("lansaren.permission.USER_CENTER_TAB",DeviceType.PAN)
                if (tabItems.payload != null) {
                    val payloadRepresentation = tabItems.payload as HashMap<Int,String>
                    dataCenterUrl = if (payloadRepresentation.containsKey(0)) {
                        payloadRepresentation[0]
                    } else {
                        ""
                    }

                    // The map's shop URL is used only when the buy permission gave none. For
                    // example, a gained buy permission with pair first "a" keeps "a" even if key 1
                    // holds "b".
                    if (TextUtils.isEmpty(buyUrl)){
                        buyUrl = if (payloadRepresentation.containsKey(1)) {
                            payloadRepresentation[1]
                        } else {
                            ""
                        }
                    }

                    helpCenterUrl = if (payloadRepresentation.containsKey(2)) {
                        payloadRepresentation[2]
                    } else {
                        ""
                    }
                }

                val businessCallSwitch = PermissionManager.instance.checkPermissionFor("realse.premission.USER_CENTER_BUSINESS_CALL_SWITCH", DeviceType.PAN)

                val items = ArrayList<UserInfoModel>()
                // When the tab permission is gained, a tab row comes first, then a common setting
                // and storage group, a divider, and the feedback, about and cooperation group.
                if (tabItems.gained) {
                    // The TAB-type item carries the tab-strip list as its child entries.
                    items.add(UserInfoModel(R.string.ok, null, null, UserInfoType.TAB, buildTabItem(dataCenterUrl,buyUrl,helpCenterUrl)))
                    // 通用设置
                    items.add(UserInfoModel(R.string.rs_text_common_setting, null, type = UserInfoType.LIST_TOP))
                    // 存储管理
                    items.add(UserInfoModel(R.string.rs_text_strorage_manage, null, type = UserInfoType.LIST_BOTTOM))

                    // 分割
                    items.add(UserInfoModel(R.string.ok, null, type = UserInfoType.DIVIDE))

                    // 体验反馈
                    if (feedbackPermission.promptShown) {
                        items.add(UserInfoModel(R.string.online_service, null, type = UserInfoType.LIST_TOP))
                    }

                    //商务合作
                    if (businessCallSwitch.gained){

                        // 关于如视
                        if (aboutPermissionResult.promptShown) {
                            items.add(UserInfoModel(R.string.about_lansaren, null))
                        }

                        // Cooperation closes the group as LIST_BOTTOM when the feedback row above
                        // it exists; otherwise it is LIST_NORMAL.
                        val type = if (!feedbackPermission.promptShown){
                            UserInfoType.LIST_NORMAL
                        } else {
                            UserInfoType.LIST_BOTTOM
                        }

                        items.add(UserInfoModel(R.string.cooperation_contact, null, type = type))

                    } else {
                        // Without the business-call switch, about becomes the group's bottom row.
                        if (aboutPermissionResult.promptShown) {
                            items.add(UserInfoModel(R.string.about_lansaren, null, type = UserInfoType.LIST_BOTTOM))
                        }
                    }
                } else {
                    // Passes the gained state of the business-call switch so the flat list applies
                    // the same cooperation rule.
                    items.addAll(buildNoTabItems(dataCenterUrl,buyUrl,helpCenterUrl,businessCallSwitch.gained))
                }
                items
            }
            // Published once, after the whole list is built.
            _cardListLiveData.value = items
        }
    }

    /**
     * Sends a click event whose JSON payload holds the given type under click_name; for example,
     * "recharge" becomes {"click_name":"recharge"}.
     */
    fun onBalanceCardClick(type: String) {
        val payload = JSONObject().apply {
            put("click_name", type)
        }.toString()
        val digRequest = DigRequest("onBalanceCardClick", payload, "onBalanceCardClick")
        digVModel.dig(digRequest)
    }


}
