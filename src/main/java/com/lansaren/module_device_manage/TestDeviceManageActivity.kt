/*
 * Runs a screen for trying out the Wi-Fi device manager. It lists scanned and saved devices in a
 * RecyclerView, and dialogs let the user connect to, forget or disconnect a device. The activity
 * is its own WifiConnectListener, so connection outcomes come back through the on-Connect
 * callbacks and update the adapter's connected mark and the saved list. A background thread wakes
 * once a second and posts refreshConnectionState to the UI thread, and onDestroy interrupts that
 * thread to stop it. The user ID typed in ed_userId is stored under deviceListUid by
 * reloadDeviceList, and that ID selects which saved devices are loaded.
 */
package com.lansaren.module_device_manage

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.wifi.WifiDeviceModel
import com.lansaren.module_device_manage.ui.WifiListAdapter
import com.lansaren.module_device_manage.wifi.WifiDeviceManagerImp
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiListChangeListener
import com.lansaren.module_device_manage.wifi.interfaces.WifiStateListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class TestDeviceManageActivity : AppCompatActivity(), WifiConnectListener {

    /**
     * The manager is built lazily on first use, once the activity exists, and every later call
     * shares this one instance.
     */
    private val wifiDeviceManager: DeviceManager by lazy {
        WifiDeviceManagerImp(this)
    }
    private val wifiListAdapter = WifiListAdapter()
    lateinit var displayWifiList: RecyclerView
    /**
     * Holds the polling thread so onDestroy can interrupt it; it is null before startRefreshThread
     * runs and after destruction.
     */
    private var refreshThread: Thread? = null

    companion object {

        private fun onPositiveClick(di: DialogInterface, i: Int) {

        }
        private fun onNegativeClick(di: DialogInterface, i: Int) {

        }

        /**
         * Marks the model being connected as the adapter's connected item; onConnectSuccess and
         * onConnectError later pass null to clear it.
         */
        private fun addWifiItemOnUi(
            activity: TestDeviceManageActivity,
            scanResultModel: ScanResultModel
        ) {
            activity.wifiListAdapter.setConnectedModel(scanResultModel)
        }

        /**
         * Interruption is the only way out. A Thread.sleep that is already running throws
         * InterruptedException, and an interrupt that arrives between sleeps makes the next sleep
         * throw, so onDestroy's interrupt ends the loop within about one tick.
         */
        private fun startRefreshLoop(activity: TestDeviceManageActivity) {
            while (true) {
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    return
                }
                // The views may only be touched on the main thread, so each tick posts the refresh
                // there instead of calling it directly.
                activity.runOnUiThread {
                    refreshConnectionState(activity)
                }
            }
        }

        /**
         * Shows the connection as SSID(BSSID) plus a state string, then looks up the scan result
         * for the connected network to show its signal and distance and to mark it selected in the
         * adapter.
         */
        private fun refreshConnectionState(activity: TestDeviceManageActivity) {
            val currentConnectionState = activity.wifiDeviceManager.connectionState
            activity.findViewById<TextView>(R.id.ssid)?.text =
                "${currentConnectionState.connectWifiInfo.ssid}(${currentConnectionState.connectWifiInfo.bssid})"
            activity.findViewById<TextView>(R.id.state)?.text = currentConnectionState.withWifiStateToString()
            var connectedSsid = currentConnectionState.connectWifiInfo.ssid
            // The SSID can come wrapped in double quotes. These two steps strip one quote from
            // each end so it compares equal to displayName, e.g. "Home" with quotes becomes Home.
            if (connectedSsid.startsWith("\"")) {
                connectedSsid = connectedSsid.substring(1, connectedSsid.length)
            }
            if (connectedSsid.endsWith("\"")) {
                connectedSsid = connectedSsid.substring(0, connectedSsid.length - 1)
            }
            // This takes the first scan result with a matching name. If scanResults is null or
            // nothing matches, connectedModel is null, the signal label reads "nullbBm" and
            // setSelectedModel receives null.
            val connectedModel =
                activity.wifiDeviceManager.scanResults?.find { it.displayName == connectedSsid }
            activity.findViewById<TextView>(R.id.signal)?.text =
                "${connectedModel?.RSSI}bBm"
            activity.findViewById<TextView>(R.id.distance)?.text = connectedModel?.getDistance()
            activity.wifiListAdapter.setSelectedModel(connectedModel)
        }
    }

    override fun onConnectSuccess(scanResultModel: ScanResultModel) {
        // Falls back to an empty ID when the field is missing or has no text.
        val uid = findViewById<EditText>(R.id.ed_userId)?.text?.toString()
            ?: ""
        // Records the connection under the current user ID; the returned value is only shown in
        // the toast.
        val saveResult = wifiDeviceManager.connectWithHistory(scanResultModel, uid, null)
        reloadDeviceList()
        ToastUtil.showShortToast("连接成功, 保存$saveResult")
        wifiListAdapter.setConnectedModel(null)
        // displayName is passed as both arguments of WifiDeviceModel.
        DeviceVModel.onWifiConnected(WifiDeviceModel(scanResultModel.displayName, scanResultModel.displayName))
    }

    override fun onConnectStarted(scanResultModel: ScanResultModel) {
        // Posts to the UI thread before touching the adapter.
        this.runOnUiThread {
            addWifiItemOnUi(this@TestDeviceManageActivity, scanResultModel)
        }
    }

    override fun onConnectError(errorMsg: String, errorCode: Int) {
        showWifiDialog(errorMsg)
        reloadDeviceList()
        wifiListAdapter.setConnectedModel(null)
    }

    override fun onConnectFailed(model: ScanResultModel) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_device_manage)
        displayWifiList = findViewById(R.id.rv_wifi_list)
        displayWifiList.layoutManager = LinearLayoutManager(this)
        displayWifiList.adapter = wifiListAdapter
        wifiListAdapter.clickListener = object : WifiListAdapter.ClickItemListener {
            override fun onItemClick(resultModel: ScanResultModel) {
                val inputView = EditText(this@TestDeviceManageActivity)
                inputView.apply {
                    // With no stored password the field only shows a hint. The positive button
                    // falls back to the hint when the input is blank, so a blank entry connects
                    // with the hint text as the password.
                    if (resultModel.password.isNullOrBlank()) {
                        hint = "0000000000"
                    } else {
                        setText(resultModel.password)
                    }
                }
                android.app.AlertDialog.Builder(this@TestDeviceManageActivity).setTitle("连接${resultModel.displayName}")
                    .setIcon(R.drawable.save)
                    .setView(inputView)
                    .setPositiveButton("确定") { _, _ ->
                        var password = inputView.text.toString()
                        if (password.isBlank()) {
                            password = inputView.hint.toString()
                        }
                        // The typed password is set on the copy, and the copy is what gets passed
                        // to connectWifi.
                        val model = resultModel.copy()
                        model.password = password
                        wifiDeviceManager
                            .connectWifi(model, this@TestDeviceManageActivity)
                    }.show()
            }

            override fun onItemLongClick(resultModel: ScanResultModel) {
                android.app.AlertDialog.Builder(this@TestDeviceManageActivity)
                    .setTitle("忘记${resultModel.displayName}").setIcon(R.drawable.nosave)
                    .setPositiveButton("确定") { _, _ ->
                        val userId = SPUtils.get("deviceListUid", "test_user") as String
                        wifiDeviceManager.bindWithHistory(resultModel, userId, null)
                        // Reloads the saved list so the adapter reflects the change made by
                        // bindWithHistory.
                        reloadDeviceList()
                    }
                    .setNeutralButton("取消", null)
                    .show()
            }

            override fun onSelectedItemLongClick(resultModel: ScanResultModel) {
                android.app.AlertDialog.Builder(this@TestDeviceManageActivity)
                    .setTitle("确定断开连接${resultModel.displayName}").setIcon(R.drawable.save)
                    .setPositiveButton("确定") { _, _ ->
                        wifiDeviceManager.disconnect(resultModel.displayName, object : DisconnectedCallback{
                            override fun onSuccess(id: String) {
                            }
                        })
                    }
                    .setNeutralButton("取消", null)
                    .show()
            }
        }

        // Passes throwaway Views because these methods double as layout click handlers that take a
        // View. The list listener is registered before polling starts.
        wifiListChanged(View(this))
        startRefreshThread()

        // Restores the last stored user ID into the field; setUserId then reloads the saved list
        // for it and stores it again.
        val uid = SPUtils.get(this, "deviceListUid", "test_user") as String
        findViewById<EditText>(R.id.ed_userId)?.setText(uid)
        setUserId(View(this))

    }


    /**
     * Only registers a state listener; the toasts report whether Wi-Fi started or failed.
     */
    fun enableWifi(view: View) {
        wifiDeviceManager.addWifiStateListener(object : WifiStateListener {
            override fun onStateStarted() {
                ToastUtil.showShortToast("WiFi初始化成功")
            }

            override fun onStateError(failReason: String) {
                ToastUtil.showShortToast("WiFi初始化失败 $failReason")
            }
        })
    }

    /**
     * WiFi 扫描
     */
    fun scanWifi(view: View) {
        wifiDeviceManager.startScan()
    }

    /**
     * 重置用户ID
     */
    fun setUserId(view: View) {
        reloadDeviceList()
    }

    /**
     * Reads the ID from the field, stores it under deviceListUid even when it is empty, and hands
     * that user's saved devices to the adapter.
     */
    private fun reloadDeviceList() {
        val uid = findViewById<EditText>(R.id.ed_userId)?.text?.toString()
            ?: ""
        SPUtils.put(this@TestDeviceManageActivity, "deviceListUid", uid)
        val wifiScanResults = wifiDeviceManager.getDeviceScanResults(uid)
        wifiListAdapter.setSavedResults(wifiScanResults)
    }

    @SuppressLint("SetTextI18n")
    private fun startRefreshThread() {
        val test = this@TestDeviceManageActivity
        // The thread keeps a reference to the activity until it is interrupted.
        val refreshThread = Thread {
            startRefreshLoop(test)
        }
        this.refreshThread = refreshThread
        refreshThread.start()
    }

    override fun onDestroy() {
        // The interrupt ends startRefreshLoop, and nulling the field drops the reference to the
        // thread.
        refreshThread?.interrupt()
        refreshThread = null
        super.onDestroy()
    }

    /**
     * WiFi 列表变化监听
     */
    fun wifiListChanged(view: View) {
        wifiDeviceManager.addWifiListChangeListener(object : WifiListChangeListener {
            override fun onWifiListChanged(wifiScanResult: Set<ScanResultModel>) {
                // Copies the set into a list because the adapter takes a list; the order follows
                // the set's iteration order.
                val wifiResultList = mutableListOf<ScanResultModel>()
                wifiResultList.addAll(wifiScanResult)
                wifiListAdapter.setScanResults(wifiResultList)

                val u = findViewById<TextView>(R.id.update)
                // Appends a dot on each update as a visible heartbeat. Once the text grows past 20
                // characters it resets to a single dot.
                u?.append(".")
                val updateTextLen = u?.text?.length ?: 0
                if (updateTextLen > 20) u?.text = "."

            }

            override fun onWifiListError(rsException: RsException) {
                ToastUtil.showShortToast("wifiList更新失败:$rsException")
            }

        })
    }



    /**
     * Shows connection errors. Both buttons route to companion handlers with empty bodies, so
     * clicking either one just dismisses the dialog.
     */
    private fun showWifiDialog(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.drawable.galois_pc_close)
        builder.setTitle("wifi提示")
        builder.setMessage(message)
        builder.setPositiveButton("确定") { a, b -> onPositiveClick(a, b) }
        builder.setNegativeButton("关闭") { a, b -> onNegativeClick(a, b) }
        builder.show()
    }
}
