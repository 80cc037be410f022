/*
 * A bottom dialog that scans nearby Wi-Fi networks, lists them, and passes the chosen name to
 * NetworkMsgInputDialog for credential entry. When the scan result arrives, onContentViewCreated
 * builds the adapter and stores the raw results in models, then populateList derives the displayed
 * rows from them. When the input dialog reports back, either resultCallback receives the outcome,
 * or two coroutines start: connectJob connects to the device after a delay, and timeoutJob closes
 * the dialog if no result comes. setConnectedWifi must be called before the content view is
 * created to show the connected row at start, because onContentViewCreated reads it only then.
 */
package com.lansaren.dimensionplus.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.MaxCountLayoutManager
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.widget.RsDialog
import com.lansaren.dimensionplus.R
import com.lansaren.module.device.ConnectParam
import com.lansaren.module.device.ResultConnectFail
import com.lansaren.module.device.ResultConnectStart
import com.lansaren.module.device.ResultConnectSuccess
import com.lansaren.module.device.RsDeviceHelper
import com.lansaren.module.device.TimeoutOfCommon
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.calroto.android.rsadapter.RsAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("SetTextI18n")
class NetworkChooseDialog(context: Context) : RsDialog(context) {

    /**
     * Unfiltered scan results; the displayed rows are always rebuilt from this list by
     * populateList.
     */
    private var models: List<NetworkChooseModel> = listOf()

    /**
     * Stays null until the scan result arrives, so populateList has no visible effect before then.
     */
    private var adapter: RsAdapter? = null // rv 的 adapter，数据改变的时候可刷新

    /**
     * Example: with connectedWifi "Office" and a scan of "Home", "Home", "", "Office", the
     * displayed list is "Home" followed by the "more" row.
     */
    fun populateList() {
        // 过滤 ap 模式名称
        val mid =
            models.filter {
                // Hides the network already shown as connected, and names containing "poincare-"
                // or "lansaren-camera" in any letter case.
                it.name != connectedWifi &&
                        !(it.name.lowercase()
                            .contains("poincare-") || it.name.lowercase().contains("lansaren-camera"))
            }
        // 按照 wifi 名称去重
        val list = mid
            .groupBy { it.name }
            .mapNotNull {
                val key = it.key
                // Groups with a blank name are dropped; for duplicate names the first scanned
                // entry is kept.
                if (key.isBlank()) null else it.value.firstOrNull()
            }.toMutableList<NetworkChooseModel>()
        // 末尾追加“更多”选项
        list.add(
            NetworkChooseModel(
                context.getString(R.string.rs_text_network_more),
                null, false
            )
        )
        adapter?.models = list
    }

    /**
     * Also overwritten with the name returned from the input dialog, which hides that network on
     * the next populateList.
     */
    private var connectedWifi: String? = null // 连接成功后的 wifi 名称

    fun setConnectedWifi(connectedWifi: String): NetworkChooseDialog {
        this.connectedWifi = connectedWifi
        return this
    }

    private var resultCallback: ((isSuccess: Boolean) -> Unit)? =
        null // 配网结果回调，设置后不再自动进行通信连接

    fun setResultCallback(block: ((isSuccess: Boolean) -> Unit)): NetworkChooseDialog {
        this.resultCallback = block
        return this
    }

    /**
     * If this is null, the delayed connect step does nothing, and only the 60 s timeout closes the
     * dialog.
     */
    private var deviceInfo: DeviceInfo? = null // 通信连接的相关参数

    fun setDeviceInfo(deviceInfo: DeviceInfo): NetworkChooseDialog {
        this.deviceInfo = deviceInfo
        return this
    }

    private val deviceHelper = RsDeviceHelper()
    private var connectJob: Job? = null
    private var timeoutJob: Job? = null

