/*
 * Supplies the capture library with one app-wide CaptureCallback whose answers are mostly fixed
 * values. Only two answers depend on the phone: isDeviceConnected checks Build.MODEL against a
 * list of model strings, and getDeviceHeading looks Build.MODEL up in a model-to-number table. No
 * method reads its deviceType argument, so every device type gets the same answer. Nothing changes
 * between calls, since the two tables are read-only and getPanShotConfig builds a new config each
 * time.
 */
package com.lansaren.dimensionplus.offline

import android.os.Build
import com.lansaren.android.capture.CaptureCallback
import com.lansaren.android.device.PanCollectIntervalTimeBase
import com.lansaren.android.device.PanShotConfig
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.PanCollectParams
import com.lansaren.android.model.PanMotorSpeed
import com.lansaren.android.model.PanShootFocusType
import com.lansaren.android.model.ValidateFileDataModel

/**
 * As an object it is a single shared instance, and its two tables are built once, when the object
 * is first used.
 */
object CaptureGlobalCallBack : CaptureCallback() {
    // 按 Build.MODEL 匹配的机型列表
    private val blockedModels = listOf(
        "ANA-AN00", "ANA-AL00", "ANA-TN00",
        "ELS-AN00", "ELS-TN00", "ELS-AN10", "ELS-TN10",
        "ELE-AL00", "ELE-TL00", "VOG-AL00", "VOG-AL10",
        "VOG-TL00", "HMA-AL00", "HMA-TL00", "TAS-AL00",
        "TAS-AN00", "TAS-TN00", "TAS-TL00", "LIO-AL00",
        "LIO-TL00", "LIO-AN00", "LIO-TN00", "BNE-AL00",
        "CET-AL60", "DCO-AL00", "CET-AL00", "CLT-AL00",
        "CLT-AL01", "CLT-AL00l", "CLT-TL00", "CLT-TL01",
        "LYA-AL00", "LYA-AL10", "LYA-TL00", "OCE-AN10",
        "OCE-AN50", "OCE-AL50", "NOH-AN00", "NOH-AN01",
        "NOH-AL00", "NOH-AL10", "22041216UC", "2201123C",
        "22041216C", "22081212C", "22101316UCP", "22127RK46C",
        "ABR-AL60", "ANA-AN00", "ANG-AN00", "CDY-AN00",
        "EVR-AL00", "HMA-AL00", "IN2010", "JEF-AN00",
        "LIO-AN00", "M2007J1SC", "M2102K1C", "Mi 10",
        "MT2110", "NOH-AN00", "Redmi K30 5G", "SM-G9810",
        "TAS-AL00", "VOG-AL00", "SM-S9180", "2206122SC",
        "ABR-AL90", "ABR-AL60", "JAD-AL80", "BRA-AL00",
    )


