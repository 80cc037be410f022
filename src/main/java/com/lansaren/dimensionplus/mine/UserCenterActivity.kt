/*
 * Shows the signed-in user's page: a header with name, masked phone, avatar and current identity,
 * a balance card, and a list of rows that open settings, native pages or web pages. onCreate seeds
 * AccountVModel from the stored UserCenter user, builds the list, wires click handlers and then
 * observes identity, identity-list, card-list, balance and chosen-identity data. Each change
 * either reloads data through UserCenterViewModel or redraws views. The identity list from
 * AccountVModel is cached in identityList, and the identity dialog picks from it; confirming a
 * choice comes back through choseIdentity into refreshUserInfo. onResume re-reads the user and
 * reloads the balance each time the page returns to the front, and sign-out disconnects the
 * device, notifies listeners, clears the user and opens login.
 */
package com.lansaren.dimensionplus.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lansaren.android.base.RsBase
import com.lansaren.android.getActivityDrawable
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.AccountModel
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.setVisibleOrGoneByFlag
import com.lansaren.android.structure.observeInActivity
import com.lansaren.android.structure.rsViewModels
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.CircleImageView
import com.lansaren.android.widget.CommonToastDialog
import com.lansaren.android.widget.ConfirmDialog
import com.lansaren.android.widget.PermissionDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.event.LogoutEvent
import com.lansaren.dimensionplus.mine.commonSetting.CommonSettingActivity
import com.lansaren.dimensionplus.mine.device.ManageDeviceActivity
import com.lansaren.dimensionplus.mine.identity.IdentityChooseDialog
import com.lansaren.dimensionplus.mine.info.DetailInfoActivity
import com.lansaren.dimensionplus.mine.info.UserInfoCard
import com.lansaren.dimensionplus.mine.info.UserInfoDivideItem
import com.lansaren.dimensionplus.mine.info.UserInfoModel
import com.lansaren.dimensionplus.mine.info.UserInfoTabItem
import com.lansaren.dimensionplus.mine.info.UserInfoType
import com.lansaren.dimensionplus.mine.login.LoginActivity
import com.lansaren.dimensionplus.mine.service.FeedBackOverseaActivity
import com.lansaren.dimensionplus.mine.storage.StorageManageActivity
import com.lansaren.dimensionplus.mine.version.AboutActivity
import com.lansaren.dimensionplus.mine.viewmodel.UserCenterViewModel
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.FontManager
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.dimensionplus.utils.Tools
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.lansaren.module_device_manage.DeviceVModel
import com.calroto.android.permission.RsPermission
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder
import org.greenrobot.eventbus.EventBus

class UserCenterActivity : BaseRsActivity() {

    /**
     * Hands the base activity the header's id as its status-bar target.
     */
    override fun getStatusBarTargetId(): Int? {
        return R.id.clHeader
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_user_center
    }

    /**
     * 信息栏适配器
     */
    lateinit var userInfoAdapter: RsAdapter
    /**
     * Activity-scoped; its choseIdentity value is set from the identity dialog and observed in
     * onCreate to refresh the header.
     */
    private val deviceGuideVModel by viewModels<DeviceGuideVModel>()
    private val userCenterViewModel by rsViewModels<UserCenterViewModel>()
    /**
     * Empty until the first identity list that comes without an error; while it is empty, tapping
     * the identity card only shows an error toast. It is replaced wholesale, never merged.
     */
    var identityList: List<IdentityModel> = emptyList()

