/*
 * Runs the screen that guides the user from identity and guide prompts through permission requests
 * to connecting a device. The mode comes from the START_MODE extra and is kept in the view model.
 * onCreate picks the first fragment from that mode, the user's identity and a server check. The
 * fragments report back through view-model LiveData that this activity observes. A chosen device
 * type leads to a permission dialog, and its success path either connects the phone directly or
 * opens the device search pane, which can play looping asset videos.
 */
package com.lansaren.dimensionplus.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.lansaren.android.base.RsBase
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.mainThread
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PermissionModel
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.OSUtils
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.widget.PermissionDialog
import com.lansaren.dimensionplus.BaseRsActivity
import com.lansaren.dimensionplus.MainActivity
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.fragments.BriefGuidePhoneFragment
import com.lansaren.dimensionplus.fragments.DeviceConnectSearchFragment
import com.lansaren.dimensionplus.fragments.PermissionLoadingFragment
import com.lansaren.dimensionplus.mine.identity.IdentityChooseFragment
import com.lansaren.dimensionplus.model.IdentityModel
import com.lansaren.dimensionplus.net.ApiService
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.net.NetWorkAddressConfig
import com.lansaren.dimensionplus.net.RetrofitManager
import com.lansaren.dimensionplus.user.UserCenter
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.ellario.android.viewmodel.ShootGuideVModel
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.calroto.android.permission.RsPermission
import kotlinx.android.synthetic.main.layout_activity_device_guide.*

class DeviceGuideActivity : BaseRsActivity() {

    // Shared with the hosted fragments, which post identity, device type, guide-finished and
    // connect events that onCreate observes.
    private val viewModel: DeviceGuideVModel by viewModels()

    // Tracks whether playVideo has started a video, so onDestroy knows to stop it; stopVideo
    // clears it.
    private var isVideoPlaying = false
    // Holds the last URL passed to playVideo.
    private var videoUrl = ""

    // Each value is the string carried in the START_MODE extra; onCreate, onCloseClicked and
    // onBackPressed compare against these strings, not the enum.
    enum class StartMode(val value: String) {
        ADD_DEVICE("0"),
        CHOOSE_SPECIFIC_TYPE("1"),
        CHOOSE_WITH_DEFAULT("2")
    }

    enum class VideoStatus {
        WIFI_OPEN, BLUETOOTH_OPEN, DEVICE_OPEN, GPS_OPEN
    }

    enum class GimbalConnectStatus {
        WELCOME,
        WAIT_GPS,
        WAIT_WIFI,
        WAIT_WIFI_DEVICE,
        WAIT_BLUETOOTH,
        WAIT_PAN,
        BLUETOOTH_SCAN_BEGIN,
        SCANS_SUCCESS,
        SCAN_FAIL,
        DEVICE_SELECTED,
        WAIT_GALOIS,
    }

