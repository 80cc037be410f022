/*
 * Shows a bottom dialog with three linked wheels that pick a country code, a radio band and a
 * channel from a fixed JSON table, and reports the picks through a callback. Callers call
 * configure first to seed the initial and selected values. onContentViewCreated then binds the
 * views, parses the table into a map sorted by country code and moves each wheel to the current
 * selection. The adapters read selectedCountry and selectedApMode on every call, so a change on an
 * upper wheel reshapes the lower wheels. Each selection listener snaps the lower picks to valid
 * entries and then re-checks the OK button, which stays disabled while the picks equal the initial
 * values.
 */
package com.lansaren.android.module.galois.dialogs

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.google.gson.Gson
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.widget.RsDialog
import java.util.Locale
import java.util.SortedMap

/**
 * Extends RsDialog and supplies its theme, layout, gravity and outside-touch behaviour through
 * overrides; all view setup happens in onContentViewCreated.
 */
class WifiSettingDialog(context: Context) : RsDialog(context) {

    override fun getThemeStyle(): Int {
        return R.style.BottomInDialogStyle
    }

    private lateinit var okButton: TextView
    private lateinit var countryWheel: WheelView
    private lateinit var apModeWheel: WheelView
    private lateinit var apChannelWheel: WheelView

    // 可用信道
    private var countryMap: SortedMap<String, Map<String, List<Double>>> ? = null
    /**
     * Channels are held as Double because Gson turns JSON numbers in an untyped map into Double;
     * 0.0 stands for no channel given.
     */
    private var initialChannel   : Double = 0.0
    private var selectedChannel   : Double = 0.0
    /**
     * The initial values stay fixed after configure and serve only as the baseline for
     * updateOkButton.
     */
    private var initialCountry : String = ""
    private var initialApMode : String = ""
    private var selectedCountry : String = ""
    private var selectedApMode : String = ""

    /**
     * Filled by formatCountry, mapping each label it builds back to its country code.
     */
    val displayNames = mutableMapOf<String,String>()

    /**
     * Receives the channel as a whole-number string, so 149.0 is delivered as "149".
     */
    private var confirmCallback: ((country:String, apmode:String, channel:String)-> Unit)? = null

    /**
     * Maps band keys to labels: "a" shows as 5GHZ, "g" shows as 2.4GHZ, and any other key is shown
     * unchanged.
     */
    private fun String.formatBand(): String{
        if (isNullOrEmpty()){
            return ""
        }
        return when(this) {
            "a" -> "5GHZ"
            "g" -> "2.4GHZ"
            else -> this
        }
    }

    private fun String.formatCountry(): String{
        if (isNullOrEmpty()){
            return ""
        }
        // An empty language with the code as region makes displayCountry give the country name in
        // the device's default language.
        val l = Locale("",this)
        // When the name equals the string checked here, a fixed prefixed label is used instead; in
        // both cases the code is appended after the name.
        if (l.displayCountry == "台湾"){
            val s = String.format("中国台湾"+this)
            displayNames[s] = this
            return s
        }
        val s = String.format(l.displayCountry + this)
        displayNames[s] = this
        return s
    }

    private fun parseCountryMap() : SortedMap<String, Map<String, List<Double>>> {
        val json = "{\"CN\":{\"g\":[1,2,3,4,5,6,7,8,9,10,11,12,13],\"a\":[36,40,44,48,149,153,157,161,165]},\"JP\":{\"g\":[1,2,3,4,5,6,7,8,9,10,11,12,13]},\"US\":{\"a\":[149,153,157,161,165]},\"CA\":{\"a\":[149,153,157,161,165]},\"AU\":{\"a\":[149,153,157,161,165]},\"MY\":{\"a\":[149,153,157,161,165]},\"TH\":{\"a\":[149,153,157,161,165]},\"SG\":{\"a\":[149,153,157,161,165]}}"
        // Gson fills the untyped HashMap with Double numbers, so channel 36 becomes 36.0 and
        // compares equal to the Double fields.
        val result = Gson().fromJson(json, HashMap::class.java) as Map<String, Map<String, List<Double>>>
        // Sorting by code fixes the wheel order AU, CA, CN, JP, MY, SG, TH, US, so index 2 is CN.
        return result.toSortedMap()
    }

