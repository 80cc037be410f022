/*
 * Parses an XML properties document into a PropertiesHolder that records, for each gimbal model,
 * which features it supports and which minimum firmware versions those features need.
 * parseProperties first checks the header through readVersion. It then registers BLE UUID profiles
 * in the shared BleUuidRegistry and reads the auto-shutdown reasons. After that it walks each
 * gimbal element and fills one BleProperties through the load helpers. The helpers share the
 * attribute readers at the bottom and readFirmwareRequirements, which maps firmware type to
 * version string. Any exception is logged and yields null, and the input stream is closed in every
 * case.
 */
package com.telnevia.lib.gimbal.ble

import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import androidx.core.util.putAll
import androidx.core.util.set
import cn.wandersnail.commons.util.IOUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.CameraBrand
import com.telnevia.lib.gimbal.entity.CameraInfo
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.property.AutoShutReason
import com.telnevia.lib.gimbal.property.FirmwareProperty
import com.telnevia.lib.gimbal.property.PropertiesHolder
import com.telnevia.lib.gimbal.property.Property
import com.telnevia.lib.gimbal.property.PropertyGroup
import java.io.InputStream
import java.util.UUID
import org.dom4j.Document
import org.dom4j.Element
import org.dom4j.Node
import org.dom4j.io.SAXReader

/**
 * Has no fields of its own, so each parseProperties call builds a fresh holder; only the UUID
 * registry is shared between calls.
 */
internal class PropertiesLoader {
    companion object {

    }

    /**
     * Returns null on any exception. That covers malformed XML, a failed header check, a missing
     * uuidInfos node, a bad UUID string or a failed cast in a helper. The stream is closed in the
     * finally block, so the caller cannot read from it afterwards.
     */
    fun parseProperties(input: InputStream): PropertiesHolder? {
        val holder: PropertiesHolder
        try {
            val reader = SAXReader()
            reader.encoding = "utf-8"
            // A read failure here is caught below and turns into a null result with an error log.
            val document = reader.read(input)
            holder = PropertiesHolder()
            //读取版本信息
            holder.version = readVersion(document)
            //读取UUID信息
            loadUuidInfos(document)

            // Auto-shutdown reasons are optional; the helper skips them when their section is
            // absent.
            loadAutoShutdownReasons(document, holder)

            // Collected locally and copied into the holder only after every gimbal element has
            // parsed, so a failure midway adds no gimbal entries to the holder.
            val allProperties = HashMap<String, BleProperties>()

            // The XPath matches gimbal elements at any depth under props, in document order.
            document.selectNodes("//props//gimbal").forEach { node ->
                val bleProperties = BleProperties()

                val gimbal = node as Element

                // Must run before the other helpers: loadAutoRotation reads protocolType, and the
                // map key at the end of the loop is the model read here.
                loadBasicInfo(bleProperties, gimbal)
                loadFirmwares(gimbal, bleProperties)
                loadMotorStrength(gimbal, bleProperties)
                loadAutoStrength(gimbal, bleProperties)
                loadCustomStrength(gimbal, bleProperties)
                loadJoystickControl(gimbal, bleProperties)
                loadJoystickRollControl(gimbal, bleProperties)


                loadPropertyGroup(gimbal, bleProperties.followModeProperty, "followMode")

                loadProperty(gimbal, bleProperties.joystickSettingProperty, "joystickSetting")
                loadCameraConnection(gimbal, bleProperties)


                loadPropertyGroup(gimbal, bleProperties.triggerKeyConfigProperty, "triggerKey")

                loadPropertyGroup(
                    gimbal,
                    bleProperties.gimbalModePowerOnProperty,
                    "gimbalModePowerOn"
                )
                loadModeKey(gimbal, bleProperties)
                loadAutoRotation(gimbal, bleProperties)
                loadShootingScene(gimbal, bleProperties)
                loadProperty(gimbal, bleProperties.horizontalCalibrationProperty, "horizontalCalibration")
                loadProperty(gimbal, bleProperties.timelapsePathProperty, "timelapsePath")
                loadProperty(gimbal, bleProperties.rotateSpecifiedAngleProperty, "rotateSpecifiedAngle")
                loadProperty(gimbal, bleProperties.followSettingProperty, "followSetting")
                loadProperty(gimbal, bleProperties.defaultModeGimbalPowerOnProperty, "defaultModeGimbalPowerOn")
                loadProperty(gimbal, bleProperties.autoSceneProperty, "autoSceneProperty")

                loadElectricity(gimbal, bleProperties)

                // Keyed by model, so a later gimbal element with the same model replaces an
                // earlier one.
                allProperties[bleProperties.model] = bleProperties
            }

            // UUID profiles registered earlier stay in BleUuidRegistry even when a later step
            // throws and null is returned.
            holder.propertiesMap.putAll(allProperties)
            Gimbal.instance.logger.log(Log.DEBUG, "properties file load succeeded. version = ${holder.version}")
        } catch (e: Exception) {
            Gimbal.instance.logger.log(Log.ERROR, "properties file parsing failed", e)
            return null
        } finally {
            IOUtils.close(input)
        }
        return holder
    }