    // Built on first access, so the host from NetWorkAddressConfig.getActiveHost() is read at that
    // moment and then kept for this activity.
    private val apiServiceNew: ApiService by lazyInstance {
        RetrofitManager.createDefaultRetrofit(
            NetWorkAddressConfig.getActiveHost()
        ).create(
            ApiService::class.java
        )
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The raw extra may be null, for example if the activity is launched without one of the
        // companion helpers; then neither mode branch below matches and no fragment is added.
        viewModel.deviceCode = intent?.getStringExtra("START_MODE")
        ivClose.setOnClickListener { onCloseClicked(it) }
        RsLog.logDefault("DeviceGuideActivity ${JsonUtil.toJson(UserCenter.getInstance().userModel)}")
        RsLog.logDefault("DeviceGuideActivity StartMode = ${viewModel.deviceCode}")
        RsLog.logDefault("DeviceGuideActivity isFirstShowBanner = ${ShootGuideVModel.isFirstShowBanner()}")
        // If there is no user model, nothing is shown in the guide area, and only the close button
        // and observers are set up.
        UserCenter.getInstance().userModel?.let {
            // Default mode decides between identity choice, the phone guide and permission
            // loading; the other two modes go straight to permission loading.
            if (viewModel.deviceCode == StartMode.CHOOSE_WITH_DEFAULT.value) {
                // An identity of "LITE" or an empty identity means the user must pick one first;
                // the rest of the flow then continues from onIdentityChanged once a choice is
                // posted.
                if (it.identity == "LITE" || it.identity == "") {
                    showIdentityChoose()
                } else if (ShootGuideVModel.isFirstShowBanner()) {
                    runLoggedSafely {
                        DataRepository.request(
                            apiServiceNew.shouldShowPhoneGuide(
                                UserCenter.getInstance().getUserId(), it.teamType.toInt()
                            )
                        ) { response ->
                            val data = response.data
                            // Both a null error and a non-null payload are needed; any other
                            // result falls back to permission loading, so a failed check never
                            // blocks the flow.
                            if (response.error == null && data != null) {
                                RsLog.logDefault("shouldShowPhoneGuide = ${JsonUtil.toJson(data)}")
                                // Only 1 and 0 are handled; any other isTrigger value adds no
                                // fragment and leaves the guide area empty.
                                when (data.isTrigger) {
                                    // The first-banner flag is left set here; it is cleared later
                                    // in onBannerDismissed when the guide reports it has finished.
                                    1 -> {
                                        // The callback's thread is not assumed, so fragment work
                                        // is posted through mainThread.
                                        mainThread {
                                            showBriefGuide()
                                        }
                                    }
                                    // The server said no guide, so the flag is cleared now so
                                    // later launches skip this request.
                                    0 -> {
                                        mainThread {
                                            ShootGuideVModel.setFirstShowBannerFlag(false)
                                            showPermissionLoading()
                                        }
                                    }
                                }
                            } else {
                                RsLog.logDefault("shouldShowPhoneGuide 错误e:${response.error}\t${response.message}")
                                mainThread {
                                    showPermissionLoading()
                                }
                            }
                        }
                    }
                } else {
                    // Flag already cleared, so there is no network call.
                    showPermissionLoading()
                }
            } else if (viewModel.deviceCode == StartMode.CHOOSE_SPECIFIC_TYPE.value
                || viewModel.deviceCode == StartMode.ADD_DEVICE.value
            ) {
                showPermissionLoading()
            }
        }
        // Posted by IdentityChooseFragment's flow; a null value is ignored in onIdentityChanged.
        viewModel.choseIdentity.observe(this) { onIdentityChanged(it) }
        viewModel.choseDeviceType.observe(this) { onDeviceTypeChanged(it) }
        // onBackPressed does nothing in default mode, so this event has no effect there.
        viewModel.changeDeviceAction.observe(this) { if (it) onBackPressed() }
        // Only a true value moves on, from the brief guide to permission loading.
        viewModel.finishPhoneGuideAction.observe(this) { onBannerDismissed(it) }
        // A true value opens MainActivity and finishes this screen.
        viewModel.connectStatus.observe(this) { onMainRequested(it) }
    }

    // Stops playback only if playVideo was called and stopVideo was not, to release the player
    // with the activity.
    override fun onDestroy() {
        super.onDestroy()
        if (isVideoPlaying) {
            stopVideo()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_activity_device_guide
    }

    // Also bound to ivClose in onCreate.
    fun onCloseClicked(v: View) {
        // In default mode back is blocked, so closing must open MainActivity itself before
        // finishing; other modes just return to the caller.
        if (viewModel.deviceCode == StartMode.CHOOSE_WITH_DEFAULT.value) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }


    // Added on top of pagerGuideContent rather than replacing it; the tag is how onIdentityChanged
    // finds it to remove it.
    private fun showIdentityChoose() {
        // Hidden with isInvisible so the layout keeps its space, and so the user cannot close the
        // screen before choosing.
        ivClose.isInvisible = true
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.pagerGuideContent,
                IdentityChooseFragment(),
                "IdentityChooseFragment"
            )
            .commitAllowingStateLoss()
    }

