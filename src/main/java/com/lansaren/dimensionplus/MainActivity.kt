/*
 * Hosts the app's main screen. On creation it adds the native MainFragment and a Flutter page
 * manager that opens "/main_page", runs a version check that leads into a picture pop-up check,
 * and links device view-model observers to toasts, a not-bound dialog and Wi-Fi scanning. Scanning
 * runs from onResume to onStop, and pauses in between while the connecting device is STARTED.
 * Launch and new intents both pass through handleActionIntent, which turns jump actions into
 * bottom dialogs or web pages. Activity and permission results are forwarded to the embedded
 * FlutterFragment, and the Flutter engine and dialogs are torn down only when finishing.
 */
package com.lansaren.dimensionplus

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.lifecycleScope
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.base.RSDeviceLogManager
import com.lansaren.android.execute.Executor
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.IServer
import com.lansaren.android.manage.project.ServerFactory
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.toDeviceType
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.network.adapter.CallbackAdapter
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.setVisibleOrInvisible
import com.lansaren.android.structure.getActivityModuleScope
import com.lansaren.android.structure.viewmodel.CommonViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog2
import com.lansaren.android.utils.CameraHelper
import com.lansaren.android.utils.ScreenUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.CircleImageView
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.dimensionplus.activity.WebViewActivity
import com.lansaren.dimensionplus.cookie.DomainCheckUtil
import com.lansaren.dimensionplus.event.LogoutEvent
import com.lansaren.dimensionplus.fragments.FlutterMainFragment
import com.lansaren.dimensionplus.fragments.FlutterPageConfig
import com.lansaren.dimensionplus.fragments.FlutterPageManagerFragment
import com.lansaren.dimensionplus.fragments.FlutterPageManagerVModel
import com.lansaren.dimensionplus.fragments.MainFragment
import com.lansaren.dimensionplus.init.ProjectUploadInit
import com.lansaren.dimensionplus.mine.AccountVModel
import com.lansaren.dimensionplus.mine.device.DeviceUpdateManager
import com.lansaren.dimensionplus.mine.service.FeedbackUtils
import com.lansaren.dimensionplus.model.AppVersionModel
import com.lansaren.dimensionplus.model.PictureMessageModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.ProjectSearchServer
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.share.WeiboShareUtils
import com.lansaren.dimensionplus.ui.PushDialog
import com.lansaren.dimensionplus.update.UpdateCore
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.vmodel.ActivityVModel
import com.lansaren.dimensionplus.vmodel.MainPageViewMode
import com.lansaren.lib.oaid.RSOAID
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import com.ellario.android.viewmodel.ProjectManageVModel
import com.ellario.android.viewmodel.ProjectPermissionVModel
import io.flutter.embedding.android.FlutterFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Response

/**
 * The activity_main layout supplies R.id.content, which holds MainFragment and is returned as the
 * status-bar target, and R.id.flutter_main, which holds the Flutter page manager.
 */
class MainActivity : BaseRsActivity() {

    /**
     * Built through moduleViewModelFactory, so it gets the activity's module scope and is bound to
     * this store and common view model; it starts and stops Wi-Fi scanning.
     */
    private val mainPageVModel: MainPageViewMode by ViewModelLazy(
        MainPageViewMode::class,
        { viewModelStore },
        { moduleViewModelFactory() }
    )

    /**
     * Uses the default factory, unlike the two module view models; onCreate gives it a
     * ProjectSearchServer factory before handleActionIntent can post project actions.
     */
    private val projectManageVModel: ProjectManageVModel by viewModels()

    /**
     * Holds the Flutter route state; onBackPressed reads its currentRoute to choose between
     * default back handling and the double-press exit.
     */
    private val flutterPageVModel: FlutterPageManagerVModel by ViewModelLazy(
        FlutterPageManagerVModel::class,
        { viewModelStore },
        { moduleViewModelFactory() }
    )
    
    /**
     * Its only use is in onDestroy, which removes all of its pending callbacks and messages.
     */
    private val handler = Handler()

    /**
     * Replaced each time checkPush receives a picture message, and dismissed and cleared in
     * onDestroy.
     */
    private var pushDialog: PushDialog? = null