    /**
     * 读取配置文件版本信息，并校验配置类型和加载器版本，格式不符时抛出异常
     */
    private fun readVersion(document: Document): Int {
        // Each node is looked up anywhere under props; only the first match of each is used.
        val verNode = document.selectSingleNode("//props//ver")
        val typeNode = document.selectSingleNode("//props//configType")
        val loaderVerNode = document.selectSingleNode("//props//loaderVer")
        // All three values must be present and non-empty, and the next lines also require them to
        // parse as integers; otherwise a format error is thrown.
        if (verNode == null || typeNode == null || loaderVerNode == null
            || TextUtils.isEmpty(typeNode.text) || TextUtils.isEmpty(verNode.text)
            || TextUtils.isEmpty(loaderVerNode.text)
        ) {
            throw Exception("properties file format error")
        }
        val version = verNode.text.toIntOrNull() ?: throw Exception("properties file format error")
        val type =
            typeNode.text.toIntOrNull() ?: throw Exception("properties file format error")
        val loaderVer =
            loaderVerNode.text.toIntOrNull() ?: throw Exception("properties file format error")
        // Only configType 0 is accepted by this loader.
        if (type != 0) {
            throw Exception("properties type does not match")
        }

        // A loaderVer of 19 or lower passes; 20 or more throws, because the file needs a newer
        // loader than this one.
        if (19 < loaderVer) {
            throw Exception("PropertiesLoader version is too low")
        }
        return version
    }

    private fun loadUuidInfos(document: Document) {
        // The cast throws when the uuidInfos node is absent, which makes the whole parse return
        // null.
        val uuidInfos = document.selectSingleNode("//props//uuidInfos") as Element
        val it = uuidInfos.elementIterator()
        while (it.hasNext()) {
            val element = it.next() as Element
            val profile = BleUuidProfile()
            profile.type = readInt(element, "type")
            profile.name = element.valueOf("@desc")
            profile.notifyUuid = UUID.fromString(element.element("notifyService").text)
            profile.readUuid = UUID.fromString(element.element("writeService").text)
            profile.writeUuid = UUID.fromString(element.element("notifyCharc").text)
            profile.indicateUuid = UUID.fromString(element.element("writeCharc").text)
            // Profiles are keyed by type, so a repeated type replaces the earlier profile, and a
            // missing type attribute registers under -1.
            BleUuidRegistry.getProfiles()[profile.type] = profile
        }
    }

    private fun loadAutoShutdownReasons(document: Document, holder: PropertiesHolder) {
        (document.selectSingleNode("//props//autoShutdownReason") as? Element)?.elementIterator()?.let {
            while (it.hasNext()) {
                val element = it.next() as Element
                val reason = AutoShutReason(readInt(element, "code"))
                reason.descriptionCn = element.valueOf("@descriptionCn")
                reason.descriptionEn = element.valueOf("@descriptionEn")
                // Reasons are keyed by code; a repeated code keeps the last element read.
                holder.autoShutdownReasons[reason.code] = reason
            }
        }
    }

    private fun loadBasicInfo(bleProperties: BleProperties, element: Element) {

        bleProperties.apply {
            model = element.valueOf("@model")
            bleNameRegex = element.valueOf("@bleNameRegex")
            otaNameRegex = element.valueOf("@otaNameRegex")
            // Falls back to the model attribute when officialModel is empty or absent.
            officialModel =
                element.valueOf("@officialModel").ifEmpty { bleProperties.model }
            // Missing numeric attributes come back as -1 through readInt's default.
            category = readInt(element, "category")
            uuidType = readInt(element, "uuidType")
            protocolType = readInt(element, "protocolType")
            series = readInt(element, "series")
        }
    }

