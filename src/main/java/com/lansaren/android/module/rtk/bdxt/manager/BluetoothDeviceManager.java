/*
 * Wraps the default Bluetooth adapter to list paired devices and run classic discovery, passing
 * each new device and each lifecycle event to one optional callback. startDiscovery checks adapter
 * state and permissions, registers a receiver for found and finished broadcasts, then starts the
 * adapter scan. The receiver adds each device to discoveredDevices once and unregisters itself
 * when a round finishes. In continuous mode, a main-looper Handler reposts a restart runnable
 * after each finish (2 s) or failed restart (5 s) until stopDiscovery clears the flag.
 */
package com.lansaren.android.module.rtk.bdxt.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.lansaren.android.log.RsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙设备管理器
 */

public class BluetoothDeviceManager {

    /**
     * 蓝牙设备发现回调接口
     */
    public interface BluetoothDiscoveryCallback {
        void onDeviceFound(BluetoothDevice device);
        void onDiscoveryStarted();
        void onDiscoveryFinished();
        void onDiscoveryError(String error);
    }

    public Context                     context;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth; isBluetoothEnabled then
     * returns false, which stops scans and paired-device lookups before the adapter is used.
     */
    public BluetoothAdapter            bluetoothAdapter;
    public BluetoothDiscoveryCallback  discoveryCallback;
    public BroadcastReceiver           discoveryReceiver;
    /**
     * Devices seen so far, compared with equals. In continuous mode the list is kept across
     * automatic restarts, so a device found in an earlier round is not reported to onDeviceFound
     * again.
     */
    public List<BluetoothDevice>       discoveredDevices;
    /**
     * Set true only after the adapter accepts a start request, and set false on the finish
     * broadcast or on stop.
     */
    public boolean                     discovering = false;
    /**
     * Set when a running scan is cancelled to start a new round, so that the finish broadcast of
     * the cancelled scan does not end the new round.
     */
    private boolean                    ignoreNextFinish = false;

    /**
     * Bound to the main looper, so automatic restarts run on the main thread.
     */
    public Handler                     handler;
    public Runnable                    restartRunnable;
    public boolean                     continuous  = false;
    
    /**
     * The receiver and runnable are built once here and reused; registration itself happens anew
     * for each scan.
     */
    public BluetoothDeviceManager(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.discoveredDevices = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());