    override fun finish() {
        // Runs however the page is left, whether by back, sign-out or otherwise. It sets the exit
        // transition, then returns RESULT_OK with the intent that started this page, so the caller
        // always sees OK.
        overridePendingTransition(
            R.anim.theme_main_activity_in, R.anim.theme_usercenter_activity_out
        )
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the card list after any returning activity, whatever the request or result code;
        // the returned data is not read.
        reloadCardList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds AccountVModel with the stored user before any observer below is attached and
        // before refreshUserInfo reads AccountVModel.userModel in onResume.
        AccountVModel.applyUserModel(UserCenter.getInstance().userModel)
        // Must run before cardListLiveData is observed, because that observer calls setData on the
        // lateinit userInfoAdapter.
        initRecyclerView()
        initOnClick()
        // The label is blank when there is no current identity, and the card list is reloaded on
        // each identity change. LiveData replays a value already set when the observer starts, so
        // this can also run once at start, in addition to the loadCardList at the end of onCreate.
        AccountVModel.currentIdentity.observe(this) {
            findViewById<TextView>(R.id.tv_identify).text = it?.text ?: ""
            userCenterViewModel.loadCardList()
        }
        // Only a true result reloads cards and balance; false is ignored.
        AccountVModel.refreshAnotherUserConfigResult.observe(this) {
            if (it) {
                userCenterViewModel.loadCardList()
                userCenterViewModel.loadAccountBalance()
            }
        }
        AccountVModel.updatedIdentityList.observe(this) { result ->
            if (result != null) {
                val error = result.error
                // An error result shows its message in a dialog and leaves identityList as it was.
                if (error != null) {
                    CommonToastDialog(this).setText(error.msg).show()
                    return@observe
                }
                result.value?.list?.let { list ->
                    for (identity in list) {
                        // Every identity whose source equals the current identity's source is
                        // marked selected. For each selected one, the stored user takes its
                        // chargeLevel and user_code and is saved through UserCenter.update. If
                        // there is no stored user, continue skips the save, but the selected flag
                        // is still set.
                        identity.isSelected = identity.source == AccountVModel.currentIdentity.value?.source
                        if (identity.isSelected) {
                            val userModel = UserCenter.getInstance().userModel ?: continue
                            userModel.chargeLevel = identity.chargeLevel
                            userModel.userCode = identity.user_code
                            UserCenter.getInstance().update(userModel)
                        }
                    }
                    // Only a non-null list replaces the cache; a result whose list is null keeps
                    // the previous one.
                    identityList = list
                }
            }
        }
        observeInActivity(userCenterViewModel.cardListLiveData) {
            userInfoAdapter.setData(it)
        }
        deviceGuideVModel.choseIdentity.observe(this) {
            // A confirmed dialog choice lands here; refreshUserInfo requests the identity list
            // again, and its result re-marks the selection against currentIdentity.
            refreshUserInfo()
        }
        observeInActivity(userCenterViewModel.accountModelLiveData) {
            // Null hides the card. An empty balance is drawn only while the card is already
            // visible: if the first result is empty, the card stays hidden, but if a full balance
            // was shown before, a later empty result switches the card to its error state.
            if (it == null) {
                findViewById<ConstraintLayout>(R.id.account_balance_layout).setVisibleOrGoneByFlag(false)
            } else {
                // 余额为空且卡片未显示时不展示
                if (it.isEmpty == true &&
                    findViewById<ConstraintLayout>(R.id.account_balance_layout).visibility != View.VISIBLE
                ) {
                    return@observeInActivity
                }
                refreshAccountBalance(it)
                findViewById<ConstraintLayout>(R.id.account_balance_layout).setVisibleOrGoneByFlag(true)
            }
        }
        // Initial load; later loads come from the observers above, onActivityResult and
        // reloadCardList.
        userCenterViewModel.loadCardList()
    }