    private fun loadFirmwares(gimbal: Element, bleProperties: BleProperties) {
        // Without a firmwares element the firmware property keeps its defaults.
        val firmwares = gimbal.element("firmwares") ?: return
        bleProperties.firmwareProperty.isKeyboardMultiFirmware = readBoolean(firmwares, "keyboardMulti")
        val cells = bleProperties.firmwareProperty.cells

        val it = firmwares.elementIterator()

        while (it.hasNext()) {
            val element = it.next() as Element
            val cell = FirmwareProperty.Cell()
            val type = readInt(element, "type")
            val readSupported = readBoolean(element, "readSupported")
            val updateSupported = readBoolean(element, "updateSupported")
            val updateMode = readInt(element, "updateMode")
            // The same Cell object is stored under four types, so the flags set below apply to all
            // of them. A later entry for one of those types replaces only that type's mapping.
            if (type == 7) {//7代表复合通道（键盘、索尼等），默认认为有关这些设备的固件其他属性也和键盘一样
                cells[Firmware.Type.KEYBOARD.value] = cell
                cells[Firmware.Type.SONY.value] = cell
                cells[Firmware.Type.PANASONIC.value] = cell
                cells[Firmware.Type.CANON.value] = cell

            } else {
                cells[type] = cell
            }
            // Setting the fields after storing the cell works because the map holds a reference to
            // the same object.
            cell.isReadSupported = readSupported

            cell.isUpdateSupported = updateSupported

            cell.upgradeMode = updateMode
        }

    }

    /**
     * The presence of the tag alone marks the property as supported; writeLimit defaults to false.
     */
    private fun loadProperty(element: Element, bleProperty: Property, tagName: String) {
        val follow = element.element(tagName) ?: return
        bleProperty.isSupported = true
        bleProperty.isWriteLimit = readBoolean(follow, "writeLimit")
        loadMinVersions(bleProperty, follow)
    }

    private fun loadPropertyGroup(
        gimbal: Element,
        propertyGroup:PropertyGroup,
        tagName: String
    ) {
        val element = gimbal.element(tagName) ?: return
        // Requirements declared directly on the group element act as defaults for every item in
        // it.
        val parentMinVersions = readFirmwareRequirements(element)
        val eit = element.elementIterator()
        while (eit.hasNext()) {

            val item = eit.next() as Element
            if (item.name == "item") {
                val mv = readFirmwareRequirements(item)
                // Example: the parent has {1:"1.2", 2:"2.0"} and the item declares {1:"1.5"}. The
                // item ends with {1:"1.5", 2:"2.0"}, because only types the item lacks are
                // inherited.
                for (i in 0 until parentMinVersions.size()) {
                    val type = parentMinVersions.keyAt(i);
                    val fv = parentMinVersions.valueAt(i)
                    if (mv[type] == null) {
                        //让子项继承所有父项的版本需求
                        mv.put(type,fv)
                    }
                }
                val property = Property()
                property.isSupported = true
                property.isWriteLimit = readBoolean(item, "writeLimit")
                property.minVersions.putAll(mv)
                // Items are keyed by their value attribute, so a missing value lands on -1 and a
                // repeated value keeps the last item.
                propertyGroup.supportedValues[readInt(item,"value")] = property
            }

        }
    }

    private fun loadMotorStrength(gimbal: Element, bleProperties: BleProperties) {
        val ms = gimbal.element("strength") ?: return
        val property = bleProperties.motorStrengthProperty
        property.isSupported = true
        val range = ms.valueOf("@range")
        // With no range attribute, all six entries default to the span -20000 to 20000.
        if (range.isEmpty()) {
            property.strengthRange = intArrayOf(
                -20_000, 20_000, -20_000, 20_000,
                -20_000, 20_000
            )
        } else {
            // Spaces are removed before splitting, so "-100, 100" becomes ["-100", "100"], and
            // those values overwrite positions 0 and 1 in place.
            val arr = range.replace(" ", "").split(",")
            try {
                arr.forEachIndexed { i, v ->
                    property.strengthRange[i] = v.toInt()
                }
            } catch (e: Exception) {
                property.strengthRange = intArrayOf(
                    -20_000, 20_000, -20_000, 20_000,
                    -20_000, 20_000
                )
            }
        }
        loadMinVersions(property, ms)
    }

