/*
 * Standalone helpers for Bluetooth checks that depend on the Android version. They fetch the
 * adapter, check the runtime permission that applies to the running release, and report whether
 * Bluetooth is on. isBluetoothEnabled builds on getAdapter, and the other helpers work
 * independently.
 */
package com.lansaren.android.ble.rsble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * 蓝牙工具类，提供蓝牙相关的通用操作
 */
object BluetoothUtils {

    /**
     * 将字节数组转换为十六进制字符串（用于日志）
     */
    fun bytesToHex(bytes: ByteArray): String {
        // Each byte becomes two lowercase hex digits with no separator. For example, bytes 0x0A
        // and 0xFF give "0aff", and an empty array gives an empty string.
        return bytes.joinToString("") { "%02x".format(it) }
    }

    /**
     * 获取蓝牙适配器
     *
     * @param context 上下文
     * @return 蓝牙适配器，获取失败返回null
     */
    @SuppressLint("MissingPermission")
    fun getAdapter(context: Context): BluetoothAdapter? {
        // From API 23 the adapter comes from the BluetoothManager system service. The as? cast
        // yields null instead of throwing when the service is missing or has a different type.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            bluetoothManager?.adapter
        } else {
            // Older releases use the static default adapter.
            BluetoothAdapter.getDefaultAdapter()
        }
    }

    /**
     * 检查是否具有BLUETOOTH_CONNECT权限（Android 12+）
     *
     * @param context 上下文
     * @return 如果有权限返回true，否则返回false
     */
    fun hasConnectPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Below API 31 there is no BLUETOOTH_CONNECT runtime permission, so the check passes.
            true
        }
    }

    /**
     * 检查是否具有BLUETOOTH_SCAN权限（Android 12+）或定位权限（Android 12以下）
     *
     * @param context 上下文
     * @return 如果有权限返回true，否则返回false
     */
    fun hasScanPermission(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.BLUETOOTH_SCAN
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Before API 31, BLE scanning needs fine location permission, so that permission is
            // checked instead of BLUETOOTH_SCAN.
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * 检查蓝牙是否已启用
     *
     * @param context 上下文
     * @return 如果蓝牙已启用返回true，否则返回false
     */
    @SuppressLint("MissingPermission")
    fun isBluetoothEnabled(context: Context): Boolean {
        // A missing adapter counts as disabled.
        val adapter = getAdapter(context) ?: return false
        return adapter.isEnabled
    }
}