    // Mirrors the default-mode branch of onCreate, but runs after the user has picked an identity
    // and uses that identity's teamType.
    private fun onIdentityChanged(identity: IdentityModel?) {
        identity?.let {
            ivClose.isVisible = true
            // The tag must match the one used in showIdentityChoose; if the fragment is already
            // gone, nothing is removed.
            supportFragmentManager.findFragmentByTag("IdentityChooseFragment")?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
            // Same rule as in onCreate: a set flag asks the server, a cleared flag goes straight
            // to permission loading.
            if (ShootGuideVModel.isFirstShowBanner()) {
                runLoggedSafely {
                    DataRepository.request(
                        apiServiceNew.shouldShowPhoneGuide(
                            UserCenter.getInstance().getUserId(), it.teamType
                        )
                    ) { response ->
                        val data = response.data
                        if (response.error == null && data != null) {
                            // As in onCreate, values other than 1 and 0 leave no fragment added.
                            when (data.isTrigger) {
                                1 -> {
                                    mainThread {
                                        showBriefGuide()
                                    }
                                }
                                0 -> {
                                    mainThread {
                                        ShootGuideVModel.setFirstShowBannerFlag(false)
                                        showPermissionLoading()
                                    }
                                }
                            }
                        } else {
                            RsLog.logDefault("shouldShowPhoneGuide 错误e:${response.error}\t${response.message}")
                            mainThread {
                                showPermissionLoading()
                            }
                        }
                    }
                }
            } else {
                showPermissionLoading()
            }
        }
    }