    private fun loadAutoStrength(gimbal: Element, bleProperties: BleProperties) {
        val autoStrength = gimbal.element("autoStrength") ?: return
        val property = bleProperties.autoMotorStrengthProperty
        property.isSupported = true
        // Returns -1 when value is absent; useCmd3E is true only for the exact text "true".
        property.autoMotorValue = readInt(autoStrength, "value")
        property.useCmd3E = readBoolean(autoStrength, "useCmd3E")
        loadMinVersions(property, autoStrength)
    }

    private fun loadCustomStrength(gimbal: Element, bleProperties: BleProperties) {
        val cs = gimbal.element("customStrength") ?: return
        val property = bleProperties.customMotorStrengthProperty
        property.isSupported = true
        property.maxGear = readInt(cs, "maxGear")
        property.customCount = readInt(cs, "customCount")
        loadMinVersions(property, cs)
    }

    private fun loadJoystickControl(gimbal: Element, bleProperties: BleProperties) {
        val joystickControl = gimbal.element("joystickControl") ?: return
        val property = bleProperties.joystickControlProperty
        property.isSupported = true
        property.isPitchSameAsVb2 = readBoolean(joystickControl, "pitchSameAsVb2")
        // Both durations default to -1 when their attributes are missing.
        property.keepZeroSendingDuration =
            readLong(joystickControl, "keepZeroSendingDuration")
        // Unlike the other helpers, no minimum versions are read for joystick control.
        property.transmitFrequency = readLong(joystickControl, "transmitFrequency")
    }

    private fun loadJoystickRollControl(gimbal: Element, bleProperties: BleProperties) {
        val rollControl = gimbal.element("joystickRollControl") ?: return
        val property = bleProperties.joystickRollControlProperty
        property.isSupported = true
        property.keepSendingTimes = readInt(rollControl, "keepSendingTimes")
        loadMinVersions(property, rollControl)
    }

    private fun loadCameraConnection(
        gimbal: Element,
        bleProperties: BleProperties
    ) {
        val cameraConnection = gimbal.element("cameraConnection") ?: return
        val property = bleProperties.cameraConnectionProperty
        val it = cameraConnection.elementIterator()

        while (it.hasNext()) {
            val brand = it.next() as Element
            if (brand.name == "brand") {
                val cb = CameraBrand(readInt(brand, "id"))
                // firmwareType is read only when the attribute has text, so otherwise the
                // CameraBrand keeps whatever value it is constructed with.
                if (0 < brand.valueOf("@firmwareType").length) {
                    cb.firmwareType = readInt(brand, "firmwareType")
                }
                // Only children named camera are read; any other child of a brand is skipped.
                val bit = brand.elementIterator()
                while (bit.hasNext()) {
                    val camera = bit.next() as Element
                    if (camera.name == "camera") {
                        val ci = CameraInfo(readInt(camera, "id"), camera.valueOf("@name"))
                        // Version attributes are kept as raw strings, and an absent attribute
                        // gives an empty string.
                        ci.minGimbalVersion = camera.valueOf("@minGimbal")
                        ci.minBluetoothVersion = camera.valueOf("@minBluetooth")
                        ci.minKeyboardVersion = camera.valueOf("@minKeyboard")
                        cb.cameras.add(ci)
                    }
                }
                property.cameraInfos.add(cb)
            }
        }
    }

    private fun loadModeKey(gimbal: Element, bleProperties: BleProperties) {
        val modeKey = gimbal.element("modeKey") ?: return
        // Same inheritance as loadPropertyGroup: each fun element takes the modeKey-level
        // requirements for types it does not declare itself.
        val parentMinVersions = readFirmwareRequirements(modeKey)
        val it = modeKey.elementIterator()
        while (it.hasNext()) {
            val element = it.next() as Element
            if (element.name == "fun") {
                val mv = readFirmwareRequirements(element)
                for (i in 0 until parentMinVersions.size()) {
                    val type = parentMinVersions.keyAt(i)
                    val fv = parentMinVersions.valueAt(i)
                    if (mv[type] == null) {
                        mv.put(type,fv)
                    }
                }
                val property = Property()
                property.isSupported = true
                property.minVersions.putAll(mv)
                bleProperties.modeKeyConfigProperty.supportedValues[readInt(element,"value")] = property
            }else if (element.name == "combos") {
                element.valueOf("@nums")?.replace(" ", "")?.split(",")?.forEach {
                    it.toIntOrNull()?.let { combo ->
                        bleProperties.modeKeyConfigProperty.supportedCombos.add(combo)
                    }
                }
            }
        }
    }