        initReceiver();
        initRestartRunnable();
    }

    /**
     * 初始化蓝牙设备发现广播接收器
     */
    @SuppressLint("MissingPermission")
    public final void initReceiver() {
        discoveryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The contains check makes repeated found broadcasts for the same device
                    // notify the callback only once.
                    if (device != null && !discoveredDevices.contains(device)) {
                        RsLog.I("Found device: " + device.getName() + " - " + device.getAddress());
                        discoveredDevices.add(device);
                        
                        if (discoveryCallback != null) {
                            discoveryCallback.onDeviceFound(device);
                        }
                    }
                    
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    if (ignoreNextFinish) {
                        ignoreNextFinish = false;
                        return;
                    }
                    RsLog.I("Bluetooth discovery finished"+(continuous?", restarting...":""));
                    discovering = false;
                    // Unregistering at the end of each round pairs with the registration in every
                    // startDiscovery call, so registrations do not pile up across restarts.
                    unregisterReceiver();
                    
                    if (discoveryCallback != null) {
                        discoveryCallback.onDiscoveryFinished();
                    }
                    
                    if (continuous) {
                        scheduleRestart(2000);
                    }
                }
            }
        };
    }

    /**
     * 初始化重启发现的 Runnable
     */
    public final void initRestartRunnable() {
        // The runnable checks continuous again because stopDiscovery may have cleared it after
        // posting. It calls the no-argument startDiscovery, which keeps the list and the mode. If
        // Bluetooth is turned off, for example, each attempt fails, reports an error, and retries
        // in 5 s until Bluetooth is enabled or scanning is stopped.
        restartRunnable = new Runnable() {
            @Override
            public void run() {
                if (continuous) {
                    RsLog.I("Restarting Bluetooth discovery automatically");
                    if (!startDiscovery()) {
                        scheduleRestart(5000);
                    }
                }
            }
        };
    }

    /**
     * 检查蓝牙是否开启
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * 检查蓝牙权限
     */
    public boolean hasBluetoothPermissions() {
        // From Android 12 (API S) on, the runtime BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions
        // are checked; earlier versions check BLUETOOTH and BLUETOOTH_ADMIN. Both permissions in a
        // pair must be granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return hasScanConnectPermissions();
        } else {
            return hasLegacyBluetoothPermissions();
        }
    }

    @RequiresApi
    public final boolean hasScanConnectPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
    }

    public final boolean hasLegacyBluetoothPermissions() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取已配对的设备列表
     */
    public List<BluetoothDevice> getBondedDevices() {
        // Always returns a new list. It is empty when Bluetooth is off, permissions are missing,
        // the adapter returns null or a SecurityException is thrown.
        List<BluetoothDevice> bondedDevices = new ArrayList<>();
        
        if (!isBluetoothEnabled() || !hasBluetoothPermissions()) {
            RsLog.I("Bluetooth not enabled or permissions not granted");
            return bondedDevices;
        }
        
        try {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices != null) {
                bondedDevices.addAll(pairedDevices);
            }
        } catch (SecurityException e) {
            RsLog.I("SecurityException when getting paired devices: " + e.getMessage());
        }
        
        return bondedDevices;
    }

    /**
     * 设置蓝牙发现回调
     * 
     * @param callback 回调接口
     */
    public void setDiscoveryCallback(BluetoothDiscoveryCallback callback) {
        this.discoveryCallback = callback;
    }

    /**
     * 开始蓝牙设备发现
     * 
     * @param continuousMode 是否开启持续模式
     * @return 是否成功开始发现
     */
    public boolean startDiscovery(boolean continuousMode) {
        // User-started scans always begin with an empty list, even in continuous mode.
        this.discoveredDevices.clear();
        this.continuous = continuousMode;
        RsLog.I("Starting Bluetooth discovery, continuous: " + continuousMode);
        return startDiscovery();
    }
    
    /**
     * 开始蓝牙设备发现
     * 
     * @return 是否成功开始发现
     */
    public final boolean startDiscovery() {
        // Both early failures report through onDiscoveryError and return false, before any
        // receiver is registered.
        if (!isBluetoothEnabled()) {
            if (discoveryCallback != null) {
                discoveryCallback.onDiscoveryError("Bluetooth not enabled");
            }
            return false;
        }
        
        if (!hasBluetoothPermissions()) {
            if (discoveryCallback != null) {
                discoveryCallback.onDiscoveryError("Bluetooth permissions not granted");
            }
            return false;
        }
        
        try {
            // 如果正在发现，先取消
            if (bluetoothAdapter.isDiscovering()) {
                // Cancelling a running scan lets this call start a fresh round.
                ignoreNextFinish = true;
                bluetoothAdapter.cancelDiscovery();
            }
            
            // 清空已发现的设备列表（连续模式下且列表非空时保留）
            if (!continuous || discoveredDevices.isEmpty()) {
                discoveredDevices.clear();
            }
            
            // 注册广播接收器
            registerReceiver();
            
            // 开始发现
            boolean started = bluetoothAdapter.startDiscovery();
            // A false result from the adapter reaches the caller and onDiscoveryError; in
            // continuous mode the restart runnable uses that false to schedule its 5 s retry.
            if (started) {
                discovering = true;
                if (discoveryCallback != null) {
                    discoveryCallback.onDiscoveryStarted();
                }
            } else {
                ignoreNextFinish = false;
                unregisterReceiver();
                if (discoveryCallback != null) {
                    discoveryCallback.onDiscoveryError("Failed to start discovery");
                }
            }
            
            return started;
            
        } catch (SecurityException e) {
            // A SecurityException also counts as a failed start, so in continuous mode it leads to
            // a retry.
            RsLog.I("SecurityException when starting discovery: " + e.getMessage());
            if (discoveryCallback != null) {
                discoveryCallback.onDiscoveryError("SecurityException: " + e.getMessage());
            }
            return false;
        }
    }
    
    /**
     * 停止蓝牙设备发现
     */
    public void stopDiscovery() {
        RsLog.I("Stopping Bluetooth discovery" + (continuous ? " (was continuous)" : ""));
        // continuous is cleared first so that neither a queued runnable nor scheduleRestart posts
        // another restart; the pending restart is then removed.
        continuous = false; // 停止持续模式
        if (handler != null && restartRunnable != null) {
            handler.removeCallbacks(restartRunnable);
        }
        
        try {
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            // The flag is cleared and the receiver unregistered even when no scan is running;
            // unregisterReceiver ignores the error for an unregistered receiver.
            discovering = false;
            ignoreNextFinish = false;
            unregisterReceiver();
        } catch (SecurityException e) {
            RsLog.I("SecurityException when stopping discovery: " + e.getMessage());
        }
    }

    /**
     * 安排重启蓝牙扫描
     * 
     * @param delayMs 延迟时间（毫秒）
     */
    public final void scheduleRestart(long delayMs) {
        // Removing the pending task first keeps at most one restart queued: a finish broadcast
        // that schedules 2000 ms replaces a pending 5000 ms retry.
        if (handler != null && restartRunnable != null) {
            // 移除之前的重启任务
            handler.removeCallbacks(restartRunnable);
            // 只有在连续模式下才安排新的重启任务
            if (continuous) {
                RsLog.I("Scheduling restart discovery in " + delayMs + "ms");
                handler.postDelayed(restartRunnable, delayMs);
            }
        }
    }

    public final void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // Registration failures are only logged, so startDiscovery still goes on to start the
            // adapter scan.
            context.registerReceiver(discoveryReceiver, filter);
        } catch (Exception e) {
            RsLog.I("Error registering bluetooth receiver: " + e.getMessage());
        }
    }

    /**
     *  取消注册广播接收器
     */
    public final void unregisterReceiver() {
        try {
            if (discoveryReceiver != null) {
                // Both the finish broadcast and stopDiscovery unregister. Android throws
                // IllegalArgumentException for a receiver that is not registered, and that
                // exception is swallowed here.
                context.unregisterReceiver(discoveryReceiver);
            }
        } catch (Exception ignored) {}
    }

    /**
     * 检查是否正在发现设备
     */
    public boolean isDiscovering() {
        // Returns the manager's own flag, not the adapter's isDiscovering state.
        return discovering;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Scanning is stopped before the callback is dropped; then every message still queued on
        // the handler is removed.
        stopDiscovery();

        discoveryCallback = null;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
