/*
 * Guides the user through readying a chosen device type for connection. It polls location, Wi-Fi
 * and Bluetooth on one-second timers, shows a matching prompt layout and guide video, and starts
 * device scans once those prerequisites hold. onViewModelAvailable builds three timers, but
 * updateChangeDeviceButton starts only the one that fits the chosen type. Each tick goes through
 * updateGpsState and updateStatus, which share lastGpsState, lastWifiState and videoStatus, so a
 * prompt is rebuilt only when the state changes. Scan results reach onScanResult, which swaps in
 * DeviceConnectResultFragment when a usable device appears; onConnectResult reports a connection
 * only after the user taps a Wi-Fi settings link.
 */
package com.lansaren.dimensionplus.fragments

import android.bluetooth.BluetoothAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.activityViewModels
import com.lansaren.android.base.BuildConfig
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.GPSUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.Timer
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.activity.DeviceGuideActivity.VideoStatus
import com.lansaren.dimensionplus.utils.DeviceHelper
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.DisconnectedCallback
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * All polling state lives in the fields below and is touched only from timer ticks, LiveData
 * observers and click listeners. The three timers are stopped together in onDestroy.
 */
class DeviceConnectSearchFragment : BaseFragment() {

    /**
     * Becomes true only inside the Wi-Fi settings click listeners in updateStatus. Until then
     * onConnectResult ignores every connection update, including one already held by the in-use
     * device LiveData when it is first observed.
     */
    private var connectRequested = false

    private var wifiTimer: Timer? = null

    private var bluetoothTimer: Timer? = null

    /**
     * Drives the POINCARE flow, which needs Bluetooth and Wi-Fi at the same time.
     */
    private var poincareTimer: Timer? = null

    /**
     * Null means unknown. The Wi-Fi timer acts only when the value it reads differs from this one,
     * so resetting it to null forces the next tick to re-show the prompt and rescan.
     */
    private var lastWifiState: Boolean? = null

    /**
     * Null until the first GPS check, so that first check always counts as a change.
     */
    private var lastGpsState: Boolean? = null

    /**
     * The prompt currently shown. updateStatus compares against it so repeated ticks do not
     * re-inflate the layout or restart the video.
     */
    private var videoStatus: VideoStatus? = null

    private val guideViewModel: DeviceGuideVModel by activityViewModels()

    /**
     * Filled in onViewModelAvailable and used only as the fallback download URL for the GALOIS
     * help note.
     */
    private var helpUrl = ""

    /**
     * Starts five seconds in the past so the first Bluetooth or POINCARE tick scans at once.
     * Example: created at t=10000 gives 5000; a tick at t=10100 passes 5100 >= 5000, scans, and
     * stores 10100; the next scan waits until t >= 15100.
     */
    private var lastRetryTime = System.currentTimeMillis() - 5000

    /**
     * Read once when the fragment is constructed. It may be null or empty, and then the GALOIS
     * help note stays hidden in release builds.
     */
    private val wifiPermissionHelp = CaptureGlobal.getStringValue("connection_wifi_permission_help")

