/*
 * Lists the devices found for the device type chosen in the shared guide view model, lets the user
 * pick one, connects to it, and tells the guide view model when a connection succeeds. Scan
 * results from DeviceVModel rebuild the adapter rows and keep the current selection and connecting
 * marks. The connect button either opens system Wi-Fi settings or calls DeviceVModel.connect.
 * Connection-state, in-use-device and failure observers then update the button, progress bar and
 * rows. The connectPending and resultReported flags are shared by these paths, so a successful
 * connection is reported at most once per connect attempt.
 */
package com.lansaren.dimensionplus.fragments

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.showView
import com.lansaren.android.structure.activity.BaseFragment
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonConfirmDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.activity.DeviceGuideActivity
import com.lansaren.dimensionplus.cards.DeviceChooseCard
import com.lansaren.dimensionplus.model.DeviceConnectLogParam
import com.lansaren.dimensionplus.model.DeviceModel
import com.lansaren.dimensionplus.model.LogPageType
import com.lansaren.dimensionplus.utils.DeviceHelper
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.vmodel.DeviceGuideVModel
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.ScanResult
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

/**
 * Connection screen inside DeviceGuideActivity; the host cast in showDeviceGuide requires that
 * activity.
 */
class DeviceConnectResultFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the chosen device type and the connect status are shared with the
     * guide activity and its other fragments.
     */
    private val guideViewModel: DeviceGuideVModel by activityViewModels()

    /**
     * Initialised in setupRecyclerView; scan and connect observers read it, so it must exist
     * before they are registered.
     */
    lateinit var rsAdapter: RsAdapter
    /**
     * Set only when the user taps connect here; onConnectStateChanged ignores every state while
     * false, and PAN devices finish only when it is true.
     */
    var connectPending: Boolean = false
    var waitingForNetworkSettings: Boolean = false
    /**
     * Makes finishWithResult run at most once per tap; cleared each time the user starts a
     * connection.
     */
    private var resultReported: Boolean = false

    override fun layoutRes(): Int = R.layout.layout_fragment_device_connect_result

    override fun onViewModelAvailable(view: View) {
        showDeviceGuide()

        val deviceType = guideViewModel.choseDeviceType.value
        RsLog.logDefault("choseDeviceType $deviceType")
        // With no chosen type the screen stays inert: no button, list or observers are set up,
        // though the guide video may still play.
        deviceType ?: return

        // Must run before observeViewModels, because setupConnectButton creates rsAdapter and the
        // observers may fire immediately with cached values.
        setupConnectButton(deviceType)
        observeViewModels(deviceType)

        if (deviceType == DeviceType.GALOIS) {
            requireView().findViewById<TextView>(R.id.tv_device_password).showView()
        }

        // Failure toasts and UI resets come from this observer, which does not check
        // connectPending.
        DeviceVModel.instance.connectingDevice.observe(this){
            handleConnectFailed(it)
        }
    }

    private fun observeViewModels(deviceType: DeviceType) {
        // Snapshot of the device already in use when the screen opens; LiveData redelivers its
        // current value on observe, and matching that value is ignored. For example, if device A
        // was connected before, the first emission A does not finish the screen.
        var beforeDevice: ConnectResult? = DeviceVModel.instance.inUsedDevice.value

        DeviceVModel.instance.observeScanResult(deviceType).observe(this) {
            onScanResult(it ?: return@observe)
        }
        DeviceVModel.instance.observeConnectResult(deviceType).observe(this) {
            onConnectStateChanged(it ?: return@observe)
        }
        DeviceVModel.instance.inUsedDevice.observe(this) {
            if (it == null || it == beforeDevice) return@observe
            beforeDevice = it
            if (it.state == State.SUCCESS) {
                // For PAN, a newly in-use device finishes the screen only after a tap here. For
                // other types, any new successful device does, including one joined through Wi-Fi
                // settings.
                if (deviceType == DeviceType.PAN) {
                    if (connectPending) {
                        finishWithResult()
                    }
                } else {
                    finishWithResult()
                }
            }
        }

        // Built once and reused, so the isShowing check in onDeviceNotBound can keep it from
        // stacking.
        val notBindDialog = CommonConfirmDialog(requireContext())
            .setTitle(getString(R.string.rs_text_device_not_bind_dialog_title))
            .setContent(getString(R.string.rs_text_device_not_bind_dialog_desc))
            .setOk(getString(R.string.base_sure))
            .setCancelable(true)
        DeviceVModel.instance.notBindDevice.observe(this) {
            onDeviceNotBound(notBindDialog, it)
        }
    }

    private fun setupRecyclerView(deviceType: DeviceType) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Every row, whatever its model, is rendered by DeviceChooseCard.
        rsAdapter = RsAdapter(recyclerView) { parent, _ ->
            DeviceChooseCard(parent)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = rsAdapter

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(requireContext())


        rsAdapter.setItemClickedListener { position, holder ->
            selectDeviceAt(position, holder)
        }
    }

    /**
     * Plays the guide video that matches the chosen type; other types and a null type play
     * nothing.
     */
    private fun showDeviceGuide() {
        when (guideViewModel.choseDeviceType.value ?: return) {
            DeviceType.GALOIS -> (activity as DeviceGuideActivity).playGaloisVideo()
            DeviceType.OSCCAMERA -> (activity as DeviceGuideActivity).playOscVideo()
            DeviceType.PAN -> (activity as DeviceGuideActivity).playGimbalVideo()
            DeviceType.POINCARE -> (activity as DeviceGuideActivity).playPoincareVideo()
            else -> {
            }
        }
    }

    private fun setupConnectButton(deviceType: DeviceType) {
        requireView().findViewById<LinearLayout>(R.id.btConnect).setOnClickListener(object :
            SafeClickListener() {
            override fun onSafeClick(v: View) {
                val btConnect: LinearLayout = v as LinearLayout
                // A tap with no selected row does nothing.
                val selectModel =
                    rsAdapter.data.firstOrNull { it is DeviceModel && it.selected } ?: return
                selectModel as DeviceModel
                val connectedDevice = DeviceVModel.instance.inUsedDevice.value
                // If the selected name is already connected successfully, the screen finishes
                // without reconnecting.
                if (connectedDevice?.state == State.SUCCESS && connectedDevice.deviceInfo?.scanResultModel?.displayName == selectModel.name) {
                    finishWithResult()
                    return
                }

                // Set before connecting so the STARTED/SUCCESS/FAILED callbacks that follow are
                // accepted and a new success can be reported.
                connectPending = true
                resultReported = false

                DigHelper.instance.reportDeviceConnectStart(deviceType, selectModel.name)
                when (deviceType) {
                    // These types are joined from system Wi-Fi settings; success then arrives
                    // through the inUsedDevice observer rather than a connect call.
                    DeviceType.OSCCAMERA, DeviceType.GALOIS -> {
                        NetWorkUtil.openWifiSettings(requireContext())
                        waitingForNetworkSettings = true
                    }

                    else -> {
                        // The connect call runs only through DeviceHelper.checkConnect's callback
                        // and uses the selected row's name and id.
                        DeviceHelper.checkConnect(requireActivity(), deviceType) {
                            DeviceVModel.instance.connect(deviceType, ScanResultModel(selectModel.name, selectModel.id))
                        }
                    }
                }
            }

        })
        setupRecyclerView(deviceType)
    }

    /**
     * Rebuilds all rows from a successful scan. A row is selected if its name or bssId matches the
     * previously selected row; if none was selected, the first scanned device is. For example,
     * rows A,[B] and a scan A,B,C give A,[B],C. An empty or null list leaves the rows unchanged.
     */
    private fun onScanResult(scanResult: ScanResult) {
        when (scanResult.state) {
            State.SUCCESS -> {
                if (null != scanResult.deviceInfoList && scanResult.deviceInfoList!!.isNotEmpty()) {
                    val selectedDeviceName = (rsAdapter.data.firstOrNull { (it as DeviceModel).selected } as? DeviceModel)?.name
                        ?: scanResult.deviceInfoList?.firstOrNull()?.scanResultModel?.displayName
                    val selectedDeviceId = (rsAdapter.data.firstOrNull { (it as DeviceModel).selected } as? DeviceModel)?.id
                        ?: scanResult.deviceInfoList?.firstOrNull()?.scanResultModel?.bssId
                    // The connecting mark is carried over the same way, so a refresh during a
                    // connection keeps taps blocked.
                    val connectingDevice = rsAdapter.data.firstOrNull { (it as DeviceModel).isConnecting }
                    val models = arrayListOf<IRsAdapterModel>()

                    models.addAll(scanResult.deviceInfoList?.map {
                        DeviceModel(
                            it.scanResultModel.bssId,
                            it.scanResultModel.displayName,
                            it.scanResultModel.displayName == selectedDeviceName || it.scanResultModel.bssId == selectedDeviceId,
                            it.scanResultModel.displayName == (connectingDevice as? DeviceModel)?.name || it.scanResultModel.bssId == (connectingDevice as? DeviceModel)?.id,
                        )
                    } ?: listOf())
                    rsAdapter.data = models

                }
            }
            // Failed scans are only logged; the existing rows stay.
            State.FAILED -> RsLog.logDefault("搜索错误 " + scanResult.rsException?.msg)
            else -> {
            }
        }
    }

    private fun onConnectStateChanged(result: ConnectResult) {
        // States from connections not started on this screen are ignored.
        if (!connectPending) return

        when (result.state) {
            // Marking the selected row as connecting also blocks selectDeviceAt until SUCCESS or
            // FAILED clears it.
            State.STARTED -> {
                requireView().findViewById<ProgressBar>(R.id.connectProgressBar).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btConnect).isEnabled = false
                requireView().findViewById<TextView>(R.id.btn_content).text =
                    resources.getString(R.string.connecting)
                (rsAdapter.data.firstOrNull { it is DeviceModel && it.selected } as? DeviceModel)?.isConnecting = true
                rsAdapter.notifyDataSetChanged()
            }
            State.SUCCESS -> {
                requireView().findViewById<LinearLayout>(R.id.btConnect).isEnabled = true
                requireView().findViewById<TextView>(R.id.btn_content).text =
                    resources.getString(R.string.rs_connect)
                requireView().findViewById<ProgressBar>(R.id.connectProgressBar).visibility = View.GONE
                // finishWithResult's own guard keeps this from reporting twice when the
                // inUsedDevice observer also fires.
                finishWithResult()
                (rsAdapter.data.firstOrNull { it is DeviceModel && it.selected } as? DeviceModel)?.isConnecting = false
                rsAdapter.notifyDataSetChanged()
            }
            State.FAILED -> {
                requireView().findViewById<LinearLayout>(R.id.btConnect).isEnabled = true
                requireView().findViewById<TextView>(R.id.btn_content).text =
                    resources.getString(R.string.rs_connect)
                requireView().findViewById<ProgressBar>(R.id.connectProgressBar).visibility = View.GONE
                RsLog.logDevice("connectFailed ${result.rsException}")
                (rsAdapter.data.firstOrNull { it is DeviceModel && it.selected } as? DeviceModel)?.isConnecting = false
                rsAdapter.notifyDataSetChanged()
                // Failures are reported with false; success is reported with true in
                // finishWithResult.
                DigHelper.instance.reportDeviceFirmwareUpgrade(
                    DeviceConnectLogParam(
                        LogPageType.DeviceConnectList
                    ), result.deviceInfo, false
                )
            }
            else -> {
            }
        }
    }

    /**
     * Single selection: after a tap on position 2 of four rows, only index 2 is selected. Taps are
     * ignored while any row is connecting.
     */
    private fun selectDeviceAt(position: Int, holder: RsHolder<*>) {
        if (rsAdapter.data.any { it is DeviceModel && it.isConnecting }) return
        rsAdapter.data.forEachIndexed { index, it ->
            if (it is DeviceModel) {
                it.selected = index == position
            }
        }
        rsAdapter.notifyDataSetChanged()
    }

    private fun onDeviceNotBound(notBindDialog: CommonConfirmDialog, result: ConnectResult?) {
        result ?: return
        // While the dialog is open, further not-bound values are left alone; after showing it, the
        // value is cleared in DeviceVModel.
        if (!notBindDialog.isShowing()) {
            DigHelper.instance.reportDeviceUnavailableDialogShow(result.deviceInfo?.scanResultModel?.deviceId ?: "")
            notBindDialog.show2()
            DeviceVModel.instance.clearNotBindDevice()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the chosen type's scan results when the view is torn down.
        guideViewModel.choseDeviceType.value?.let {
            DeviceVModel.instance.clearScanResult(it)
        }
    }

    /**
     * Reports success for the current in-use device, if any, then sets the shared connect status
     * to true. This is the only place in this fragment that sets it.
     */
    private fun finishWithResult() {
        if (resultReported) return
        resultReported = true
        DeviceVModel.instance.inUsedDevice.value?.let {
            DigHelper.instance.reportDeviceFirmwareUpgrade(
                DeviceConnectLogParam(
                    LogPageType.DeviceConnectList
                ), it.deviceInfo, true
            )

        }
        guideViewModel.setConnectStatus(true)
    }

    private fun handleConnectFailed(result: ConnectResult?) {
        if (result == null || result.state != State.FAILED) {
            return  // 如果 result 为空或状态不是失败，直接返回
        }

        // The toast appears only for failures of the chosen type whose error code is not 400032.
        // The progress bar and label below are reset for every failure.
        if (result.deviceType == guideViewModel.choseDeviceType.value && result.rsException?.code != 400032) {
            ToastUtil.showDialogToast(getString(R.string.rs_text_device_connect_fail))
        }
        requireView().findViewById<ProgressBar>(R.id.connectProgressBar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_content).text = resources.getString(R.string.rs_connect)
    }


    override fun onResume() {
        super.onResume()
        // Cleared on return from any screen, including the Wi-Fi settings opened for OSCCAMERA and
        // GALOIS.
        if (waitingForNetworkSettings) {
            waitingForNetworkSettings = false
        }
    }
}