    fun initOnClick() {
        findViewById<CircleImageView>(R.id.iv_photo).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                val intent = Intent(this@UserCenterActivity, DetailInfoActivity::class.java)
                startActivity(intent)
            }
        })
        findViewById<CardView>(R.id.cl_identify).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // identityList is filled only by the updatedIdentityList observer, so an empty
                // list means no usable list has arrived yet.
                if (identityList.isEmpty()) {
                    ToastUtil.showError(RsBase.getApplication().getString(R.string.app_user_role_fail))
                } else {
                    val dialog = IdentityChooseDialog(this@UserCenterActivity)
                    // create() runs before setData, and the item listener is attached after
                    // show(). Rows are indexed into identityList, the same list handed to setData,
                    // so position i maps to identityList[i].
                    dialog.create()
                    dialog.setData(identityList)
                    dialog.setLeftButton(null)
                    dialog.setRightButton {
                        // Confirming applies the choice to the stored user (as the identity choose
                        // page does), so it holds after a restart. The deviceGuideVModel update fires
                        // the choseIdentity observer in onCreate.
                        AccountVModel.applyIdentity(dialog.selectedIdentity)
                        deviceGuideVModel.setChoseIdentity(dialog.selectedIdentity)
                    }
                    dialog.show()
                    dialog.setOnItemClickedListener(object : RsAdapter.OnItemClickedListener {
                        override fun onItemClick(i: Int, holder: RsHolder<*>) {
                            dialog.selectedIdentity = identityList[i]
                            dialog.scrollToPosition(i)
                        }
                    })
                }
            }
        })
        findViewById<TextView>(R.id.tv_sign_out).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Nothing happens until the user confirms; the cancel button has no listener.
                ConfirmDialog(this@UserCenterActivity).build().setTitle(resources.getString(R.string.logout)).setMessage(resources.getString(R.string.confirm_logout)).setLeftButton(resources.getString(R.string.rs_cancel), null).setRightButton(resources.getString(R.string.confirm), object : View.OnClickListener {
                    override fun onClick(v: View) {
                        ToastUtil.showSuccess(resources.getString(R.string.already_logout))
                        // Disconnects the device in use, if there is one, before the user is
                        // cleared.
                        DeviceVModel.apply {
                            inUsedDevice.value?.let { disconnect(it) }
                        }
                        // The same intent is sent through LocalBroadcastManager and as a
                        // system-wide broadcast, so receivers registered either way see it. A
                        // LogoutEvent is then posted on the default EventBus, and all of this is
                        // sent before UserCenter.logout runs.
                        val intent = Intent("android.intent.action.CART_BROADCAST")
                        intent.putExtra("data", "refresh")
                        LocalBroadcastManager.getInstance(this@UserCenterActivity).sendBroadcast(intent)
                        sendBroadcast(intent)
                        EventBus.getDefault().post(LogoutEvent())
                        UserCenter.getInstance().logout()
                        // Opens login and closes this page; finish() still returns RESULT_OK.
                        LoginActivity.startLogin(this@UserCenterActivity, "")
                        finish()
                    }
                }).show()
            }
        })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                // Uses the same back handling as the system back key.
                onBackPressed()
            }
        })
    }

    fun initRecyclerView() {
        userInfoAdapter = RsAdapter(findViewById(R.id.recyclerView), fun(viewGroup: ViewGroup, i: Int): RsHolder<*> {
            // The view type is read as a UserInfoType ordinal: DIVIDE and TAB get their own
            // holders, and every other value falls back to UserInfoCard. Reordering UserInfoType
            // changes which ordinal maps to which holder.
            return when (i) {
                UserInfoType.DIVIDE.ordinal -> UserInfoDivideItem(viewGroup)
                UserInfoType.TAB.ordinal -> UserInfoTabItem(viewGroup)
                else -> UserInfoCard(viewGroup)
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).adapter = userInfoAdapter
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // Captured by the row-click lambda below and shared across its calls. It starts at 0, so
        // the first click always passes; sub-entry taps in the view listener don't use it.
        var lastClickTime = 0L
        // Handles taps on views inside a card row. An entry acts only if the row's tabList holds a
        // tab with the matching title resource: web entries open that tab's routerUrl, and the
        // device entry opens the native page. A row without such a tab ignores the tap.
        userInfoAdapter.setItemViewClickedListener { view, model, _, _ ->
            val infoModel = model as UserInfoModel
            // 卡片内子入口的点击
            when (view.id) {
                R.id.data_center -> infoModel.tabList?.firstOrNull { it.title == R.string.rs_text_data_center }?.let {
                    DigHelper.getInstance().onUserCenterIconClick("数据中心")
                    WebViewActivity.startWebViewActivity(this, it.routerUrl, "", false)
                }
                R.id.device_manager -> if (infoModel.tabList?.firstOrNull { it.title == R.string.device_manage } != null) {
                    DigHelper.getInstance().onUserCenterIconClick("设备管理")
                    val intent = Intent(this, ManageDeviceActivity::class.java)
                    // Sets OK before opening device management; finish() later sets OK again with
                    // the launch intent.
                    setResult(Activity.RESULT_OK)
                    startActivity(intent)
                }
                R.id.help_center -> infoModel.tabList?.firstOrNull { it.title == R.string.help_center }?.let {
                    DigHelper.getInstance().onUserCenterIconClick("帮助中心")
                    WebViewActivity.startWebViewActivity(this, it.routerUrl, "", false)
                }
                R.id.lansaren_shop -> infoModel.tabList?.firstOrNull { it.title == R.string.lansaren_shop }?.let {
                    DigHelper.getInstance().onUserCenterIconClick("示例商城")
                    WebViewActivity.startWebViewActivity(this, it.routerUrl, "", false)
                }
            }
        }
        userInfoAdapter.setItemClickedListener { position, _ ->
            // 1 秒内的重复点击不处理
            if (System.currentTimeMillis() - lastClickTime >= 1000) {
                val model = userInfoAdapter.data[position] as UserInfoModel
                // Rows are dispatched by their title string resource id, not by position; a title
                // not listed below does nothing.
                when (model.title) {
                    R.string.about_lansaren -> {
                        DigHelper.getInstance().onUserCenterIconClick("关于我们")
                        startActivity(Intent(this, AboutActivity::class.java))
                    }
                    R.string.cooperation_contact -> {
                        DigHelper.getInstance().onUserCenterIconClick("商务合作联系")
                        val intent = Intent()
                        // ACTION_DIAL only fills in the dialer and the user still places the call,
                        // so no call permission is needed.
                        intent.data = Uri.parse("tel:4000000000")
                        intent.action = "android.intent.action.DIAL"
                        startActivity(intent)
                    }
                    R.string.device_manage -> {
                        DigHelper.getInstance().onUserCenterIconClick("设备管理")
                        val intent = Intent(this, ManageDeviceActivity::class.java)
                        setResult(Activity.RESULT_OK)
                        startActivity(intent)
                    }
                    R.string.help_center -> {
                        DigHelper.getInstance().onUserCenterIconClick("帮助中心")
                        WebViewActivity.startWebViewActivity(this, model.routerUrl, "", false)
                    }
                    R.string.online_service -> {
                        DigHelper.getInstance().onUserCenterIconClick("体验反馈")
                        val permissionList = ArrayList<PermissionModel>()
                        // Each PermissionModel carries the grant state read at the moment the list
                        // is built.
                        permissionList.add(
                            PermissionModel(
                                "android.permission.RECORD_AUDIO",
                                R.drawable.rs_icon_permission_camera,
                                getString(R.string.rs_text_permission_title_open_audio),
                                getString(R.string.rs_text_permission_desc_open_audio),
                                getString(R.string.rs_text_permission_title_open_audio),
                                getString(R.string.rs_text_permission_desc_open_audio),
                                RsPermission.getRuntime(this).hasPermissions("android.permission.RECORD_AUDIO")
                            )
                        )
                        // The storage permission is requested only below Android 11 (API 30); from
                        // R on, it is left out of the list.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                            permissionList.add(
                                PermissionModel(
                                    "android.permission.WRITE_EXTERNAL_STORAGE",
                                    R.drawable.rs_icon_permission_storage,
                                    getString(R.string.rs_text_permission_open_title_storage),
                                    getString(R.string.rs_text_permission_feedback_file_open_title),
                                    getString(R.string.rs_text_permission_open_title_storage),
                                    getString(R.string.rs_text_permission_feedback_file_open_title),
                                    RsPermission.getRuntime(this).hasPermissions("android.permission.WRITE_EXTERNAL_STORAGE")
                                )
                            )
                        }
                        permissionList.add(
                            PermissionModel(
                                "android.permission.CAMERA",
                                R.drawable.rs_icon_permission_camera,
                                getString(R.string.rs_text_permission_open_title_camera),
                                getString(R.string.rs_text_permission_feedback_camera_open_title),
                                getString(R.string.rs_text_permission_open_title_camera),
                                getString(R.string.rs_text_permission_feedback_camera_open_title),
                                RsPermission.getRuntime(this).hasPermissions("android.permission.CAMERA")
                            )
                        )
                        // Log sharing starts only from the gain callback; denial does nothing.
                        PermissionDialog(this)
                            .setTitle(getString(R.string.rs_text_permission_feedback_title))
                            .setDesc(getString(R.string.rs_text_permission_feedback_desc))
                            .addPermissions(permissionList)
                            .setGainCallback { ShareLogUtils.shareLog(this@UserCenterActivity) }
                            .setDeniedCallback { }
                            .show()
                    }
                    R.string.lansaren_shop -> {
                        DigHelper.getInstance().onUserCenterIconClick("示例商城")
                        WebViewActivity.startWebViewActivity(this, model.routerUrl, "", false)
                    }
                    R.string.rs_text_common_setting -> {
                        DigHelper.getInstance().onUserCenterIconClick("通用设置")
                        startActivity(Intent(this, CommonSettingActivity::class.java))
                    }
                    R.string.rs_text_data_center -> {
                        DigHelper.getInstance().onUserCenterIconClick("数据中心")
                        WebViewActivity.startWebViewActivity(this, model.routerUrl, "", false)
                    }
                    R.string.rs_text_feedback_suggestion -> {
                        startActivity(Intent(this, FeedBackOverseaActivity::class.java))
                    }
                    R.string.rs_text_strorage_manage -> {
                        DigHelper.getInstance().onUserCenterIconClick("存储空间管理")
                        startActivity(Intent(this, StorageManageActivity::class.java))
                    }
                }
                lastClickTime = System.currentTimeMillis()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the header and balance on every return to the front, not only after creation.
        refreshUserInfo()
    }

    private fun refreshUserInfo() {
        RsLog.i("请求身份列表")
        // Asynchronous: the list comes back through the updatedIdentityList observer in onCreate.
        AccountVModel.requireIdentityList()
        // The name comes from AccountVModel, while the avatar below comes from UserCenter's stored
        // user.
        val userModel = AccountVModel.userModel.value
        findViewById<TextView>(R.id.tv_name).text = userModel?.name
        // A phone of exactly "0" hides the masked phone with INVISIBLE, which keeps its space. A
        // null phone does not equal "0", so the view stays visible and maskPhone receives null.
        if (!TextUtils.equals(userModel?.phone, "0")) {
            findViewById<TextView>(R.id.tv_mail).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_mail).text = Tools.maskPhone(userModel?.phone)
        } else {
            findViewById<TextView>(R.id.tv_mail).visibility = View.INVISIBLE
        }
        // The placeholder avatar shows until Glide has loaded the image.
        Glide.with(this).load(UserCenter.getInstance().userModel?.avatarUrl).apply(RequestOptions().placeholder(R.drawable.ic_avatar)).into(findViewById<CircleImageView>(R.id.iv_photo))
        userCenterViewModel.loadAccountBalance()
    }

    override fun onPause() {
        // Runs on every pause and sets the transition used at that point.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_left_out)
        super.onPause()
    }

    fun reloadCardList() {
        // Public way to reload the cards; onActivityResult also goes through here.
        userCenterViewModel.loadCardList()
    }

    fun refreshAccountBalance(accountModel: AccountModel) {
        // Empty balance: blue background, with only the error text shown and every other part of
        // the card hidden.
        if (accountModel.isEmpty == true) {
            findViewById<ImageView>(R.id.account_balance_bg).setImageDrawable(
                getActivityDrawable(
                    R.drawable.rs_bg_account_balance_blue
                )
            )
            findViewById<TextView>(R.id.account_balance_buy).setVisibleOrGoneByFlag(false)
            findViewById<ImageView>(R.id.account_balance_buy_icon).setVisibleOrGoneByFlag(false)
            findViewById<TextView>(R.id.account_balance_title).setVisibleOrGoneByFlag(false)
            findViewById<TextView>(R.id.account_balance_number).setVisibleOrGoneByFlag(false)
            findViewById<TextView>(R.id.account_balance_items).setVisibleOrGoneByFlag(false)
            findViewById<TextView>(R.id.account_balance_detail_text).setVisibleOrGoneByFlag(false)
            findViewById<View>(R.id.account_balance_detail_line).setVisibleOrGoneByFlag(false)
            findViewById<ImageView>(R.id.account_balance_coin_icon).setVisibleOrGoneByFlag(false)
            findViewById<TextView>(R.id.account_balance_error_text).setVisibleOrGoneByFlag(true)
            findViewById<ImageView>(R.id.account_balance_detail_arrow).setVisibleOrGoneByFlag(false)
            findViewById<TextView>(R.id.account_balance_error_text).text = getString(R.string.rs_text_accunt_balance_error)
        } else {
            findViewById<TextView>(R.id.account_balance_error_text).setVisibleOrGoneByFlag(false)
            findViewById<ImageView>(R.id.account_balance_coin_icon).setVisibleOrGoneByFlag(true)
            val accountRestInfo = accountModel.account
            // Infinite or charged accounts get the yellow theme with no buy icon. Others get blue,
            // and the buy icon appears only when buyUrl is non-empty. Example: isInfinite=false
            // with isCharged=true gives yellow; both false gives blue.
            if (accountRestInfo.isInfinite || accountRestInfo.isCharged) {
                findViewById<ImageView>(R.id.account_balance_title_icon).setImageDrawable(
                    getActivityDrawable(R.drawable.rs_icon_account_title_yellow)
                )
                findViewById<ImageView>(R.id.account_balance_bg).setImageDrawable(
                    getActivityDrawable(R.drawable.rs_bg_account_balance_yellow)
                )
                findViewById<TextView>(R.id.account_balance_number).setTextColor(
                    getColor(R.color.sys_color_font_grade_golden_golden_6_highest_light)
                )
                findViewById<TextView>(R.id.account_balance_buy).background =
                    getActivityDrawable(R.drawable.bg_account_balance_by_yellow)
                findViewById<ImageView>(R.id.account_balance_buy_icon).setVisibleOrGoneByFlag(false)
            } else {
                findViewById<ImageView>(R.id.account_balance_title_icon).setImageDrawable(
                    getActivityDrawable(R.drawable.rs_icon_account_title_blue)
                )
                findViewById<ImageView>(R.id.account_balance_bg).setImageDrawable(
                    getActivityDrawable(R.drawable.rs_bg_account_balance_blue)
                )
                findViewById<TextView>(R.id.account_balance_number).setTextColor(
                    getColor(R.color.sys_color_font_blue_blue_5_highest_light)
                )
                findViewById<TextView>(R.id.account_balance_buy).background =
                    getActivityDrawable(R.drawable.bg_account_balance_by_blue)
                findViewById<ImageView>(R.id.account_balance_buy_icon).setVisibleOrGoneByFlag(
                    !TextUtils.isEmpty(accountModel.buyUrl)
                )
            }
            // An infinite balance uses the default typeface at 18sp. Any other uses the bundled
            // bold font at 43sp, and keeps the current typeface if that font cannot be loaded.
            if (accountRestInfo.isInfinite) {
                findViewById<TextView>(R.id.account_balance_number).typeface = null
                findViewById<TextView>(R.id.account_balance_number).textSize = 18F
            } else {
                FontManager.loadAssetTypeface("rs_tg_type_bold.otf")?.let {
                    findViewById<TextView>(R.id.account_balance_number).typeface = it
                }
                findViewById<TextView>(R.id.account_balance_number).textSize = 43F
            }
            // The title shows only when cardTitle is non-empty, and the unit below follows the
            // same rule.
            findViewById<TextView>(R.id.account_balance_title).setVisibleOrGoneByFlag(
                !TextUtils.isEmpty(accountModel.cardTitle)
            )
            findViewById<TextView>(R.id.account_balance_title).text = accountModel.cardTitle
            Glide.with(this).load(accountModel.cardIconUrl)
                .into(findViewById<ImageView>(R.id.account_balance_coin_icon))
            findViewById<TextView>(R.id.account_balance_number).text = accountRestInfo.sumLeft
            findViewById<TextView>(R.id.account_balance_items).text = accountRestInfo.unit
            findViewById<TextView>(R.id.account_balance_items).setVisibleOrGoneByFlag(
                !TextUtils.isEmpty(accountRestInfo.unit)
            )
            // 查看详情
            if (!accountRestInfo.isCharged || TextUtils.isEmpty(accountModel.resourceCenterUrl)) {
                // The detail link needs both a charged account and a resourceCenterUrl. For
                // example, isCharged=true with an empty URL still hides the line, text and arrow.
                findViewById<View>(R.id.account_balance_detail_line).setVisibleOrGoneByFlag(false)
                findViewById<TextView>(R.id.account_balance_detail_text).setVisibleOrGoneByFlag(false)
                findViewById<ImageView>(R.id.account_balance_detail_arrow).setVisibleOrGoneByFlag(false)
            } else {
                findViewById<View>(R.id.account_balance_detail_line).setVisibleOrGoneByFlag(true)
                findViewById<TextView>(R.id.account_balance_detail_text).setVisibleOrGoneByFlag(true)
                findViewById<ImageView>(R.id.account_balance_detail_arrow).setVisibleOrGoneByFlag(true)
                findViewById<TextView>(R.id.account_balance_detail_text).text = accountModel.resourceCenterBtnName
                // Listeners are set again on each refresh and replace the earlier ones, so each
                // one captures the latest accountModel.
                findViewById<TextView>(R.id.account_balance_detail_text).setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        userCenterViewModel.onBalanceCardClick("detail")
                        RsLog.i("UserCenter open 购买详情 ${accountModel.resourceCenterUrl}")
                        WebViewActivity.startWebViewActivity(this@UserCenterActivity, accountModel.resourceCenterUrl, "", false)
                    }
                })
            }
            // The buy button shows only when buyUrl is non-empty; its text and listener are set
            // either way.
            findViewById<TextView>(R.id.account_balance_buy).setVisibleOrGoneByFlag(
                !TextUtils.isEmpty(accountModel.buyUrl)
            )
            findViewById<TextView>(R.id.account_balance_buy).text = accountModel.buyBtnName
            findViewById<TextView>(R.id.account_balance_buy).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    userCenterViewModel.onBalanceCardClick("buy")
                    RsLog.i("UserCenter open 去购买 ${accountModel.buyUrl}")
                    WebViewActivity.startWebViewActivity(this@UserCenterActivity, accountModel.buyUrl, "", false)
                }
            })
            // A tap on the whole card opens cardSkipUrl only when it is non-empty; otherwise the
            // tap is ignored. Each tap kind reports its own label to onBalanceCardClick: detail,
            // buy or card.
            findViewById<ConstraintLayout>(R.id.account_balance_layout).setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    if (!accountModel.cardSkipUrl.isNullOrEmpty()) {
                        RsLog.i("UserCenter open 卡片点击 ${accountModel.cardSkipUrl}")
                        userCenterViewModel.onBalanceCardClick("card")
                        WebViewActivity.startWebViewActivity(this@UserCenterActivity, accountModel.cardSkipUrl, "", false)
                    }
                }
            })
        }
    }

}