    fun configure(country: String?, apmode: String?, channel: String?, onConfirmSelectWifiConfigCallback: (country: String, apmode: String, channel: String) -> Unit): WifiSettingDialog {
        this.initialCountry   = country ?: ""
        this.initialApMode  = apmode ?: ""
        this.selectedCountry  = country ?: ""
        this.selectedApMode = apmode ?: ""
        if (channel.isNullOrEmpty()) {
            this.initialChannel = 0.0
            this.selectedChannel = 0.0
        } else {
            this.initialChannel = channel.toDouble()
            this.selectedChannel = channel.toDouble()
        }
        this.confirmCallback = onConfirmSelectWifiConfigCallback
        return this
    }

    private fun updateOkButton() {
        if (selectedCountry == initialCountry && selectedApMode == initialApMode && selectedChannel==initialChannel) {
            okButton.isEnabled = false
            okButton.alpha     = 0.3f
        } else {
            okButton.isEnabled = true
            okButton.alpha     = 1.0f
        }
    }

    override fun getLayoutId(): Int = R.layout.galois_layout_dialog_bottom_wifi

    override fun onContentViewCreated(contentView: View) {
        this.findViewById<View>(R.id.tv_cancel).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(v: View) {
                dismiss()
            }
        })
        // okButton is assigned before the wheel listeners are set, because each of them calls
        // updateOkButton.
        okButton = this.findViewById<TextView>(R.id.tv_ok).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    // Dismisses first, then passes the current picks; toInt drops the channel's
                    // fraction.
                    dismiss()
                    confirmCallback?.invoke(selectedCountry, selectedApMode, selectedChannel.toInt().toString())
                }
            })
        }
        countryWheel = this.findViewById<WheelView>(R.id.rv_country)
        apModeWheel = this.findViewById<WheelView>(R.id.rv_apmode)
        apChannelWheel = this.findViewById<WheelView>(R.id.rv_apchannel)

        // Gives all three wheels the same look: not cyclic, faded edges, no divider, white centre
        // text and grey outer text.
        listOf(countryWheel,apModeWheel,apChannelWheel).forEach {wheel->
            wheel.setCyclic(false)
            wheel.setAlphaGradient(true)
            wheel.setDividerType(WheelView.DividerType.NOTHING)
            wheel.setTextSize(15f)
            wheel.setLineSpacingMultiplier(3.3f)
            wheel.setTextColorCenter(Color.parseColor("#FFFFFF"))
            wheel.setTextColorOut(Color.parseColor("#575B66"))
        }

        // The table is parsed before any adapter or listener is attached, since they all read
        // countryMap.
        countryMap = parseCountryMap()
        countryWheel.adapter = object : WheelAdapter<String> {
            override fun getItem(index: Int): String {
                // An index past the end yields an empty key, which formatCountry turns into an
                // empty label.
                val key = countryMap?.keys?.elementAtOrNull(index) ?: ""
                return key.formatCountry()
            }
            override fun getItemsCount(): Int {
                return countryMap?.keys?.size ?: 0
            }
        }

        // Keeps the band and channel when the new country offers them and otherwise takes its
        // first band and first channel. For example, moving from CN/a/149 to JP gives g/1, because
        // JP lists only g.
        countryWheel.setOnItemSelectedListener {
            this.selectedCountry  = countryMap?.keys?.elementAtOrNull(it) ?: ""
            val apModeToChannels = countryMap?.get(this.selectedCountry) ?: mapOf()
            if (!apModeToChannels.containsKey(this.selectedApMode)) {
                this.selectedApMode = apModeToChannels.keys.first()
            }
            val channels = apModeToChannels[this.selectedApMode] ?: listOf()
            if (!channels.contains(this.selectedChannel)) {
                this.selectedChannel = channels.first()
            }
            // Repositions the lower wheels so they match the lists their adapters now return.
            apModeWheel.currentItem   = apModeToChannels.keys.indexOf(this.selectedApMode)
            apChannelWheel.currentItem = channels.indexOf(this.selectedChannel)
            updateOkButton()
        }

        // Looks up the current country's bands on each call, so the wheel follows country changes
        // without a new adapter.
        apModeWheel.adapter = object : WheelAdapter<String> {
            override fun getItem(index: Int): String {
                val apModeToChannels = countryMap?.get(selectedCountry) ?: mapOf()
                val key = apModeToChannels.keys.elementAtOrNull(index) ?: ""
                return key.formatBand()
            }
            override fun getItemsCount(): Int {
                return (countryMap?.get(selectedCountry) ?: mapOf()).size
            }
        }

        apModeWheel.setOnItemSelectedListener {
            val apModeToChannels = countryMap?.get(selectedCountry) ?: mapOf()
            // If the current country has no bands, the selection is left as it is.
            if (apModeToChannels.isEmpty()){
                return@setOnItemSelectedListener
            }
            this.selectedApMode = apModeToChannels.keys.elementAtOrNull(it) ?: ""
            val channels = apModeToChannels[this.selectedApMode] ?: listOf()
            // A channel offered in both bands is kept; otherwise the new band's first channel is
            // taken. For example, CN moving from g/6 to a gives 36.
            if (!channels.contains(this.selectedChannel)) {
                this.selectedChannel = channels.first()
            }
            apChannelWheel.currentItem = channels.indexOf(this.selectedChannel)
            updateOkButton()
        }

        apChannelWheel.adapter = object : WheelAdapter<String> {
            override fun getItem(index: Int): String {
                val apModeToChannels = countryMap?.get(selectedCountry) ?: mapOf()
                val channels = apModeToChannels[selectedApMode] ?: listOf()
                // Shows channels as whole numbers, so 36.0 is displayed as "36".
                return channels[index].toInt().toString()
            }
            override fun getItemsCount(): Int {
                val apModeToChannels = countryMap?.get(selectedCountry) ?: mapOf()
                val channels = apModeToChannels[selectedApMode] ?: listOf()
                return channels.size
            }
        }

        apChannelWheel.setOnItemSelectedListener {
            val apModeToChannels = countryMap?.get(selectedCountry) ?: mapOf()
            val channels = apModeToChannels[selectedApMode] ?: listOf()
            // Takes the channel at this position in the current country's list for the current
            // band.
            this.selectedChannel = channels[it]
            updateOkButton()
        }

        // Seeds the wheels from the values set by configure; a value that is not in the table
        // makes indexOf return -1.
        val apModeToChannels = countryMap?.get(selectedCountry) ?: mapOf()
        val channels = apModeToChannels[selectedApMode] ?: listOf()

        // An unknown country also yields -1 here, because the elvis operator only covers a null
        // map.
        countryWheel.currentItem = countryMap?.keys?.indexOf(selectedCountry) ?:0
        apModeWheel.currentItem   = apModeToChannels.keys.indexOf(selectedApMode)
        apChannelWheel.currentItem = channels.indexOf(selectedChannel)
        countryWheel.n()
        apModeWheel.n()
        apChannelWheel.n()
    }

    /**
     * A tap outside the dialog does not close it; the cancel and OK handlers call dismiss.
     */
    override fun isCanceledOnTouchOutside(): Boolean = false

    /**
     * Anchors the dialog to the bottom of the screen, matching the bottom-in theme style.
     */
    override fun getGravity(): Int = Gravity.BOTTOM
}