    // 关联 Build.MODEL 和 scale 的键值对
    private val modelScales : Map<String, Any> = mapOf(
        "2106118C" to 72.1,
        "ELS-AN00" to 72.2,
        "V1901A" to 64.7,
        "ANA-AN00" to 72.3,
        "V2156A" to 60.4,
        "V2072A" to 59,
        "MHA-AL00" to 64.6,
        "NAM-AL00" to 72.8,
        "V2207A" to 71.6,
        "V2231A" to 71.6,
        "LSA-AN00" to 72.5,
        "iPhone9,2" to 63.9,
        "PGP110" to 71.7,
        "ABR-AL00" to 71.6,
        "2112123AC" to 71.3,
        "PGKM10" to 71.4,
        "PGIM10" to 71.5,
        "FIO-BD00" to 72.8,
        "22061218C" to 78.6,
        "V2172A" to 71.9,
        "JLH-AN00" to 72.1,
        "PEDM00" to 71.5,
        "GLA-AL00" to 71.7,
        "RMX3366" to 71.4,
        "NOH-AN01" to 67.6,
        "ELZ-AN00" to 72.6,
        "22081212C" to 71.5,
        "Hebe-BD00" to 73,
        "NTH-AN00" to 72.4,
        "MT2110" to 71.3,
        "PDSM00" to 58.7,
        "EML-AL00" to 65.1,
        "ANG-AN00" to 72.5,
        "PDRM00" to 71.6,
        "TYH612M" to 71.9,
        "PGBM10" to 73.9,
        "FNE-AN00" to 72.4,
        "SP200" to 72.1,
        "LE2110" to 71.3,
        "V2134A" to 72.8,
        "LGE-AN00" to 71.9,
        "HPB-AN00" to 72.7,
        "V2162A" to 72.8,
        "M2102K1AC" to 73.1,
        "SDY-AN00" to 72.6,
        "PGAM10" to 73.5,
        "TFY-AN00" to 72.6,
        "ABR-AL60" to 71.9,
        "ELZ-AN20" to 72.4,
        "RTE-AL00" to 73,
        "PENM00" to 71.4,
        "SM-S9060" to 72.8,
        "NCO-AL00" to 72.5,
        "iPhone9,1" to 63.8,
        "CHL-AN00" to 72.3,
        "ELZ-AN10" to 72.8,
        "JAD-AL00" to 72.1,
        "V2183A" to 72.7,
        "M2102K1C" to 73.2,
        "V2012A" to 74,
        "RMX3560" to 71.6,
        "2201123C" to 71.4,
        "OCE-AN50" to 72,
        "RNA-AN00" to 72.6,
        "BAC-AL00" to 63.6,
        "CDY-AN90" to 72.3,
        "TNA-AN00" to 72.6,
        "SEA-AL10" to 71,
        "2203121C" to 72.8,
        "HJC-AN90" to 72,
        "JLN-AL00" to 72.9,
        "V2048A" to 68.2,
        "V2171A" to 71.9,
        "PECM30" to 62.1,
        "JSC-AN00" to 72.2,
        "V2217A" to 71.6,
        "PFZM10" to 73.4,
        "V2056A" to 72.8,
        "Hera-BD00" to 72.9,
        "iPhone10,3" to 68.6,
        "V2219A" to 57.8,
        "RMX3562" to 71.8,
        "YOK-AN10" to 72.8,
        "ALH-BD00" to 72.7,
        "LE2120" to 71.4,
        "PFJM10" to 73.4,
        "V2002A" to 72.1,
        "NTN-AN20" to 72.6,
        "TAS-AN00" to 74.2,
        "PEEM00" to 71.5,
        "MGZ-BD00" to 72.5,
        "ELS-AN10" to 72.3,
        "PFFM10" to 71.5,
        "2209129SC" to 74.3,
        "JSC-AL50" to 72.5,
        "iPhone8,1" to 62.5,
        "V2218A" to 71.6,
        "CDY-AN00" to 70.6,
        "OCE-AN10" to 67.4,
        "PDYM20" to 62,
        "ALA-AN70" to 72.2,
        "iPhone8,2" to 62.4,
        "PECT30" to 62.5,
        "SM-S9010" to 73.1,
        "HMA-AL00" to 71.3,
        "PACM00" to 72.5,
        "YAL-AL10" to 71.2,
        "MEIZU 18 Pro" to 71.2,
        "VOG-AL00" to 73.6,
        "NOH-AN00" to 67.7,
        "PCPM00" to 67.4,
        "V2186A" to 73.1,
        "VKY-AL00" to 64.7,
        "CET-AL00" to 76,
        "BRQ-AN00" to 70.3,
        "VCE-AL00" to 70.1,
        "22041211AC" to 73.6,
        "EBG-AN10" to 72.7,
        "RMX3310" to 71.5,
        "SP300" to 72.6,
        "V2121A" to 66.9,
        "MEIZU 18s Pro" to 71.1,
        "V2141A" to 72.6,
        "JNY-AL10" to 70.8,
        "XT2201-2" to 72,
        "V2163A" to 72.8,
        "NE2210" to 71.5,
        "ELE-AL00" to 71.5,
        "NEW-AN90" to 72.5,
        "PBCT10" to 67.3,
        "JEF-AN20" to 71.2,
        "V2185A" to 73,
        "JER-AN20" to 70.6,
        "EBG-AN00" to 71.1,
        "PFDM00" to 73.3,
        "RMX3300" to 71.8,
        "PDPM00" to 73.7,
        "Lenovo L71091" to 72.1,
        "V2031EA" to 70.2,
        "SM-S9080" to 73.1,
        "V2170A" to 73.1,
        "AVA-PA00" to 71.7,
        "iPhone15,2" to 70,
        "iPhone15,3" to 70,

        "PEMM20" to 60.9,
        "V2123A" to 60.9,
        "MAO-AL00" to 67,
        "PEMM00" to 60.9,
        "CTR-AL00" to 66.9,

        "ADY-AL00" to 63.5,
        "ALN-AL10" to 63.5,
        "ADY-AL10" to 68,
        "EVA-AL10" to 63.6,
        "HBN-AL00" to 63.5,
        "HBN-AL10" to 63.5,
        "HBN-AL80" to 63.5,
        "HBP-AL00" to 64.3,
        "HMA-TL00" to 64.8,
        "iPhone9,3" to 63.4,
        "iPhone9,4" to 63.5,
        "MI 6X" to 62.3,
        "OPPO R9sk" to 61.9,
        "PCEM00" to 67.5,
        "SP210" to 66.3,
        "STF-AL00" to 64,
        "STG-AL00" to 65.7,
        "TYH632M" to 63.5,
        "VIE-AL10" to 64.8,





    )
    override fun getPanShotConfig(): PanShotConfig {
        val panParams = PanCollectParams(9, 9, -1f)
        // A new PanShotConfig is built on each call, so changes one caller makes to it do not
        // reach other callers.
        return PanShotConfig().apply {
            params = panParams

            // forceRecord, autoSubmit, enableQualityCheck and enableAutoStop are all switched on
            // for every config this returns.
            forceRecord = true

            autoSubmit = true

            enableQualityCheck = true

            enableAutoStop = true

            // The four bases cover 0 up to Double.MAX_VALUE with no gaps, because each one's
            // second value equals the next one's first (0.005, 0.02, 0.04). Across them, the third
            // value rises 0.0, 0.1, 0.2, 0.5.
            intervalTimeBases = listOf(
                PanCollectIntervalTimeBase(0.0, 0.005, 0.0),
                PanCollectIntervalTimeBase(0.005, 0.02, 0.1),
                PanCollectIntervalTimeBase(0.02, 0.04, 0.2),
                PanCollectIntervalTimeBase(0.04, Double.MAX_VALUE, 0.5)
            )
        }
    }