    @SuppressLint("SetTextI18n")
    override fun onContentViewCreated(view: View) {
        // A name set in advance shows the "connected" text; after a selection, the progress bar
        // shows instead.
        if (null == connectedWifi) {
            findViewById<ViewGroup>(R.id.layout_wifi_connected).visibility = View.GONE
        } else {
            findViewById<ViewGroup>(R.id.layout_wifi_connected).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb_connected).visibility = View.GONE
            findViewById<TextView>(R.id.tv_connected).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_name_connected).text = connectedWifi
        }

        // 初始化扫描列表
        NetWorkUtilKotlin.scanWifiNearby(context) {
            postWrapped {
                // Scanned entries are marked as normal items; only the appended "more" row uses
                // false.
                val list = it.map { d -> NetworkChooseModel(d.SSID, null, true) }
                val adapter = RsAdapter(findViewById<RecyclerView>(R.id.rv_wifi_scan)) { viewGroup, _: Int ->
                    NetworkChooseCard(viewGroup)
                }
                this.adapter = adapter
                findViewById<RecyclerView>(R.id.rv_wifi_scan).adapter = adapter
                val layoutManager = MaxCountLayoutManager(context)
                layoutManager.setMaxCount(5)
                findViewById<RecyclerView>(R.id.rv_wifi_scan).layoutManager = layoutManager
                models = list
                populateList()
                adapter.setItemClickedListener { i, view ->
                    val data = (this@NetworkChooseDialog.adapter!!.models[i] as? NetworkChooseModel?)
                    // The chosen network's name is passed to the input dialog; the "more" row
                    // passes an empty string instead.
                    NetworkMsgInputDialog(context).setCallback { isSuccess, wifiName ->
                        postWrapped {
                            // The row switches to its in-progress state, and the list is filtered
                            // again so the new name disappears from it.
                            this.connectedWifi = wifiName
                            findViewById<ViewGroup>(R.id.layout_wifi_connected).visibility =
                                View.VISIBLE
                            findViewById<TextView>(R.id.tv_connected).visibility = View.GONE
                            findViewById<ProgressBar>(R.id.pb_connected).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_name_connected).text = wifiName
                            populateList()
                        }
                        // When a callback is set, it returns here, so neither connectJob nor
                        // timeoutJob is started.
                        resultCallback?.let {
                            it(isSuccess)
                            return@setCallback
                        }
                        // A repeated submission restarts both timers instead of running two
                        // connection attempts at once.
                        connectJob?.cancel()
                        timeoutJob?.cancel()
                        // Waits 5 s, then connects with a 15 s connect timeout; a success or
                        // failure result ends the attempt.
                        connectJob = CoroutineScope(Dispatchers.Main).launch {
                            // 延时连接
                            delay(5 * 1000L)
                            deviceInfo?.apply {
                                deviceHelper.connect(
                                    ConnectParam.Builder(DeviceType.POINCARE, this)
                                        .setTimeout(TimeoutOfCommon(15 * 1000L))
                                        .build()
                                ) {
                                    RsLog.logConnection("helper NetworkChooseDialog connect result $it")
                                    when (it) {
                                        is ResultConnectStart -> {/*no op*/
                                        }

                                        is ResultConnectSuccess -> {
                                            // 这里的连接，真实的连接，通信服务的连接
                                            timeoutJob?.cancel()
                                            // Ends the delayed-connect coroutine together with the
                                            // timeout, then closes the dialog on either outcome.
                                            this@launch.cancel()
                                            RsLog.logDefault("poincare网络选择后通信成功")
                                            dismiss2()
                                        }

                                        is ResultConnectFail -> {
                                            timeoutJob?.cancel()
                                            this@launch.cancel()
                                            RsLog.logDefault("poincare网络选择后通信失败")
                                            dismiss2()
                                        }
                                        else -> Unit
                                    }
                                }
                            }
                        }
                        // A safety limit from the moment of submission. Example: a success at
                        // about 8 s cancels this job, so it never fires; with no result by 60 s,
                        // it cancels the connect attempt and closes the dialog.
                        timeoutJob = CoroutineScope(Dispatchers.Default).launch {
                            delay(60 * 1000L)
                            withContext(Dispatchers.Main) {
                                connectJob?.cancel()
                                dismiss2()
                            }
                        }
                    }.setWifiName(if (null != data && data.isNormalItem) data.name else "")
                        .show2()
                }
            }
        }
        // The close icon's id comes from the library's resources, not from this app's R.
        findViewById<ImageView>(com.calroto.android.R.id.iv_close).setOnClickListener(this@NetworkChooseDialog::onCloseClicked)
    }

    private fun onCloseClicked(view: View) {
        dismiss2()
    }

    /**
     * Releases the helper and cancels both jobs so neither pending delay runs after the dialog is
     * gone.
     */
    override fun onDestroyed() {
        super.onDestroyed()
        deviceHelper.destroy()
        connectJob?.cancel()
        timeoutJob?.cancel()
    }

    @StyleRes
    override fun getThemeStyle() = R.style.BottomInDialogStyle

    /**
     * Touching outside the dialog does not close it.
     */
    override fun isCanceledOnTouchOutside() = false

    override fun getGravity() = Gravity.BOTTOM

    @LayoutRes
    override fun getLayoutId() = R.layout.layout_dialog_network_choose
}
