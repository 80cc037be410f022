/*
 * Shows a bottom dialog with three linked wheels for choosing a Wi-Fi country, band and channel,
 * and passes the choice to a callback when OK is tapped. A fixed JSON table is parsed into a map
 * sorted by country. The band and channel wheel adapters read selectedCountry and selectedApMode
 * on every query, so each selection listener updates those fields before repositioning the wheels
 * below it. initViews reads the selected fields to place the wheels, so values from
 * setInitialValues must already be set by then. The OK button is enabled only while the selection
 * differs from the starting values.
 */
package com.lansaren.android.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.lansaren.android.ui.R
import com.lansaren.android.ui.RsDialog
import java.util.Locale
import java.util.SortedMap

class WifiSettingDialog(context: Context) : RsDialog(context) {

    override fun getDialogStyle(): Int =
        com.lansaren.android.ui.R.style.BottomInDialogStyle

    private lateinit var okButton: TextView

    private lateinit var countryWheel: WheelView
    private lateinit var apModeWheel: WheelView
    private lateinit var apChannelWheel: WheelView

    // Wi-Fi 配置数据
    private var wifiConfigs: SortedMap<String, Map<String, List<Double>>>? = null
    /**
     * Kept as Double so contains and equals match the Gson values: channel "149" becomes 149.0,
     * matching the parsed 149.0.
     */
    private var initialChannel: Double = 0.0
    private var selectedChannel = 0.0
    // 点击确定时回调
    private var onConfirmCallback: ((String, String, String) -> Unit)? = null

    private var originalCountry = "" // 原始设置的国家
    private var originalApMode = ""  // 原始设置的频段
    private var selectedCountry = "" // 当前选中的国家
    private var selectedApMode = ""  // 当前选中的频段

    /**
     * Filled by formatCountryLabel each time a country label is rendered, keyed by the shown
     * label.
     */
    private val displayToCode : MutableMap<String, String> = mutableMapOf() // 国家映射


    // 从Json中解析Wi-Fi配置
    private fun parseWifiConfigs(): SortedMap<String, Map<String, List<Double>>> {
        val wifiConfigsJson = """
            {
                "AU": {
                    "a": [149, 153, 157, 161, 165]
                },
                "CA": {
                    "a": [149, 153, 157, 161, 165]
                },
                "CN": {
                    "g": [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13],
                    "a": [36, 40, 44, 48, 149, 153, 157, 161, 165]
                },
                "JP": {
                    "g": [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13],
                    "a": [36, 40, 44, 48]
                },
                "MY": {
                    "a": [149, 153, 157, 161, 165]
                },
                "SG": {
                    "a": [149, 153, 157, 161, 165]
                },
                "TH": {
                    "a": [149, 153, 157, 161, 165]
                },
                "US": {
                    "g": [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11],
                    "a": [149, 153, 157, 161, 165]
                }
            }
        """.trimIndent()
        val gson = Gson()
        // Parsed into a raw map and cast unchecked, so channel 149 arrives as 149.0. Sorting by
        // key keeps wheel indexes stable, with AU at index 0 and US at index 7.
        val rawConfigs = gson.fromJson(wifiConfigsJson, HashMap::class.java) as Map<String, Map<String, List<Double>>>
        // 对Json数据按键进行字母排序
        return rawConfigs.toSortedMap()
    }

    /**
     * Returns the dialog so calls can be chained. The same values become both the original and the
     * current selection, so the OK button starts disabled.
     */
    fun setInitialValues(country: String?, apMode: String?, channel: String?, onConfirmSelectWifiConfigCallback: (String, String, String) -> Unit): WifiSettingDialog {
        // 设置原始值
        originalCountry = country ?: ""
        originalApMode = apMode ?: ""
        // 设置当前选中的值
        selectedCountry = country ?: ""
        selectedApMode = apMode ?: ""
        // 设置初始信道
        if (channel.isNullOrEmpty()) {
            // A null or empty channel gives 0.0, which matches no channel in the table.
            initialChannel = 0.0
            selectedChannel = initialChannel
        }
        else {
            initialChannel = channel.toDouble()
            selectedChannel = initialChannel
        }
        onConfirmCallback = onConfirmSelectWifiConfigCallback
        return this
    }