    /**
     * A fixed mode value; no device or settings state is read here.
     */
    override fun getDefaultCaptureMode(): Int = 2

    /**
     * Every file passes: the pair is always true with an empty message, and the model's contents
     * are never read.
     */
    override fun validateFile(validateFileData: ValidateFileDataModel): Pair<Boolean, String?> = true to ""

    /**
     * The same limit of 100 applies to each device type, because deviceType is not read.
     */
    override fun getDeviceLimit(deviceType: DeviceType): Int = 100

    /**
     * True only when Build.MODEL equals one of the listed strings exactly, including case. Entries
     * that appear twice, such as "ANA-AN00", do not change the result.
     */
    override fun isDeviceConnected(deviceType: DeviceType): Boolean =
        blockedModels.contains(Build.MODEL)


    // 按 Build.MODEL 查表，未收录的机型返回 -1
    override fun getDeviceHeading(deviceType: DeviceType): Float {
        // Values are typed Any because the table mixes Double and Int literals, and going through
        // toString() handles both. For example, 72.1 becomes "72.1" and then 72.1f, and 59 becomes
        // "59" and then 59.0f. Every entry is numeric, so toFloat gets a parsable string.
        return modelScales[Build.MODEL]?.toString()?.toFloat() ?: -1f
    }

    /**
     * Fixed speed pair (3, 3) for every capture.
     */
    override fun getPanMotorSpeed(): PanMotorSpeed = PanMotorSpeed(3, 3)

    /**
     * Focus type "mf" with the value 1.0f, which is what 1.toFloat() yields.
     */
    override fun getPanFocusType(): PanShootFocusType = PanShootFocusType("mf", 1.toFloat())

    /**
     * Returns 20f for every device type. The modelScales table is not used here; only
     * getDeviceHeading reads it.
     */
    override fun getDeviceScale(deviceType: DeviceType): Float = 20f

    /**
     * True for every device type.
     */
    override fun isTiltSupported(deviceType: DeviceType): Boolean {
        return true
    }

    /**
     * Auto-connect is requested for every device type.
     */
    override fun shouldAutoConnect(deviceType: DeviceType): Boolean = true




    /**
     * Reports location as enabled without checking any system setting.
     */
    override fun isLocationEnabled(): Boolean {
        return true
    }
}
