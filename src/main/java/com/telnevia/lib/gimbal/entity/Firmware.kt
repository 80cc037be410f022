/*
 * Wraps a firmware image of a given type located by a URI, treating http, https and ftp schemes as
 * network sources that yield a URL and all other URIs as local files. A sparse table marks the
 * indexes that need no update, and clearing it makes every index update again. The nested enum
 * maps each firmware type to its protocol value and display names.
 */
package com.telnevia.lib.gimbal.entity

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.SparseBooleanArray
import androidx.core.util.set
import cn.wandersnail.commons.util.FileUtils
import java.io.File

/**
 * 固件封装类
 */
class Firmware(val type: Type, val uri: Uri) {
    /**
     * Stores only false entries, so an index that is absent means an update is needed.
     */
    private val noNeedUpdateIndexes = SparseBooleanArray()

    fun getFile(context: Context): File? {
        // Network URIs have no local path and return null, and a local URI also returns null when
        // its path cannot be resolved.
        if (!isNetworkFile) {
            val filePath = FileUtils.getFileRealPath(context, uri)
            if (filePath != null) {
                return File(filePath)
            }
        }
        return null
    }

    fun getUrl(): String? {
        return if (isNetworkFile) {
            // Rebuilds the address from the scheme and the scheme-specific part, re-appending a
            // non-empty fragment after "#".
            val builder = StringBuilder("${uri.scheme}:${uri.schemeSpecificPart}")
            if (!TextUtils.isEmpty(uri.fragment)) {
                builder.append("#" + uri.fragment)
            }
            builder.toString()
        } else {
            null
        }
    }

    /**
     * Defaults to true for any index never passed to setNoNeedUpdateIndexes.
     */
    internal fun isNeedUpdate(index: Int) = noNeedUpdateIndexes[index, true]

    val isNetworkFile: Boolean
        get() {
            // The scheme comparison ignores case, and a null scheme counts as local.
            uri.scheme?.let {
                return it.equals("http", true)
                        || it.equals("https", true)
                        || it.equals("ftp", true)
            }
            return false
        }

    /**
     * 设置配件不需要升级的索引
     * @param indexes Int 索引值
     */
    fun setNoNeedUpdateIndexes(vararg indexes: Int) {
        indexes.forEach {
            noNeedUpdateIndexes[it] = false
        }
    }

    /**
     * 清除不需要升级的索引，以使全部需要升级
     */
    internal fun setToUpdateAll() {
        noNeedUpdateIndexes.clear()
    }

    enum class Type(val value: Int, val description: String, val descriptionCn: String = description) {
        GIMBAL(0x01, "Gimbal", "云台"),

        /** 图标集 */
        ICON_LIBRARY(0x02, "Icon Library", "图标集"),

        /** Sony */
        SONY(0x03, "SONY", "索尼"),

        /** Panasonic */
        PANASONIC(0x04, "Panasonic", "松下"),

        /** Canon */
        CANON(0x05, "Canon", "佳能"),

        /** 蓝牙板 */
        BLUETOOTH(0x06, "Bluetooth", "蓝牙板"),

        /** 键盘 */
        KEYBOARD(0x07, "Keyboard", "按键板"),

        /** 遥控器 */
        REMOTE(0x08, "Remote", "遥控器"),

        /** USB HUB */
        USB_HUB(0x09, "USB HUB"),

        /** 双芯片云台 */
        DUAL_CHIP_GIMBAL(0x0B, "Dual chip Gimbal", "双芯片云台"),

        /** F4系用的新遥控器 */
        REMOTE2(0x0C, "Remote2 (F4)", "遥控器2 (F4系)")
    }

    companion object {
        /**
         * Linear scan over the enum that returns null for a value with no matching type, such as
         * 0x0A.
         */
        fun parseType(value: Int): Type? {
            Type.values().forEach {
                if (it.value == value) return it
            }
            return null
        }
    }
}