    override fun getDimAmount(): Float =
        0f

    override fun getGravity(): Int =
        Gravity.BOTTOM

    override fun getLayoutResId(): Int =
        R.layout.rs_layout_dialog_bottom_wifi

    override fun onCreateContent(view: View) {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }

        okButton = findViewById<TextView>(R.id.tv_ok)
        // Dismisses first, then reports the channel as whole-number text: 149.0 is sent as "149".
        okButton.setOnClickListener {
            dismiss()
            onConfirmCallback?.invoke(selectedCountry, selectedApMode, selectedChannel.toInt().toString())
        }

        countryWheel = findViewById<WheelView>(R.id.rv_country)
        apModeWheel = findViewById<WheelView>(R.id.rv_apmode)
        apChannelWheel = findViewById<WheelView>(R.id.rv_apchannel)

        // All three wheels share the same non-cyclic, faded look.
        for (wheel in listOf(countryWheel, apModeWheel, apChannelWheel)) {
            wheel.setCyclic(false)
            wheel.setAlphaGradient(true)
            wheel.setDividerType(WheelView.DividerType.NOTHING)
            wheel.setTextSize(15f)
            wheel.setLineSpacingMultiplier(3.3f)
            wheel.setTextColorCenter(Color.parseColor("#FFFFFF"))
            wheel.setTextColorOut(Color.parseColor("#575B66"))
        }

        // Parsed on every view build, before any adapter is queried.
        wifiConfigs = parseWifiConfigs()

        // 设置国家、频段的Wheel区域
        countryWheel.adapter = object : WheelAdapter<String> {
            override fun getItemsCount() = wifiConfigs?.size ?: 0

            override fun getItem(index: Int): String {
                // Gets the code at this index by walking the sorted key set. An index out of range
                // gives an empty label.
                val country = wifiConfigs?.keys?.elementAtOrNull(index) ?: ""
                return formatCountryLabel(country)
            }
        }
        // Changing country keeps the current band and channel when the new country has them and
        // falls back otherwise. For example, moving from CN with band "g" and channel 6 to AU: AU
        // has only "a", so the band becomes "a", and 6.0 is not in its list, so the channel
        // becomes 149.0.
        countryWheel.setOnItemSelectedListener { index ->
            val country = wifiConfigs?.keys?.elementAtOrNull(index) ?: ""
            selectedCountry = country

            val apModes = wifiConfigs?.get(country) ?: emptyMap()

            if (!apModes.containsKey(selectedApMode)) {
                selectedApMode = apModes.keys.last()
            }

            val channels = apModes[selectedApMode] ?: emptyList()
            if (!channels.contains(selectedChannel)) {
                selectedChannel = channels.first()
            }
            // The band and channel adapters already read the new selectedCountry, so only the
            // positions need resetting.
            apModeWheel.setCurrentItem(apModes.keys.indexOf(selectedApMode))
            apChannelWheel.setCurrentItem(channels.indexOf(selectedChannel))
            updateOkButtonState() // 更新按钮
        }

        // Recomputed from selectedCountry on every call, so the band list follows country changes
        // without a new adapter.
        apModeWheel.adapter = object : WheelAdapter<String> {
            override fun getItemsCount(): Int {
                val country = selectedCountry
                val apModes = wifiConfigs?.get(country) ?: emptyMap()
                return apModes.size
            }

            override fun getItem(index: Int): String {
                val country = selectedCountry
                val apModes = wifiConfigs?.get(country) ?: emptyMap()
                val apMode = apModes.keys.elementAtOrNull(index) ?: ""
                return formatApModeLabel(apMode)
            }
        }

