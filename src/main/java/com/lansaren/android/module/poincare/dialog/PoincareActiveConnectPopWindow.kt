/*
 * A bottom-anchored dialog that first prompts the user to turn on location, Bluetooth and Wi-Fi,
 * then scans for POINCARE devices and connects to the one the user picks. onContentViewCreated
 * shows a prompt and a looping asset video for the first setting that is off. A timer re-checks on
 * each tick until all three are on, then stops itself and calls startScan. Scan results from the
 * dialog's own RsDeviceHelper go to showScanResults, which on its first call replaces the video
 * with a device list. Tapping the connect area passes the selected row to connectDevice, whose
 * callbacks switch the list and button between the connecting and idle states.
 */
package com.lansaren.android.module.poincare.dialog

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.base.RsBase
import com.lansaren.android.getAppString
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.poincare.R
import com.lansaren.android.postWrapped
import com.lansaren.android.setViewGone
import com.lansaren.android.showView
import com.lansaren.android.utils.GPSUtils
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.Timer
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.view.vedio.VideoView
import com.lansaren.android.view.vedio.scalable.ScalableType
import com.lansaren.android.widget.RsDialog
import com.lansaren.module.device.ConnectParam
import com.lansaren.module.device.ResultConnectFail
import com.lansaren.module.device.ResultConnectStart
import com.lansaren.module.device.ResultConnectSuccess
import com.lansaren.module.device.ResultDeviceFound
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.ScanParam
import com.lansaren.module.device.TimeoutOfCommon
import com.lansaren.module.device.TimeoutOfInfinity
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.calroto.android.rsadapter.IRsAdapterModel
import com.calroto.android.rsadapter.RsAdapter
import com.calroto.android.rsadapter.RsHolder

internal class PoincareActiveConnectPopWindow(context: Context) : RsDialog(context) {
	/**
	 * Owned by this dialog: scan and connect both go through it, and onDestroyed destroys it.
	 */
	val deviceHelper = RsDeviceHelper()

	//invoked after the dialog is destroyed
	var onDismiss: (() -> Unit)? = null

	private var connectFailListener: ((fail: ResultConnectFail) -> Unit)? = null
	/**
	 * Returns this so it can be chained after construction. The listener runs on every
	 * ResultConnectFail, after the failure toast is shown.
	 */
	fun setConnectFailListener(onConnectFieldListener: (fail: ResultConnectFail) -> Unit): PoincareActiveConnectPopWindow {
		this.connectFailListener = onConnectFieldListener
		return this
	}

	override fun getLayoutId(): Int = R.layout.poincare_layout_popwindow_active_connect

	/**
	 * Touches outside do not close the dialog, so it closes through iv_close, a successful
	 * connect, or code calling dismiss.
	 */
	override fun isCanceledOnTouchOutside(): Boolean = false

	override fun getGravity(): Int {
		return Gravity.BOTTOM
	}

	override fun getThemeStyle(): Int {
		return R.style.BottomInDialogStyle
	}