    // Called from several paths; each call adds a new instance on top of what is already in
    // pagerGuideContent.
    private fun showPermissionLoading() {
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.pagerGuideContent,
                PermissionLoadingFragment(),
                "PermissionLoadingFragment"
            )
            .commitAllowingStateLoss()
    }

    // Gathers the runtime permissions the chosen device type needs, shows them in a
    // PermissionDialog, and runs success only from the dialog's gain callback; the phone needs
    // none and runs success at once.
    private fun onDeviceTypeChanged(type: DeviceType?) {
        // Restores the close button hidden by the identity and guide screens.
        ivClose.isVisible = true
        // Records the chosen type in DeviceVModel before branching, so the search fragment and the
        // connect call see the same selection.
        val success: () -> Unit = {
            DeviceVModel.instance.setSelectDeviceType(type)
            when (type) {
                null -> throw IllegalArgumentException("没有选择设备")
                DeviceType.PHONE -> {
                    // The phone is connected as if it were a scan result: its name is the phone
                    // string and its bssId is the device name from OSUtils.
                    val scanResult = ScanResultModel.ofName(getString(R.string.phone)).apply {
                        bssId = OSUtils.getDeviceName()
                    }
                    DeviceVModel.instance.connect(
                        type,
                        scanResult
                    )
                    // Marks the connection done through the view model; no search pane is shown
                    // for the phone.
                    viewModel.setConnectStatus(true)
                }
                else -> {
                    // Every non-phone type that gets past its dialog moves on to the search pane.
                    showDeviceConnectSearch()
                }
            }
        }
        when (type) {
            DeviceType.PHONE -> success()
            // The gimbal needs location; on API 31 and above (above R) it also needs Bluetooth
            // scan and connect, which became runtime permissions there.
            DeviceType.PAN -> {
                // Each PermissionModel's last argument is whether the permission is already
                // granted when the list is built, so the dialog can mark it.
                val permissionList = arrayListOf<PermissionModel>()

                getString(R.string.rs_text_permission_open_title_location).let {
                    permissionList.add(
                        PermissionModel(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            R.drawable.icon_permission_location,

                            it,
                            getString(R.string.rs_text_permission_use_title_location),
                            getString(R.string.rs_text_permission_use_desc_location),
                            getString(R.string.rs_text_permission_deny_nearby_connect_pan),
                            RsPermission.getRuntime(this)
                                .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

                        )
                    )
                }

                // For example, on API 30 this block is skipped and the dialog lists location only;
                // on API 31 it lists three permissions.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                    getString(R.string.rs_text_permission_open_title_bluescan).let {
                        permissionList.add(
                            PermissionModel(
                                Manifest.permission.BLUETOOTH_SCAN,
                                R.drawable.icon_permission_find,

                                it,
                                getString(R.string.rs_text_permission_use_title_bluescan),
                                getString(R.string.rs_text_permission_use_desc_bluescan),
                                getString(R.string.rs_text_permission_deny_bluescan_connect),
                                RsPermission.getRuntime(this)
                                    .hasPermissions(Manifest.permission.BLUETOOTH_SCAN)
                            )
                        )
                    }

                    getString(R.string.rs_text_permission_open_title_blueconnect).let {
                        permissionList.add(
                            PermissionModel(
                                Manifest.permission.BLUETOOTH_CONNECT,
                                R.drawable.icon_permission_bluetooth,

                                it,
                                getString(R.string.rs_text_permission_use_title_blueconnect),
                                getString(R.string.rs_text_permission_use_desc_blueconnect),
                                getString(R.string.rs_text_permission_deny_blueconnect_connect),
                                RsPermission.getRuntime(this)
                                    .hasPermissions(Manifest.permission.BLUETOOTH_CONNECT)
                            )
                        )
                    }
                }

                // An empty denied callback means a refusal starts nothing here; success runs only
                // when the dialog reports the permissions as granted.
                PermissionDialog(this)
                    .setTitle(getString(R.string.rs_text_device_connetc_title))
                    .setDesc(getString(R.string.rs_text_device_connect_permission_tip))
                    .addPermissions(permissionList)
                    .setGainCallback {
                        success()
                    }
                    .setDeniedCallback { }
                    .show2()
            }
            // This type needs location and Wi-Fi state change, plus nearby Wi-Fi devices on API 33
            // and above, and both Bluetooth permissions on API 31 and above.
            DeviceType.POINCARE -> {
                val permissionList = arrayListOf<PermissionModel>()

                getString(R.string.rs_text_permission_open_title_location).let {
                    permissionList.add(
                        PermissionModel(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            R.drawable.icon_permission_location,

                            it,
                            getString(R.string.rs_text_permission_use_title_location),
                            getString(R.string.rs_text_permission_use_desc_location),
                            getString(R.string.rs_text_permission_deny_location_connect),
                            RsPermission.getRuntime(this)
                                .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

                        )
                    )
                }

                // Uses the nearby title and texts even though the permission is CHANGE_WIFI_STATE.
                getString(R.string.rs_text_permission_open_title_nearby).let {
                    permissionList.add(
                        PermissionModel(
                            Manifest.permission.CHANGE_WIFI_STATE,
                            R.drawable.icon_permission_find,

                            it,
                            getString(R.string.rs_text_permission_use_title_nearby),
                            getString(R.string.rs_text_permission_use_desc_nearby),
                            getString(R.string.rs_text_permission_deny_nearby_connect_camera),
                            RsPermission.getRuntime(this)
                                .hasPermissions(Manifest.permission.CHANGE_WIFI_STATE)
                        )
                    )
                }

                // Above S_V2 means API 33 or later, where NEARBY_WIFI_DEVICES exists; on API 31 or
                // 32 this type lists four permissions, on 33 it lists five.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    getString(R.string.rs_text_permission_open_title_nearby).let {
                        permissionList.add(
                            PermissionModel(
                                Manifest.permission.NEARBY_WIFI_DEVICES,
                                R.drawable.icon_permission_find,

                                it,
                                getString(R.string.rs_text_permission_use_title_nearby),
                                getString(R.string.rs_text_permission_use_desc_nearby),
                                getString(R.string.rs_text_permission_deny_nearby_connect_camera),
                                RsPermission.getRuntime(this)
                                    .hasPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)
                            )
                        )
                    }
                }

                // The Bluetooth entries use texts specific to this type rather than the gimbal's.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {

                    getString(R.string.rs_text_permission_open_title_bluescan).let {
                        permissionList.add(
                            PermissionModel(
                                Manifest.permission.BLUETOOTH_SCAN,
                                R.drawable.icon_permission_find,

                                it,
                                getString(R.string.rs_text_permission_use_title_bluescan),
                                getString(R.string.rs_text_permission_use_desc_bluescan_poincare),
                                getString(R.string.rs_text_permission_deny_bluescan_connect_poincare),

                                RsPermission.getRuntime(this)
                                    .hasPermissions(Manifest.permission.BLUETOOTH_SCAN)
                            )
                        )
                    }
                    getString(R.string.rs_text_permission_open_title_blueconnect).let {
                        permissionList.add(
                            PermissionModel(
                                Manifest.permission.BLUETOOTH_CONNECT,
                                R.drawable.icon_permission_bluetooth,

                                it,
                                getString(R.string.rs_text_permission_use_title_blueconnect),
                                getString(R.string.rs_text_permission_use_desc_blueconnect_poincare),
                                getString(R.string.rs_text_permission_deny_blueconnect_connect_poincare),
                                RsPermission.getRuntime(this)
                                    .hasPermissions(Manifest.permission.BLUETOOTH_CONNECT)
                            )
                        )
                    }
                }

                // Kept in a local so the gain callback can dismiss it before success runs.
                val dialog = PermissionDialog(this)
                dialog.setTitle(getString(R.string.rs_text_device_connetc_title))
                dialog.setDesc(getString(R.string.rs_text_device_connect_permission_tip))
                dialog.addPermissions(permissionList)
                    .setGainCallback {
                        // Dismissal and success are posted to the main thread because the
                        // callback's thread is not assumed here.
                        mainThread {
                            dialog.dismiss()
                            success()
                        }
                    }
                dialog.setDeniedCallback { }
                dialog.show2()
            }
            // Both camera types share one list: location always, nearby Wi-Fi devices only on API
            // 33 or later, and no Bluetooth.
            DeviceType.OSCCAMERA,
            DeviceType.GALOIS -> {
                val permissionList = arrayListOf<PermissionModel>()

                getString(R.string.rs_text_permission_open_title_location).let {
                    permissionList.add(
                        PermissionModel(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            R.drawable.icon_permission_location,

                            it,
                            getString(R.string.rs_text_permission_use_title_location),
                            getString(R.string.rs_text_permission_use_desc_location),
                            getString(R.string.rs_text_permission_deny_location_connect),
                            RsPermission.getRuntime(this)
                                .hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                        )
                    )
                }

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                    getString(R.string.rs_text_permission_open_title_nearby).let {
                        permissionList.add(
                            PermissionModel(
                                Manifest.permission.NEARBY_WIFI_DEVICES,
                                R.drawable.icon_permission_find,

                                it,
                                getString(R.string.rs_text_permission_use_title_nearby),
                                getString(R.string.rs_text_permission_use_desc_nearby),
                                getString(R.string.rs_text_permission_deny_nearby_connect_camera),
                                RsPermission.getRuntime(this)
                                    .hasPermissions(Manifest.permission.NEARBY_WIFI_DEVICES)
                            )
                        )
                    }
                }
                // Unlike the type above, this dialog is not dismissed in code before success runs.
                PermissionDialog(this)
                    .setTitle(getString(R.string.rs_text_device_connetc_title))
                    .setDesc(getString(R.string.rs_text_device_connect_permission_tip))
                    .addPermissions(permissionList)
                    .setGainCallback { success() }
                    .setDeniedCallback { }
                    .show2()
            }
            else -> {
                // Any other type, including null, skips permissions and device setup and goes
                // straight to the main screen.
                this.startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
        }

    }

    // Shows the video view and the text pane, hides any device choice fragment, then replaces the
    // device content area with the search fragment.
    private fun showDeviceConnectSearch() {
        vvDeviceConnect.isVisible = true
        pagerTextContent.isVisible = true
        val chooseFragment =
            supportFragmentManager.findFragmentByTag("DeviceChooseFragment")
        // Hidden rather than removed, so the choice fragment keeps its state under the search
        // pane.
        chooseFragment?.let {
            supportFragmentManager.beginTransaction().hide(it).commitAllowingStateLoss()
        }
        // Uses replace, so repeated calls leave one search fragment in pagerDeviceContent, and it
        // is committed with commit rather than commitAllowingStateLoss.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.pagerDeviceContent,
                DeviceConnectSearchFragment(),
                "DeviceConnectSearchFragment"
            )
            .commit()
    }

    // Each of these helpers plays a fixed asset video through playVideo, so only one of them plays
    // at a time.
    fun playGaloisVideo() {
        playVideo("file:///android_asset/videos/galois_found.mp4")
    }
    fun playOscVideo() {
        playVideo("file:///android_asset/videos/osc_found.mp4")
    }
    fun playGimbalVideo() {
        playVideo("file:///android_asset/videos/gimbal_found.mp4")
    }
    fun playPoincareVideo() {
        playVideo("file:///android_asset/videos/poincare_found.mp4")
    }

    // Stops any current video, then loads the URL in a loop with center crop scaling and starts
    // it; any exception is printed and swallowed, so a failed load does not crash the screen.
    fun playVideo(url: String) {
        try {
            // Stopping first ensures a second call replaces the running video instead of
            // overlapping it.
            stopVideo()
            isVideoPlaying = true
            videoUrl = url
            vvDeviceConnect.isVisible = true
            vvDeviceConnect.load(url, true)
            vvDeviceConnect.loop = true
            // Clicks on the video do nothing
            vvDeviceConnect.setOnClickListener { }
            vvDeviceConnect.setScalableType(ScalableType.CENTER_CROP)
            vvDeviceConnect.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    // Clears the flag even when nothing is playing, and calls stop only on a playing view.
    private fun stopVideo() {
        isVideoPlaying = false
        if (vvDeviceConnect.isPlaying()) {
            vvDeviceConnect.stop()
        }
    }

    // The brief guide's end, and the only place where the flag stays set after a trigger of 1 gets
    // cleared; a false value is ignored.
    private fun onBannerDismissed(finish: Boolean) {
        if (finish) {
            ShootGuideVModel.setFirstShowBannerFlag(false)
            showPermissionLoading()
        }
    }

    // A false value is ignored, so only a true value leaves for MainActivity.
    private fun onMainRequested(request: Boolean) {
        if (request) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    // In default mode back does nothing; the close button is the way out there, and it opens
    // MainActivity before finishing.
    override fun onBackPressed() {
        // Reads the intent extra directly instead of viewModel.deviceCode, giving the same value
        // for the same launch.
        if (intent.getStringExtra("START_MODE") != StartMode.CHOOSE_WITH_DEFAULT.value) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Each launcher starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK
         * is added.
         */
        fun addDevice() {
            val intent = Intent(RsBase.instance.application, DeviceGuideActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("START_MODE", StartMode.ADD_DEVICE.value)
            RsBase.instance.application.startActivity(intent)
        }

        /**
         * Also puts the device type value under DEVICE_TYPE, which is null when no type is given.
         */
        fun chooseSpecificDevice(startDeviceType: DeviceType? = null) {
            val intent = Intent(RsBase.instance.application, DeviceGuideActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("START_MODE", StartMode.CHOOSE_SPECIFIC_TYPE.value)
            intent.putExtra("DEVICE_TYPE", startDeviceType?.value)
            RsBase.instance.application.startActivity(intent)
        }

        /**
         * Opens in default mode, where back is blocked and closing leads to MainActivity.
         */
        fun chooseWithHistory(closeCallback: () -> Unit) {
            fun doOpen() {
                RsLog.logDefault("-------chooseWithHistory--doOpen")
                val intent = Intent(RsBase.instance.application, DeviceGuideActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("START_MODE", StartMode.CHOOSE_WITH_DEFAULT.value)
                RsBase.instance.application.startActivity(intent)
                // Runs right after startActivity returns, not when the guide screen is closed.
                closeCallback()
            }
            RsLog.logDefault("-------chooseWithHistory")
            doOpen()
        }
    }

    // Hides the close button, as the identity screen does, and adds the phone guide on top of
    // pagerGuideContent; its end is reported through finishPhoneGuideAction.
    private fun showBriefGuide() {
        ivClose.isInvisible = true
        supportFragmentManager
            .beginTransaction()
            .add(
                R.id.pagerGuideContent,
                BriefGuidePhoneFragment(),
                "BriefGuidePhoneFragment"
            )
            .commitAllowingStateLoss()
    }
}