        apModeWheel.setOnItemSelectedListener { index ->
            val country = selectedCountry
            val apModes = wifiConfigs?.get(country) ?: emptyMap()
            // With no bands for the selected country, nothing changes.
            if (apModes.isEmpty()) return@setOnItemSelectedListener

            val apMode = apModes.keys.elementAtOrNull(index) ?: ""
            selectedApMode = apMode
            val channels = apModes[selectedApMode] ?: emptyList()

            // The channel is kept only if the new band offers it. Otherwise the band's first
            // channel is used.
            if (!channels.contains(selectedChannel)) {
                selectedChannel = channels.first()
            }
            apChannelWheel.setCurrentItem(channels.indexOf(selectedChannel))
            updateOkButtonState()
        }

        // 设置信道的Wheel区域
        apChannelWheel.adapter = object : WheelAdapter<String> {
            // The list comes from the current country and band fields, so its length changes with
            // both wheels.
            override fun getItemsCount(): Int {
                val country = selectedCountry
                val apModes = wifiConfigs?.get(country) ?: emptyMap()
                val apMode = selectedApMode
                val channels = apModes[apMode] ?: emptyList()
                return channels.size
            }

            override fun getItem(index: Int): String {
                val country = selectedCountry
                val apModes = wifiConfigs?.get(country) ?: emptyMap()
                val apMode = selectedApMode
                val channels = apModes[apMode] ?: emptyList()
                // toInt drops the fraction, so the wheel shows "149" rather than "149.0".
                return channels[index].toInt().toString()
            }
        }
        apChannelWheel.setOnItemSelectedListener { index ->
            val country = selectedCountry
            val apModes = wifiConfigs?.get(country)
            val apMode = selectedApMode
            val channels = apModes?.get(apMode) ?: emptyList()
            // Stores the Double from the table so later contains and equals checks match exactly.
            selectedChannel = channels[index]
            updateOkButtonState() // 更新按钮
        }

        // 设置Wheel区域当前值
        val apModes = wifiConfigs?.get(selectedCountry) ?: emptyMap()
        val channels = apModes[selectedCountry.let { selectedApMode }] ?: emptyList()
        val countryIndex = wifiConfigs?.keys?.indexOf(selectedCountry) ?: 0
        countryWheel.setCurrentItem(countryIndex)
        apModeWheel.setCurrentItem(apModes.keys.indexOf(selectedApMode))
        apChannelWheel.setCurrentItem(channels.indexOf(selectedChannel))

        countryWheel.n()
        apModeWheel.n()
        apChannelWheel.n()
    }

    // 更新按钮状态：与原始设置相同时禁用确定按钮
    private fun updateOkButtonState() {
        // Double equals compares the values: if the original was US, "a", 149, then moving to 153
        // enables OK and moving back to 149 disables it again.
        val isUnchanged = selectedCountry == originalCountry
                && selectedApMode == originalApMode
                && selectedChannel.equals(initialChannel)

        if (isUnchanged) {
            okButton.isEnabled = false
            okButton.alpha = 0.3f
        } else {
            okButton.isEnabled = true
            okButton.alpha = 1.0f
        }
    }

    private fun formatCountryLabel(countryCode: String?): String {
        if (countryCode.isNullOrEmpty()) return ""
        // A Locale with an empty language and only this region gives the country name in the
        // device's default language. The label is that name followed by the code, e.g. "United
        // StatesUS" in English. One display name is replaced by a fixed label before the code.
        val locale = Locale("", countryCode)
        val displayName =
            if (locale.displayCountry == "台湾") "中国台湾$countryCode" else String.format(locale.displayCountry + countryCode)
        // Records the shown label so it can be mapped back to its code.
        displayToCode[displayName] = countryCode
        return displayName
    }

    /**
     * "a" is shown as 5GHZ, "g" as 2.4GHZ, and any other code as it is.
     */
    private fun formatApModeLabel(apMode: String?): String {
        if (apMode.isNullOrEmpty()) return ""
        return when (apMode) {
            "a" -> "5GHZ"
            "g" -> "2.4GHZ"
            else -> apMode
        }
    }
}