	/**
	 * Its ticks re-check the device settings. It is started in onContentViewCreated and stopped
	 * once all settings are on, once the video is hidden, or in onDestroyed.
	 */
	val timer = Timer(1000)
	private var pendingUrl = ""
	override fun onContentViewCreated(view: View) {
		val context = RsBase.instance.application
		// The checks run in a fixed order and only the first failure is shown. For example, with
		// location on and both Bluetooth and Wi-Fi off, the Bluetooth prompt appears.
		if (!GPSUtils.getInstance(context).isLocationAvailable) {
			findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_device_open_location)
			playVideo("file:///android_asset/videos/poincare_gps_open_black.mp4")
		} else if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
			findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_bluetooth_off_tip)
			playVideo("file:///android_asset/videos/poincare_bluetooth_open_black.mp4")
		} else if (!NetWorkUtil.isWifiEnabled(context)) {
			findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_please_open_wifi)
			playVideo("file:///android_asset/videos/poincare_wifi_open_black.mp4")
		} else {
			findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.open_device)
			playVideo("file:///android_asset/videos/poincare_open_black.mp4")
		}

		timer.start()
		// Each tick repeats the same checks. Because playVideo returns early when that URL is
		// already playing, repeated ticks with an unchanged state do not restart the video.
		timer.setCallback(object : Timer.Callback {
			override fun onTick() {
				// After showScanResults makes the video INVISIBLE, the next tick just stops the
				// timer.
				if (findRequiredViewOf<VideoView>(R.id.vvDevice).visibility == View.VISIBLE) {
					if (!GPSUtils.getInstance(context).isLocationAvailable) {
						findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_device_open_location)
						playVideo("file:///android_asset/videos/poincare_gps_open_black.mp4")
					} else if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
						findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_bluetooth_off_tip)
						playVideo("file:///android_asset/videos/poincare_bluetooth_open_black.mp4")
					} else if (!NetWorkUtil.isWifiEnabled(context)) {
						findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_please_open_wifi)
						playVideo("file:///android_asset/videos/poincare_wifi_open_black.mp4")
					} else {
						// The timer is stopped before startScan, so later ticks cannot start a
						// second scan.
						timer.stop()
						findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.open_device)
						playVideo("file:///android_asset/videos/poincare_open_black.mp4")
						startScan()
					}
				} else {
					timer.stop()
				}
			}
		})

		val close = findRequiredViewOf<ImageView>(R.id.iv_close)
		close.showView()
		close.setOnClickListener {
			dismiss()
		}

		val connect = findRequiredViewOf<ViewGroup>(R.id.cl_connect)
		// The connect area stays hidden until showScanResults shows it with the first results.
		connect.setViewGone()
		connect.setOnClickListener {
			dismiss()
		}

		// Replaces the dismiss listener set just above on cl_connect, so a tap there tries to
		// connect instead of closing.
		bindConnectClick()
	}

	/**
	 * Reuses the single vvDevice view. It stops any other clip that is playing, then loads the URL
	 * looping with center-crop scaling.
	 */
	private fun playVideo(url: String) {
		val clp = findRequiredViewOf<VideoView>(R.id.vvDevice)
		if (clp.isPlaying()) {
			if (clp.url == url) return
			clp.stop()
		}
		clp.load(url, true)
		clp.loop = true
		clp.setOnClickListener { }
		clp.setScalableType(ScalableType.CENTER_CROP)
		clp.start()
	}

	private fun bindConnectClick() {
		findRequiredViewOf<ViewGroup>(R.id.cl_connect).setOnClickListener {
			// Reads the selection from the adapter rows. It does nothing when there is no adapter
			// yet or no row is selected.
			val selectedModel = (findViewOrNull<RecyclerView>(R.id.rv_device_list)?.adapter as? RsAdapter)?.data?.find {
				it is DeviceModel && it.isSelected
			} ?: return@setOnClickListener
			// The selected row's id becomes the bssId and its name becomes the displayName of the
			// device to connect.
			val deviceInfo = DeviceInfo(
				connected = false,
				deviceType = DeviceType.POINCARE,
				scanResultModel = ScanResultModel(
					bssId = (selectedModel as DeviceModel).id,
					displayName = selectedModel.name,
					primaryFrequency = 1
				)
			)
			connectDevice(deviceInfo)
			// Scanning stops as soon as a connect has been requested.
			deviceHelper.stopScan(DeviceType.POINCARE)
		}
	}

	/**
	 * 连接设备
	 */
	private fun connectDevice(deviceInfo: DeviceInfo) {
		// 50 * 1000L gives 50000, which is passed as the connect timeout.
		val param = ConnectParam.Builder(DeviceType.POINCARE, deviceInfo)
			.setTimeout(TimeoutOfCommon(50 * 1000L))
			.build()
		deviceHelper.connect(param) {
			RsLog.logDefault("connectDevice ${deviceInfo.scanResultModel.displayName} $it")
			// On start, every row is marked connecting, which makes the item click listener ignore
			// taps, and cl_connect is disabled so a second connect cannot be requested.
			if (it is ResultConnectStart) {
				findRequiredViewOf<TextView>(R.id.btnConnect).text = getAppString(R.string.rs_text_galois_connecting)
				findRequiredViewOf<ProgressBar>(R.id.connectProgressBar).showView()
				//更新设备列表
				val rvDeviceList = findRequiredViewOf<RecyclerView>(R.id.rv_device_list)
				(rvDeviceList.adapter as? RsAdapter)?.data?.forEach {
					if (it is DeviceModel) {
						it.isConnecting = true
					}
				}
				(rvDeviceList.adapter as? RsAdapter)?.notifyDataSetChanged()
				//更新链接按钮
				findRequiredViewOf<ViewGroup>(R.id.cl_connect).isEnabled = false
			} else if (it is ResultConnectSuccess) {
				// dismiss leads to onDestroyed, which destroys the helper and stops the video and
				// timer.
				postWrapped {
					ToastUtil.showDialogToast(getAppString(R.string.rs_text_device_connected))
					dismiss()
				}
			} else if (it is ResultConnectFail) {
				ToastUtil.showDialogToast(context.getString(R.string.rs_text_device_connect_fail_1))
				connectFailListener?.invoke(it)
				findRequiredViewOf<TextView>(R.id.btnConnect).text = getAppString(R.string.rs_text_connect_device)
				findRequiredViewOf<ProgressBar>(R.id.connectProgressBar).setViewGone()
				//更新设备列表
				val rvDeviceList = findRequiredViewOf<RecyclerView>(R.id.rv_device_list)
				(rvDeviceList.adapter as? RsAdapter)?.data?.forEach {
					if (it is DeviceModel) {
						it.isConnecting = false
					}
				}
				(rvDeviceList.adapter as? RsAdapter)?.notifyDataSetChanged()
				//更新链接按钮
				findRequiredViewOf<ViewGroup>(R.id.cl_connect).isEnabled = true
			}
		}
	}

	private fun startScan() {
		// The scan has no timeout. It runs until stopScan is called after a connect is requested
		// or the helper is destroyed.
		val param = ScanParam.Builder(deviceType = DeviceType.POINCARE, timeout = TimeoutOfInfinity.instance).build()
		deviceHelper.scan(param) {
			RsLog.logConnection("helper activeConnectPopWindow scanResult = $it")
			if (it is ResultDeviceFound) {
				// Each ResultDeviceFound rebuilds the list from every POINCARE device the helper
				// knows, not only the one just found.
				showScanResults(deviceHelper.getDeviceInfos(DeviceType.POINCARE).map {
					it.scanResultModel
				})
			}
		}
	}

	/**
	 * Returns without doing anything when the content view does not exist.
	 */
	fun showScanResults(scanResultList: List<ScanResultModel>) {
		if (!hasContentView()) return
		// A missing adapter marks the first call, so the title, buttons, video swap and list setup
		// happen once.
		if (findViewOrNull<RecyclerView>(R.id.rv_device_list)?.adapter == null) {
			//title
			findRequiredViewOf<TextView>(R.id.tvTitle).text = getAppString(R.string.rs_text_device_connetc_title)
			findRequiredViewOf<TextView>(R.id.btnConnect).text = getAppString(R.string.rs_text_connect_device)
			//close
			findRequiredViewOf<ImageView>(R.id.iv_close).showView()
			//connect
			findRequiredViewOf<ViewGroup>(R.id.cl_connect).showView()
			//video
			findViewOrNull<VideoView>(R.id.vvDevice)?.apply {
				stop()
				visibility = View.INVISIBLE
			}
			findViewOrNull<ViewGroup>(R.id.rv_device_list)?.visibility = View.VISIBLE
			//recyclerView
			findViewOrNull<RecyclerView>(R.id.rv_device_list)?.apply {
				val rsAdapter = RsAdapter(this) { viewGroup, _ ->
					GaloisDeviceCard(viewGroup)
				}
				adapter = rsAdapter
				layoutManager = LinearLayoutManager(this.context)
				rsAdapter.setItemClickedListener { position: Int, _: RsHolder<*> ->
					if (rsAdapter.data.any { it is DeviceModel && it.isConnecting }) {
						return@setItemClickedListener
					}
					rsAdapter.data.forEachIndexed { index, rsAdapterModel ->
						if (rsAdapterModel is DeviceModel) {
							rsAdapterModel.isSelected = index == position
						}
					}
					rsAdapter.notifyDataSetChanged()
				}
				rsAdapter.setEmptyView(R.layout.poincare_layout_card_galois_connect_empty_view) {

				}
			}
		}

		findViewOrNull<RecyclerView>(R.id.rv_device_list)?.apply {
			// The selection carries over by name. If nothing was selected, the last old row is
			// used. For example, with old rows A and B and nothing selected, B is used, so in a
			// new list of B, A and C the row B is selected.
			val selectModel = (adapter as? RsAdapter)?.data?.find { it is DeviceModel && it.isSelected } as? DeviceModel ?: (adapter as? RsAdapter)?.data?.lastOrNull() as? DeviceModel
			val connectingModel = (adapter as? RsAdapter)?.data?.find { it is DeviceModel && it.isConnecting } as? DeviceModel

			(adapter as? RsAdapter)?.data = scanResultList.map {
				DeviceModel(
					id = it.bssId,
					name = it.displayName,
					isSelected = it.displayName == selectModel?.name,
					isConnecting = it.displayName == connectingModel?.name
				) as IRsAdapterModel
			}.apply {
				// Every entry was built as a DeviceModel just above. If no name matched, the first
				// row is selected, so a non-empty list always has one row selected.
				if (!this.any { (it as DeviceModel).isSelected }) {
					(this.firstOrNull() as? DeviceModel)?.isSelected = true
				}
			}
		}
	}

	/**
	 * The helper and video are torn down before super.onDestroyed. The timer is then stopped and
	 * onDismiss is called last.
	 */
	override fun onDestroyed() {
		deviceHelper.destroy()
		contentView?.findViewById<VideoView>(R.id.vvDevice)?.stop()
		super.onDestroyed()
		timer.stop()
		onDismiss?.invoke()
	}

}