    private fun loadAutoRotation(
        gimbal: Element,
        bleProperties: BleProperties
    ) {
        val autoRotation = gimbal.element("autoRotation") ?: return
        val property = bleProperties.autoRotationProperty
        property.isSupported = true
        loadMinVersions(property, autoRotation)
        // Protocol types 0 and 1 mark auto rotation as legacy, which depends on loadBasicInfo
        // having set protocolType first.
        property.isLegacy = bleProperties.protocolType == 1 || bleProperties.protocolType == 0
        // The two nested features are supported only when their own child element exists, each
        // with its own minimum versions.
        val timingTakePhoto = autoRotation.element("timingTakePhoto")
        if (timingTakePhoto != null) {
            property.timingTakePhoto.isSupported = true
            loadMinVersions(property.timingTakePhoto, timingTakePhoto)
        }
        val takePhotoWaitDuration = autoRotation.element("takePhotoWaitDuration")
        if (takePhotoWaitDuration != null) {
            property.takePhotoWaitDuration.isSupported = true
            loadMinVersions(property.takePhotoWaitDuration, takePhotoWaitDuration)
        }
    }

    private fun loadShootingScene(gimbal: Element, bleProperties: BleProperties) {
        val shootingScene = gimbal.element("shootingScene") ?: return
        // Normal and custom scenes are enabled independently of each other, so either one can be
        // missing.
        shootingScene.element("normal")?.let {
            bleProperties.shootingSceneProperty.normal.isSupported = true
            loadMinVersions(bleProperties.shootingSceneProperty.normal, it)
        }
        shootingScene.element("custom")?.let {
            bleProperties.shootingSceneProperty.custom.isSupported = true
            loadMinVersions(bleProperties.shootingSceneProperty.custom, it)
        }
    }

    private fun loadElectricity(gimbal: Element, bleProperties: BleProperties) {
        val electricity = gimbal.element("electricity") ?: return
        bleProperties.electricityProperty.isSupported = true
        loadMinVersions(bleProperties.electricityProperty, electricity)
        // Defaults to 2 batteries when batNum is absent.
        bleProperties.electricityProperty.batteryNum = readInt(electricity,"batNum",2)
    }

    private fun loadMinVersions(property: Property, element: Element) {
        // Merges into any versions already stored; a type present in both keeps the newly read
        // version.
        property.minVersions.putAll(readFirmwareRequirements(element))
    }

    /**
     * 读取最低版本需求
     */
    private fun readFirmwareRequirements(element: Element): SparseArray<String> {
        // Only direct children named firmwareRequirement count. A repeated type keeps the last
        // version, and a missing type attribute stores it under -1.
        val firmwareRequirements = SparseArray<String>()
        val it = element.elementIterator()
        while (it.hasNext()) {
            val firmwareRequirement = it.next() as Element
            if (firmwareRequirement.name == "firmwareRequirement") {
                firmwareRequirements.put(
                    readInt(firmwareRequirement, "type"),
                    firmwareRequirement.valueOf("@version")
                )
            }
        }
        return firmwareRequirements
    }

    private fun readBoolean(node: Node, name: String, defaultValue: Boolean = false): Boolean {
        val s = node.valueOf("@$name")
        // Only the exact text "true" yields true, so "TRUE" or "1" yield false; an absent or empty
        // attribute yields the default.
        return if (s.isNullOrEmpty()) defaultValue else s == "true"
    }

    private fun readInt(node: Node, name: String, defaultValue: Int = -1): Int {
        // Values go through Double and are truncated, so an attribute of "3.7" reads as 3.
        return readNumber(node, name, defaultValue.toDouble()).toInt()
    }

    private fun readLong(node: Node, name: String, defaultValue: Long = -1): Long {
        return readNumber(node, name, defaultValue.toDouble()).toLong()
    }

    private fun readNumber(node: Node, name: String, defaultValue: Double): Number {
        val value = node.valueOf("@$name")
        // The default applies only when the attribute is absent or empty; non-empty text is handed
        // to dom4j's numeric evaluation.
        return if (value != null && 0 < value.length) node.numberValueOf("@$name") else defaultValue
    }
}