    /**
     * Lazy, so it is built on the first checkAppVersion that reaches it or, failing that, by
     * onDestroy's onDestroy call.
     */
    private val updateCore:UpdateCore by lazy {
        UpdateCore(this)
    }
    override fun getStatusBarTargetId(): Int? {
        return R.id.content
    }

    /**
     * Holds the current jump dialog; handleActionIntent dismisses the previous one before building
     * a new one.
     */
    var bottomLightDialog: RsUiCommonBottomLightDialog2? = null

    override fun isStatusBarLayout(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Milliseconds of the last back press that showed the exit toast; starting at 0 makes the
     * first press always show it.
     */
    private var lastBackPressTime: Long = 0
    /**
     * Set from the TARGET_PROJECT_ID extra in onNewIntent, or empty when the extra is missing.
     */
    var targetProjectId: String = ""

    /**
     * Built against getActiveHost(), whereas checkAppVersion builds its own client against
     * activeGatewayHost.
     */
    private val apiService: ApiService by lazyInstance {
        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveHost()).create(ApiService::class.java)
    }

    // Builds view models that take the activity's module scope and are bound to its store and common view model.
    private fun moduleViewModelFactory(): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        // The model class needs a public constructor taking a ModuleScope and public bindStore and
        // bindCommonViewModel methods; both binds run before the model is returned.
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            try {
                val model = modelClass.getConstructor(ModuleScope::class.java)
                    .newInstance(this@MainActivity.getActivityModuleScope())
                modelClass.getMethod("bindStore", ViewModelStore::class.java).invoke(model, viewModelStore)
                modelClass.getMethod("bindCommonViewModel", CommonViewModel::class.java)
                    .invoke(model, commonViewModel)
                return model
            } catch (e: InstantiationException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            } catch (e: IllegalAccessException) {
                throw RuntimeException("Cannot create an instance of $modelClass", e)
            }
        }
    }

    /**
     * Asks the gateway host for the version of "dimensionplus", then decides between the update
     * core and the plain upgrade dialog; every outcome ends by reaching checkPush.
     */
    private fun checkAppVersion() {

        RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.activeGatewayHost).apply {
            create(ApiService::class.java).getAppVersion("dimensionplus").enqueue(object : CallbackAdapter<BaseResultModel<AppVersionModel>>() {
                override fun onResponse(model: BaseResultModel<AppVersionModel>?, response: Response<BaseResultModel<AppVersionModel>>?, e: Throwable?) {
                    // A failed request also lands in the else branch, since a null model is
                    // treated like a nonzero code and the error is ignored.
                    if (model != null && model.code == 0 && !isFinishing && !isDestroyed) {
                        val fileUrl = model.data.file_url
                        val fileMd5 = model.data.file_md5
                        // Both the file URL and the MD5 are required for the update core; if
                        // either is empty the plain upgrade dialog is shown instead.
                        if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(fileMd5)) {
                            // When resumed, checkPush is handed to the update core as a callback;
                            // otherwise the dialog goes up and checkPush runs at once.
                            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                                lifecycleScope.launch(Dispatchers.Main) {
                                    updateCore.checkAppVersion(this@MainActivity.supportFragmentManager,model.data,{
                                        checkPush()
                                    })
                                }
                            } else {
                                UpdateDialogHelper.showUpgradeDialog(this@MainActivity, model.data)
                                checkPush()
                            }
                        } else {
                            UpdateDialogHelper.showUpgradeDialog(this@MainActivity, model.data)
                            checkPush()
                        }
                    } else {
                        checkPush()
                    }
                }
            })
        }
    }

    /**
     * Fetches the pop-up picture message and, when one arrives, shows a PushDialog whose buttons
     * depend on the number of skip URLs; a null message shows nothing.
     */
    private fun checkPush() {
        DataRepository.request(apiService.popUpPictureMessage()) { bResultModel ->
            val pushPicturePopDialogModel: PictureMessageModel? = bResultModel.data
            pushPicturePopDialogModel?.let {
                pushDialog = PushDialog(this)
                // Tablets use secondaryUrl and other devices use primaryUrl; a blank result logs
                // the banner and returns from the request callback without showing anything.
                var imageUrl = it.picture_adaptation?.primaryUrl

                if (ScreenUtils.isPad()) {
                    imageUrl = it.picture_adaptation?.secondaryUrl
                }

                if (imageUrl.isNullOrBlank()) {
                    RsLog.logFormatted("banner 弹窗广告没有下发对应设备的图片 url，banner=${it}")
                    return@request
                }
                // Only one or two skip URLs produce a dialog; zero, three or more match no branch
                // and nothing is shown. The middle report argument equals the branch's URL count.
                when (pushPicturePopDialogModel.skipUrls.size) {
                    1 -> {
                        // With one URL the image gets no handlers and the last two callbacks are
                        // cancel and confirm; confirm opens the first URL, full screen when its
                        // showNav is false.
                        pushDialog?.setContent(imageUrl, null, null, {
                            //取消
                            DigHelper.instance.reportEditGuideDialogClick(it.project_id, 1, 3)
                            pushDialog?.dismiss2()
                        }, {
                            //确定
                            DigHelper.instance.reportEditGuideDialogClick(it.project_id, 1, 4)
                            WebViewActivity.startWebViewActivity(
                                this,
                                it.skipUrls.first().url,
                                isFullScreen = !it.skipUrls.first().showNav
                            )
                        })
                        // Exposure is reported right after showing, once per displayed dialog.
                        pushDialog?.showDialog(true)
                        DigHelper.instance.reportEditGuideDialogExpose(it.project_id, 1)
                    }
                    2 -> {
                        // With two URLs the first two callbacks open skipUrls[0] and skipUrls[1],
                        // each full screen unless that entry's showNav is true, and the third one
                        // cancels.
                        pushDialog?.setContent(imageUrl, {
                            DigHelper.instance.reportEditGuideDialogClick(it.project_id, 2, 1)
                            WebViewActivity.startWebViewActivity(
                                this,
                                it.skipUrls.first().url,
                                isFullScreen = !it.skipUrls.first().showNav
                            )
                        }, {
                            DigHelper.instance.reportEditGuideDialogClick(it.project_id, 2, 2)
                            WebViewActivity.startWebViewActivity(
                                this,
                                it.skipUrls[1].url,
                                isFullScreen = !it.skipUrls[1].showNav
                            )
                        }, {
                            //取消
                            DigHelper.instance.reportEditGuideDialogClick(it.project_id, 2, 3)
                            pushDialog?.dismiss2()
                        })
                        pushDialog?.showDialog(true)
                        DigHelper.instance.reportEditGuideDialogExpose(it.project_id, 2)
                    }
                }

            }
        }
    }

    /**
     * Defers the badge refresh to Executor.postToMain, since updateRedPoint touches views.
     */
    fun updateRedPointAsync() {
        Executor.instance.postToMain {
            updateRedPoint(this)
        }
    }

    /**
     * A null activity or a missing ivRedPoint view leaves nothing to update; the dot is visible
     * exactly when DeviceUpdateManager reports pending upgrades.
     */
    private fun updateRedPoint(activity: Activity?) {
        val ivRedPoint = activity?.findViewById<CircleImageView>(R.id.ivRedPoint)
        ivRedPoint?.let {
            it.setVisibleOrInvisible(DeviceUpdateManager.hasPendingUpgrades())
        }
    }

    private fun initFlutterPage() {
        supportFragmentManager.beginTransaction().apply {
            // The tag check keeps a recreated activity from adding a second manager on top of the
            // restored one; the commit is only scheduled, and the page request goes through the
            // view model.
            if (supportFragmentManager.findFragmentByTag("FlutterPageManagerFragment") == null) {
                add(R.id.flutter_main, FlutterPageManagerFragment(), "FlutterPageManagerFragment")
            }
            commit()
        }
        // "/main_page" is also the child tag flutterFragment() looks up and the route
        // onBackPressed treats as home.
        flutterPageVModel.postOpenPage(FlutterPageConfig("/main_page", FlutterMainFragment::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // If the base onCreate throws, the exception is logged and the process kills itself, and
        // nothing below runs.
        try {
            super.onCreate(savedInstanceState)
        } catch (e: Exception) {
            e.printStackTrace()
            RsLog.logFormatted("MainActivity create Exception $e")
            Process.killProcess(Process.myPid())
            return
        }
        // From API 23, content is laid out under the status bar and the bar is switched to its
        // light style with dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        RSOAID.loadOaid()
        // The project view model gets its server factory before any create or modify can be posted
        // from handleActionIntent.
        projectManageVModel.setService(object : ServerFactory() {
            override fun createServer(): IServer {
                return ProjectSearchServer()
            }
        })
        supportFragmentManager.beginTransaction().apply {
            // Same tag check as initFlutterPage, so MainFragment is not added twice after
            // recreation.
            if (supportFragmentManager.findFragmentByTag("main_fragment") == null) {
                add(R.id.content, MainFragment(), "main_fragment")
            }
            commit()
            // Camera and upload setup run after the commit is scheduled; the upload init flag is
            // true for every server region other than "ali".
            CameraHelper.initCamera(RsBase.instance.application)
            ProjectUploadInit.instance.init(this@MainActivity, NetWorkAddressConfig.getServerRegion() != "ali")
        }
        FeedbackUtils.init()
        checkAppVersion()
        // When notifications are off, asks for POST_NOTIFICATIONS with request code 10076; the
        // result reaches onRequestPermissionsResult, which also forwards it to the Flutter
        // fragment.
        val isEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!isEnabled) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10076)
        }
        AccountVModel.instance.refreshUserConfigAction.observe(this, {
            // Comparing with true accepts a nullable Boolean, so both null and false skip the
            // permission check.
            if (true == it) {
                //更新项目的权限
                ProjectPermissionVModel.instance.checkPermissions()
            }
        })

        //设备
        DeviceVModel.instance.inUsedDevice.observe(this, { result ->
            if (result == null) return@observe
            // Success shows the connection toast for every device type except PHONE.
            if (result.state == State.SUCCESS) {
                if (result.deviceType != DeviceType.PHONE) {
                    ToastUtil.showDialogToast(getString(R.string.rs_text_device_connect))
                }
            } else if (result.state == State.FAILED) {
                val resultWiFiModel: ScanResultModel? = result.deviceInfo?.scanResultModel
                val connectingWiFiModel = DeviceVModel.instance.connectingDevice.value?.deviceInfo?.scanResultModel
                // Failures only matter for a device other than the one now connecting; != compares
                // the scan result models with equals, so two nulls count as equal and are ignored.
                if (resultWiFiModel != connectingWiFiModel) {
                    // An explicit false bind status ends silently, while a null status goes on to
                    // the code checks: PAN with code -10000 and any device with code 400032 are
                    // silenced, and everything else shows the disconnect toast.
                    if (result.deviceInfo?.deviceBindStatus == false) {
                        return@observe
                    } else {
                        if (result.deviceType == DeviceType.PAN && result.rsException?.code == -10000) {
                            return@observe
                        }
                        if (result.rsException?.code == 400032) {
                            return@observe
                        }
                        ToastUtil.showLayoutToast(R.layout.layout_dialog_toast_disconnect)
                    }
                }
            }
        })
        DeviceVModel.instance.connectingDevice.observe(this, {
            // Any state other than STARTED, null included, restarts scanning, so scanning pauses
            // only while a connection is starting.
            if (it?.state == State.STARTED) {
                RsLog.logDevice("----- stopScan")
                mainPageVModel.stopScan()
            } else {
                RsLog.logDevice("----- startScan")
                mainPageVModel.startScan(this@MainActivity)
            }
        })
        
        // Built once per onCreate and reused for every notBindDevice emission.
        var notBindDialog: CommonConfirmDialog? = null
        notBindDialog = CommonConfirmDialog(this@MainActivity)
            .setTitle(getString(R.string.rs_text_device_not_bind_dialog_title))
            .setContent(getString(R.string.rs_text_device_not_bind_dialog_desc))
            .setOk(getString(R.string.base_sure))
            .setCancelable(true)
        DeviceVModel.instance.notBindDevice.observe(this, { result ->
            if (result==null) return@observe
            // Null values and emissions while the dialog is already showing are skipped; otherwise
            // the show is reported, with an empty device id when any link is null, and the
            // not-bound value is cleared.
            if (notBindDialog?.isShowing2()==true) return@observe
            DigHelper.instance.reportDeviceUnavailableDialogShow(result?.deviceInfo?.scanResultModel?.deviceId ?:"")
            notBindDialog?.show2()
            DeviceVModel.instance.clearNotBindDevice()
        })
        

        ActivityVModel.onMainEntered()

        // The launch intent goes through the same handling as onNewIntent, so a cold start from a
        // jump also shows its dialog.
        handleActionIntent(intent)

        initFlutterPage()
        RSDeviceLogManager.init()
    }

    override fun onDestroy() {
        // Cleanup runs only when finishing, so a recreation for a configuration change keeps the
        // Flutter engine and update core alive.
        if (isFinishing) {
            handler.removeCallbacksAndMessages(null)
            RsAppFlutterEngine.destroyEngine()
            updateCore.onDestroy()
            pushDialog?.dismiss2()
            pushDialog = null
            bottomLightDialog?.dismiss3()
            bottomLightDialog = null
            
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(logoutEvent: LogoutEvent) {
        // Any logout event, delivered on the main thread, closes this screen.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Mirrors the connectingDevice observer: resuming starts scanning unless a connection is
        // in the STARTED state.
        val connectingDevice = DeviceVModel.instance.connectingDevice.value
        if (connectingDevice?.state != State.STARTED) {
            mainPageVModel.startScan(this)
        }
        DigHelper.instance.reportMainPageEnter()
    }

    override fun onStop() {
        super.onStop()
        // Paired with onResume, so scanning is stopped whenever the activity stops.
        mainPageVModel.stopScan()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // targetProjectId is overwritten on every new intent, with "" when the extra is absent,
        // before the action is handled.
        targetProjectId = intent?.getStringExtra("TARGET_PROJECT_ID") ?: ""
        handleActionIntent(intent)
    }

    private fun handleActionIntent(intent: Intent?) {
        // With a null intent every extra falls back to null, or to -1 for device_type and 0 for
        // is_shoot_16k; an unknown or null action_type does nothing.
        val appId = intent?.getStringExtra("app_id")
        val callbackUrl = intent?.getStringExtra("callback_url")
        val deviceType = intent?.getIntExtra("device_type", -1) ?: -1
        val is16K = intent?.getIntExtra("is_shoot_16k", 0) ?: 0
        val projectName = intent?.getStringExtra("name")
        val offlineId = intent?.getStringExtra("offline_id")
        val projectId = intent?.getStringExtra("project_id")
        val actionType = intent?.getStringExtra("action_type")
        val vrUrl = intent?.getStringExtra("action_url")
        val originUri = intent?.getStringExtra("origin_uri")
        when (actionType) {
            "wake_up" -> {
            }
            "project_create" -> {
                // Any previous jump dialog is dismissed before the new one takes its place.
                bottomLightDialog?.dismiss3()
                bottomLightDialog = RsUiCommonBottomLightDialog2(this)
                val title = getString(R.string.rs_text_third_jump_create_title)
                val cancel = getString(R.string.rs_text_point_select_cancel)
                val ok = getString(R.string.rs_text_third_jump_create_go)
                bottomLightDialog?.apply {
                    withTitle(title)
                    withDesc(String.format(getString(R.string.rs_text_third_jump_create_content), projectName))
                    // Cancel finishes the main activity as well as closing the dialog.
                    withCancelButton(cancel) {
                        DigHelper.instance.reportThirdPartyJumpClick(title,cancel,originUri)
                        dismiss3()
                        finish()
                    }
                    withConfirmButton(getString(R.string.rs_text_third_jump_create_go)) {
                        DigHelper.instance.reportThirdPartyJumpClick(title,ok,originUri)
                        // Creation needs a non-empty name, a device_type other than -1, a
                        // non-empty offline_id and a non-null project_id; for example name "A"
                        // with device_type 2 and offline_id "x" but no project_id shows the
                        // capture-fail toast.
                        if (!projectName.isNullOrEmpty() && deviceType != -1) {
                            if (!offlineId.isNullOrEmpty() && projectId != null) {
                                projectManageVModel.postLocalCreateModel(
                                    projectName,
                                    deviceType.toDeviceType(),
                                    offlineId,
                                    projectId
                                )
                            } else {
                                ToastUtil.showDialogToast(getString(R.string.rs_text_third_jump_capture_fail_title))
                            }
                        } else {
                            ToastUtil.showDialogToast(getString(R.string.rs_text_third_jump_capture_fail_title))
                        }
                        dismiss3()
                    }
                    withGravity(Gravity.CENTER)
                    show3()
                    DigHelper.instance.reportThirdPartyJumpCheck(title,originUri)
                }
            }
            "project_modify" -> {
                val title = getString(R.string.rs_text_third_jump_modify_title)
                val cancel = getString(R.string.rs_text_third_jump_network_error_out)
                val ok = getString(R.string.rs_text_third_jump_modify_go)
                // project_id is mapped through ProjectDataManager first, and a missing id looks up
                // an empty string; the lookup happens when the dialog is built, not when confirm
                // is tapped.
                val backUrl = projectId?.let { ProjectDataManager.getMappedProjectId(it) } ?: ""
                val project = ProjectDataManager.getProjectModel(backUrl)
                bottomLightDialog?.dismiss3()
                bottomLightDialog = RsUiCommonBottomLightDialog2(this)
                bottomLightDialog?.apply {
                    withTitle(title)
                    withDesc(String.format(getString(R.string.rs_text_third_jump_modify_content), projectName))
                    withCancelButton(cancel) {
                        DigHelper.instance.reportThirdPartyJumpClick(title,cancel,originUri)
                        dismiss3()
                        finish()
                    }
                    withConfirmButton(ok) {
                        DigHelper.instance.reportThirdPartyJumpClick(title,ok,originUri)
                        // A null project shows the no-exist toast instead of posting a modify; the
                        // dialog is dismissed in both cases.
                        if (project == null) {
                            ToastUtil.showDialogToast(getString(R.string.rs_text_third_jump_modify_no_exist))
                        } else {
                            projectManageVModel.postProjectModify(project)
                        }
                        dismiss3()
                    }
                    withGravity(Gravity.CENTER)
                    show3()

                    DigHelper.instance.reportThirdPartyJumpCheck(title,originUri)
                }
            }
            "open_vr" -> {
                // Only the vr_url extra is read here, not action_url, and the page opens only when
                // DomainCheckUtil allows that URL; otherwise nothing happens.
                if (DomainCheckUtil.isAllowedUrl(intent?.getStringExtra("vr_url")))
                    WebViewActivity.startWebViewActivity(this, intent?.getStringExtra("vr_url"),true)
            }
            "custom_editor" -> {
                // The third argument is false only when the user's vr_template equals "prirevio";
                // with no user model the comparison is false and true is passed.
                var vrTemplateWeb = UserCenter.getInstance().userModel?.vr_template == "prirevio"
                WebViewActivity.startWebViewActivity(this, vrUrl, !vrTemplateWeb)
                DigHelper.instance.reportThirdPartyJumpCheck("跳webview",originUri)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the Weibo API when one exists and to the embedded FlutterFragment when it
        // can be found.
        WeiboShareUtils.weiboApi?.authorizeCallback(this, requestCode, resultCode, data)
        flutterFragment()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        flutterFragment()?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // The FlutterFragment that the main page (an RsFlutterFragment) hosts: as its host, this activity hands it the
    // results, which it hands to the plugins' listeners.
    private fun flutterFragment() = supportFragmentManager.findFragmentByTag("FlutterPageManagerFragment")
        ?.childFragmentManager?.findFragmentByTag("/main_page")
        ?.childFragmentManager?.findFragmentByTag("flutterFragment") as? FlutterFragment

    public override fun onBackPressed() {
        // Off the home route the default back handling runs; on "/main_page" two presses within
        // 2000 ms exit. Example: a press at 10000 shows the toast, a press at 11500 (gap 1500)
        // finishes, but one at 12500 (gap 2500) shows the toast again.
        if (flutterPageVModel.currentRoute != "/main_page") {
            super.onBackPressed()
        } else {
            val now = System.currentTimeMillis()
            if (now - lastBackPressTime > 2000) {
                val toast = resources.getString(R.string.make_sure_exit)
                ToastUtil.showDialogToast(toast)
                lastBackPressTime = now
            } else {
                finish()
            }
        }
    }

}