    /**
     * Handles each non-null scan result for the chosen type. Only a SUCCESS with a non-empty
     * device list can move the flow on, and each type also requires its radios to still be on at
     * the moment the result arrives.
     */
    private fun onScanResult(deviceType: DeviceType, scanResult: ScanResult) {
        when (scanResult.state) {
            State.SUCCESS -> {
                RsLog.logDevice("搜索成功")
                if (!scanResult.deviceInfoList.isNullOrEmpty()) {
                    val deviceInfoListValue =
                        scanResult.deviceInfoList!!
                    // The radio checks are made again here because a result can arrive after the
                    // user has switched a radio off since the scan started.
                    val dashboardAvaliable: Boolean = when (deviceType) {

                        DeviceType.POINCARE -> {
                            deviceInfoListValue.isNotEmpty() && BluetoothAdapter.getDefaultAdapter().isEnabled && NetWorkUtil.isWifiEnabled(RsBase.application)
                        }
                        DeviceType.PAN -> {
                            deviceInfoListValue.isNotEmpty() && BluetoothAdapter.getDefaultAdapter().isEnabled
                        }
                        DeviceType.GALOIS -> {
                            // Holds the first listed device whose display name differs from the
                            // in-use device's. If there is no in-use device, its name is null, so
                            // any item with a non-null name qualifies.
                            var foundNewDevice: DeviceInfo? = null
                            val hasOtherDevice = deviceInfoListValue.isNotEmpty()

                            // a device other than the one currently in use
                            for (item in deviceInfoListValue) {
                                if (item.scanResultModel.displayName != DeviceVModel.getInUsedDeviceLive().value?.deviceInfo?.scanResultModel?.displayName) {
                                    foundNewDevice = item
                                    break
                                }
                            }
                            val isWifiEnabled = NetWorkUtil.isWifiEnabled(RsBase.application)
                            hasOtherDevice && foundNewDevice != null && isWifiEnabled
                        }
                        else -> {
                            deviceInfoListValue.isNotEmpty() && NetWorkUtil.isWifiEnabled(RsBase.application)
                        }
                    }
                    if (dashboardAvaliable) {
                        RsLog.logDevice("搜索到新设备$deviceInfoListValue")
                        // Replaces the whole container with the result screen. Removing the
                        // observers afterwards stops later scan emissions from committing further
                        // replacements.
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.cvContainer, DeviceConnectResultFragment()
                            ).commit()
                        DeviceVModel.observeScanResult(deviceType).removeObservers(this@DeviceConnectSearchFragment)
                    }
                }
            }
            // Only the Wi-Fi timer reads lastWifiState. The Bluetooth and POINCARE timers retry on
            // their own five-second schedule whatever the failure.
            State.FAILED -> {
                val rsException = scanResult.rsException
                RsLog.logDevice("搜索失败 $rsException")
                // Forgetting the Wi-Fi state makes the next Wi-Fi timer tick start a new scan.
                lastWifiState = null
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Receives every update of the in-use device LiveData. It marks the guide as connected only
     * when the user has already gone to Wi-Fi settings from a prompt and the connected device is
     * of the type chosen in this guide.
     */
    private fun onConnectResult(type: DeviceType, result: ConnectResult?) {
        if (!connectRequested) {
            return
        }
        // The safe call makes a null result fail the check; after it, result is smart-cast to
        // non-null for the type comparison.
        if (result?.state == State.SUCCESS && result.deviceType == type) {
            guideViewModel.setConnectStatus(true)
        }
    }

    private fun onRootClick(it: View) {

    }


    private fun playVideo(url: String) {
        (activity as DeviceGuideActivity).playVideo(url)
    }

    /**
     * Maps a device type and prompt state to a status layout and guide video. The early return
     * keeps the one-second timers from rebuilding the same prompt. The new state is stored before
     * the type switch, so a combination with no branch, such as BLUETOOTH_OPEN for GALOIS, is
     * still recorded and leaves the previous layout on screen.
     */
    private fun updateStatus(
        deviceType: DeviceType,
        newStatus: DeviceGuideActivity.VideoStatus
    ) {
        if (newStatus == videoStatus) {
            return
        }
        videoStatus = newStatus
        when (deviceType) {
            DeviceType.PAN -> {
                when (newStatus) {
                    DeviceGuideActivity.VideoStatus.DEVICE_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_pan)
                        playVideo("file:///android_asset/videos/gimbal_open.mp4")
                    }
                    DeviceGuideActivity.VideoStatus.BLUETOOTH_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_bluetooth)
                        playVideo("file:///android_asset/videos/bluetooth_open.mov")
                    }
                    DeviceGuideActivity.VideoStatus.GPS_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_gps)
                        playVideo("file:///android_asset/videos/open_gps_ch.mp4")
                    }
                    else -> {}
                }
            }
            DeviceType.GALOIS -> {
                when (newStatus) {
                    DeviceGuideActivity.VideoStatus.DEVICE_OPEN -> {
                        // The Wi-Fi settings link and both instruction lines start hidden. A
                        // coroutine on the main dispatcher shows them again after 5000 ms, looking
                        // them up in the same inflated view.
                        val view =
                            inflateStatusLayout(R.layout.layout_item_device_status_wait_camera_galois)
                        val tvToWifiSetting = view.findViewById<TextView>(R.id.tvToWifiSetting)
                        setViewGone(tvToWifiSetting)
                        val openCamera1 = view.findViewById<TextView>(R.id.open_camera_content_1)
                        setViewGone(openCamera1)
                        val openCamera2 = view.findViewById<TextView>(R.id.open_camera_content_2)
                        setViewGone(openCamera2)
                        // the Wi-Fi setting hint is shown only after a delay
                        CoroutineScope(Dispatchers.Main).launch {
                            delay(5000)
                            showView(view.findViewById<TextView>(R.id.tvToWifiSetting))
                            showView(view.findViewById<TextView>(R.id.open_camera_content_1))
                            showView(view.findViewById<TextView>(R.id.open_camera_content_2))
                        }

                        view.findViewById<View>(R.id.tvToWifiSetting)
                            .setOnClickListener(object : SafeClickListener() {
                                // Sets the flag that lets onConnectResult act, disconnects the
                                // in-use device if there is one, and then opens the system Wi-Fi
                                // settings. The same sequence is repeated in the WIFI_OPEN and
                                // OSCCAMERA DEVICE_OPEN branches.
                                override fun onSafeClick(v: View) {
                                    connectRequested = true
                                    val model = DeviceVModel.getInUsedDeviceLive().value
                                    if (model != null) {
                                        DeviceVModel.disconnect(model)
                                    }
                                    NetWorkUtil.openWifiSettings(requireContext())
                                }
                            })

                        playVideo("file:///android_asset/videos/galois_open.mp4")
                    }
                    DeviceGuideActivity.VideoStatus.WIFI_OPEN -> {
                        // Here the wait-for-Wi-Fi layout's open button is made visible and given
                        // the same settings action. The OSCCAMERA and POINCARE WIFI_OPEN branches
                        // inflate the same layout without wiring the button.
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_wifi).findViewById<TextView>(
                            R.id.tv_open_wifi
                        ).apply {
                            showView(this)
                            setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(v: View) {
                                    connectRequested = true
                                    val model = DeviceVModel.getInUsedDeviceLive().value
                                    if (model != null) {
                                        DeviceVModel.disconnect(model)
                                    }
                                    NetWorkUtil.openWifiSettings(requireContext())
                                }
                            })
                        }
                        playVideo("file:///android_asset/videos/wifi_open.mov")
                    }
                    DeviceGuideActivity.VideoStatus.GPS_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_gps)
                        playVideo("file:///android_asset/videos/open_gps_ch.mp4")
                    }
                    else -> {

                    }
                }
            }
            DeviceType.OSCCAMERA -> {
                when (newStatus) {
                    DeviceGuideActivity.VideoStatus.DEVICE_OPEN -> {

                        inflateStatusLayout(
                            R.layout.layout_item_device_status_wait_camera_osccamera
                        ).findViewById<View>(R.id.tvToWifiSetting)
                            .setOnClickListener(object : SafeClickListener() {
                                override fun onSafeClick(v: View) {
                                    connectRequested = true
                                    val model = DeviceVModel.getInUsedDeviceLive().value
                                    if (model != null) {
                                        DeviceVModel.disconnect(model)
                                    }
                                    NetWorkUtil.openWifiSettings(requireContext())
                                }
                            })
                        playVideo("file:///android_asset/videos/osc_open.mp4")
                    }
                    DeviceGuideActivity.VideoStatus.WIFI_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_wifi)
                        playVideo("file:///android_asset/videos/wifi_open.mov")
                    }
                    DeviceGuideActivity.VideoStatus.GPS_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_gps)
                        playVideo("file:///android_asset/videos/open_gps_ch.mp4")
                    }
                    else -> {

                    }
                }
            }
            DeviceType.POINCARE -> {
                when (newStatus) {
                    DeviceGuideActivity.VideoStatus.DEVICE_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_camera_poincare)
                        playVideo("file:///android_asset/videos/poincare_open.mp4")
                        // Disconnects from the BSSID of the last POINCARE scan result. If there is
                        // none, the elvis return leaves updateStatus at this point; the layout and
                        // video have already been started and videoStatus already updated, so
                        // nothing is skipped except the disconnect.
                        DeviceVModel.getDeviceManager(DeviceType.POINCARE).disconnect(
                            DeviceVModel.getLastScanResult(DeviceType.POINCARE)?.bssId ?: return, object : DisconnectedCallback {
                                override fun onSuccess(id: String) {
                                    RsLog.logDefault(
                                        "断开成功" + DeviceVModel.getLastScanResult(
                                            DeviceType.POINCARE
                                        )?.bssId
                                    )
                                }

                            }
                        )
                    }
                    DeviceGuideActivity.VideoStatus.BLUETOOTH_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_bluetooth)
                        playVideo("file:///android_asset/videos/bluetooth_open.mov")
                    }
                    DeviceGuideActivity.VideoStatus.GPS_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_gps)
                        playVideo("file:///android_asset/videos/open_gps_ch.mp4")
                    }
                    DeviceGuideActivity.VideoStatus.WIFI_OPEN -> {
                        inflateStatusLayout(R.layout.layout_item_device_status_wait_wifi)
                        playVideo("file:///android_asset/videos/wifi_open.mov")
                    }
                    else -> {

                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Stops all three timers, including those never started, so no tick calls requireActivity or
     * requireView after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        bluetoothTimer?.stop()
        wifiTimer?.stop()
        poincareTimer?.stop()
    }

    /**
     * A null chosen type throws right away, because every timer and observer below depends on it.
     * The timers must be assigned before updateChangeDeviceButton runs, since it reaches them
     * through safe calls and would silently start nothing if they were still null.
     */
    override fun onViewModelAvailable(view: View) {
        val choseDeviceType = guideViewModel.choseDeviceType.value
            ?: throw IllegalArgumentException("deviceType is null")
        helpUrl = getString(R.string.rs_url_help_galois_connect)
        wifiTimer = Timer(intervalMillis = 1000).apply {
            callback = object : Timer.Callback {
                override fun onTick() {
                    // With location off, the Wi-Fi state is forgotten. When GPS comes back, the
                    // next tick sees a change, shows the device prompt again and restarts the
                    // scan, even if Wi-Fi never changed.
                    if (!updateGpsState(choseDeviceType)) {
                        lastWifiState = null
                        return
                    }
                    val wifiEnabled = NetWorkUtil.isWifiEnabled(RsBase.application)
                    RsLog.logDefault("WI-FI $wifiEnabled")
                    if (lastWifiState != wifiEnabled) {
                        lastWifiState = wifiEnabled
                        if (lastWifiState == true) {
                            RsLog.logDevice("WIFI可用，进行扫描")
                            updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.DEVICE_OPEN)
                            // The scan starts only through DeviceHelper.checkScan's callback, and
                            // only on a transition to enabled Wi-Fi. A steady Wi-Fi state
                            // therefore never rescans unless a FAILED result clears lastWifiState.
                            DeviceHelper.checkScan(requireActivity(), choseDeviceType) {
                                DeviceVModel.startScan(choseDeviceType)
                            }
                        } else {
                            RsLog.logDevice("WIFI未开启")
                            updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.WIFI_OPEN)
                        }
                    }
                }
            }
        }

        bluetoothTimer = Timer(1000).apply {
            callback = object : Timer.Callback {
                override fun onTick() {
                    if (!updateGpsState(choseDeviceType)) {
                        return
                    }
                    val bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled
                    // With Bluetooth off, the PAN scan is stopped and the Bluetooth prompt shown
                    // on every tick; updateStatus absorbs the repeats.
                    if (!bluetoothEnabled) {
                        DeviceVModel.stopScan3(DeviceType.PAN)
                        updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.BLUETOOTH_OPEN)
                        return
                    }
                    // Called on every tick while Bluetooth is on; it only takes effect when
                    // leaving another prompt. The scan itself is throttled to one start per five
                    // seconds through lastRetryTime.
                    updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.DEVICE_OPEN)
                    if (System.currentTimeMillis() - (5 * 1000) >= lastRetryTime) {
                        lastRetryTime = System.currentTimeMillis()
                        DeviceVModel.startScan(DeviceType.PAN)
                    }
                }

            }
        }

        poincareTimer = Timer(intervalMillis = 1000).apply {
            callback = object : Timer.Callback {
                override fun onTick() {
                    if (!updateGpsState(choseDeviceType)) {
                        return
                    }
                    val bluetoothEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled
                    val wifiEnabled = NetWorkUtil.isWifiEnabled(RsBase.application)
                    // Bluetooth is checked before Wi-Fi, so with both off the Bluetooth prompt is
                    // shown first, and the Wi-Fi prompt appears only after Bluetooth is turned on.
                    if (!bluetoothEnabled) {
                        DeviceVModel.stopScan3(DeviceType.POINCARE)
                        updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.BLUETOOTH_OPEN)
                        return
                    }
                    if (!wifiEnabled) {
                        DeviceVModel.stopScan3(DeviceType.POINCARE)
                        updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.WIFI_OPEN)
                        return
                    }
                    updateStatus(choseDeviceType, DeviceGuideActivity.VideoStatus.DEVICE_OPEN)
                    // Shares lastRetryTime with the Bluetooth timer; only one of the two is ever
                    // started, so they never throttle each other.
                    if (System.currentTimeMillis() - (5 * 1000) >= lastRetryTime) {
                        lastRetryTime = System.currentTimeMillis()
                        DeviceVModel.startScan(DeviceType.POINCARE)
                    }
                }

            }
        }

        view.findViewById<ConstraintLayout>(R.id.rootView).setOnClickListener { onRootClick(it) }

        // Registered before updateChangeDeviceButton starts a timer and its first scan.
        observeScanResults(choseDeviceType)

        updateChangeDeviceButton(choseDeviceType)

        // The observer is tied to the fragment's lifecycle, and connection updates go straight to
        // onConnectResult.
        DeviceVModel.getInUsedDeviceLive().observe(this) {
            onConnectResult(choseDeviceType, it)
        }
    }

    /**
     * Returns true only while location is available. The GPS prompt is shown only on a transition
     * to unavailable, including the very first check, because lastGpsState starts as null. Timers
     * return early while it is false, so that prompt stays up until GPS returns.
     */
    private fun updateGpsState(type: DeviceType): Boolean {
        val locationAvailable = GPSUtils.getInstance(RsBase.application).isLocationAvailable
        RsLog.logDefault("GPS $locationAvailable")
        if (lastGpsState != locationAvailable) {
            lastGpsState = locationAvailable
            if (!lastGpsState!!) {
                updateStatus(type, DeviceGuideActivity.VideoStatus.GPS_OPEN)
            }
        }
        return lastGpsState == true
    }

    /**
     * Keeps exactly one status layout in cv_root_view by clearing the container first. The view is
     * inflated with attachToRoot false and added by hand, then returned so callers can find and
     * wire its child views.
     */
    private fun inflateStatusLayout(layout: Int): View {
        val container = findViewById(R.id.cv_root_view) as ViewGroup
        container.removeAllViews()
        val view = LayoutInflater.from(requireContext())
            .inflate(layout, container, false)
        container.addView(view)
        return view
    }

    /**
     * Sets up the change-device control from the number of supported devices: hidden for 0 or 1,
     * visible for 2 to 5. A size above 5 matches no branch, so the control keeps the visibility
     * the layout gives it. It then starts the polling timer for the chosen type.
     */
    private fun updateChangeDeviceButton(choseDeviceType: DeviceType) {
        val supportDeviceSet = guideViewModel.supportDeviceSet
        when (supportDeviceSet.size) {
            0, 1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.clChangeDevice).setVisibility(View.INVISIBLE)
            }
            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.clChangeDevice).setVisibility(View.VISIBLE)
                // When the second supported device is the phone, the label offers switching to the
                // phone; otherwise it falls through to the generic change-device action below.
                if (supportDeviceSet.contains(DeviceType.PHONE)) {
                    requireView().findViewById<TextView>(R.id.tvChangeDevice).setText(getString(R.string.no_device_change_to_phone))
                    requireView().findViewById<ConstraintLayout>(R.id.clChangeDevice).setOnClickListener(object : SafeClickListener() {
                        override fun onSafeClick(v: View) {
                        }
                    })
                } else {
                    requireView().findViewById<TextView>(R.id.tvChangeDevice).setText(getString(R.string.change_device))
                    requireView().findViewById<ConstraintLayout>(R.id.clChangeDevice).setOnClickListener(object : SafeClickListener() {
                        override fun onSafeClick(v: View) {

                            // Removes this fragment only if it was added under the tag
                            // DeviceConnectSearchFragment. It then shows an already added
                            // DeviceChooseFragment, or adds a new one under its tag so the next
                            // lookup finds it.
                            val fragmentByTag =
                                requireActivity().supportFragmentManager.findFragmentByTag("DeviceConnectSearchFragment")
                            fragmentByTag?.let {
                                requireActivity().supportFragmentManager.beginTransaction().remove(it).commit()
                            }
                            val findFragmentByTag =
                                requireActivity().supportFragmentManager.findFragmentByTag("DeviceChooseFragment")
                            if (findFragmentByTag != null && findFragmentByTag.isAdded) {
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .show(findFragmentByTag)
                                    .commitAllowingStateLoss()
                            } else {
                                requireActivity().supportFragmentManager.beginTransaction()
                                    .add(R.id.flChooseContainer, DeviceChooseFragment(), "DeviceChooseFragment")
                                    .commit()
                            }

                        }
                    })
                }

            }
            3, 4, 5 -> {
                requireView().findViewById<ConstraintLayout>(R.id.clChangeDevice).setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tvChangeDevice).setText(getString(R.string.change_device))
                requireView().findViewById<ConstraintLayout>(R.id.clChangeDevice).setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(v: View) {
                        val fragmentByTag =
                            requireActivity().supportFragmentManager.findFragmentByTag("DeviceConnectSearchFragment")
                        fragmentByTag?.let {
                            requireActivity().supportFragmentManager.beginTransaction().remove(it).commit()
                        }
                        val findFragmentByTag =
                            requireActivity().supportFragmentManager.findFragmentByTag("DeviceChooseFragment")
                        if (findFragmentByTag != null && findFragmentByTag.isAdded) {
                            requireActivity().supportFragmentManager.beginTransaction()
                                .show(findFragmentByTag)
                                .commitAllowingStateLoss()
                        } else {
                            requireActivity().supportFragmentManager.beginTransaction()
                                .add(R.id.flChooseContainer, DeviceChooseFragment(), "DeviceChooseFragment")
                                .commit()
                        }
                    }
                })
            }
        }
        // Each case runs the timer callback once by hand before starting the timer, so the first
        // status is shown without depending on when the timer first fires. PAN does this only
        // inside DeviceHelper.checkScan's callback.
        when (choseDeviceType) {
            DeviceType.PAN -> {
                DeviceHelper.checkScan(requireActivity(), choseDeviceType) {
                    bluetoothTimer?.callback?.onTick()
                    bluetoothTimer?.start()
                }
                val layoutHelpNote = requireView().findViewById<ConstraintLayout>(R.id.layout_help_note)
                setViewGone(layoutHelpNote)
            }
            DeviceType.GALOIS -> {
                RsLog.logDevice("开始监测wifi状态")
                wifiTimer?.callback?.onTick()
                wifiTimer?.start()
                // In debug builds the help note is neither shown nor hidden here and keeps its
                // layout default.
                if (!BuildConfig.DEBUG) {
                    requireView().findViewById<ConstraintLayout>(R.id.layout_help_note).setVisibility(
                        if (wifiPermissionHelp.isNullOrEmpty()) View.GONE else View.VISIBLE
                    )
                    requireView().findViewById<ConstraintLayout>(R.id.layout_help_note).setOnClickListener(object : SafeClickListener() {
                        override fun onSafeClick(v: View) {
                            // The event payload carries the GALOIS type value and a fixed click
                            // identifier, and is sent with the event id and page name given in the
                            // call below.
                            val operateContent = JSONObject()
                                .put("device_type", DeviceType.GALOIS.value)
                                .put("click_name", 2)
                            DigHelper.getInstance().reportEvent("57182", "帮助引导点击", operateContent.toString(), "deviceConnectSearchFragment")
                            // Downloads from the configured help URL, or from helpUrl if that
                            // string is null.
                            CaptureGlobal.startDownload(
                                requireActivity(),
                                0,
                                url = wifiPermissionHelp ?: helpUrl
                            )
                        }
                    })
                }
            }
            DeviceType.OSCCAMERA -> {
                RsLog.logDevice("开始监测wifi状态")
                wifiTimer?.callback?.onTick()
                wifiTimer?.start()
                val layoutHelpNote = requireView().findViewById<ConstraintLayout>(R.id.layout_help_note)
                setViewGone(layoutHelpNote)
            }
            DeviceType.POINCARE -> {
                poincareTimer?.callback?.onTick()
                poincareTimer?.start()
                val layoutHelpNote = requireView().findViewById<ConstraintLayout>(R.id.layout_help_note)
                setViewGone(layoutHelpNote)
            }
            else -> {

            }
        }
    }

    /**
     * Observes scan results for a single device type for the fragment's lifecycle. Null emissions
     * are skipped by the labelled return, so onScanResult always receives a result.
     */
    private fun observeScanResults(deviceType: DeviceType) {
        DeviceVModel.observeScanResult(deviceType).observe(this@DeviceConnectSearchFragment) { scanResult ->
            onScanResult(deviceType, scanResult ?: return@observe)
        }
    }

    override fun layoutRes(): Int = R.layout.layout_fragment_device_connect_search
}
