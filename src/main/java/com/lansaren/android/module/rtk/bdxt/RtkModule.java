/*
 * Keeps one shared module object that owns an RtkManager, taken when the object is built, and a
 * BluetoothDeviceManager, created only by init. Callers get the object through getInstance, call
 * init with a Context before asking for the Bluetooth manager, and call destroy to tear down the
 * RTK manager.
 */
package com.lansaren.android.module.rtk.bdxt;

import android.content.Context;

import com.lansaren.android.module.rtk.bdxt.manager.BluetoothDeviceManager;
import com.lansaren.android.module.rtk.bdxt.manager.RtkManager;

/**
 * RTK 模块统一入口类
 * <p>
 * 该类为 Library 的外层包装器，统一管理 RTK 相关功能，
 * 包括 RTK 管理器 (RtkManager) 和蓝牙设备管理器 (BluetoothDeviceManager)。
 * <p>
 * 使用方式：
 * 1. 调用 init(context) 初始化模块
 * 2. 通过 getRtkManager() 获取 RTK 管理器
 * 3. 通过 getBluetoothDeviceManager() 获取蓝牙设备管理器
 */
public class RtkModule {
    
    public static RtkModule     instance;
    public        RtkManager    rtkManager;
    public        BluetoothDeviceManager bluetoothDeviceManager;
    
    public RtkModule() {
        rtkManager = RtkManager.getInstance();
    }
    
    /**
     * 获取 RtkModule 单例实例
     *
     * @return RtkModule 实例
     */
    public synchronized static RtkModule getInstance() {
        // Created lazily on the first call; the synchronized modifier makes concurrent first calls
        // create just one object.
        if (instance == null) {
            instance = new RtkModule();
        }
        return instance;
    }
    
    /**
     * 获取蓝牙设备管理器
     *
     * @return BluetoothDeviceManager 实例，如果未初始化则返回 null
     */
    public BluetoothDeviceManager getBluetoothDeviceManager() {
        // Null until init has run at least once.
        return bluetoothDeviceManager;
    }
    
    /**
     * 获取 RTK 管理器实例
     *
     * @return RtkManager 实例
     */
    public RtkManager getRtkManager() {
        return rtkManager;
    }
    
    /**
     * 初始化 RTK 模块
     * <p>
     * 初始化 RTK 管理器并创建蓝牙设备管理器
     *
     * @param context Android 上下文，用于初始化蓝牙管理器
     */
    public void init(Context context) {
        // The RTK manager is initialised first; each call then builds a new
        // BluetoothDeviceManager, replacing the reference held before.
        rtkManager.init(context);
        bluetoothDeviceManager = new BluetoothDeviceManager(context);
    }
    
    /**
     * 销毁 RTK 模块
     * <p>
     * 释放 RTK 管理器
     */
    public void destroy() {
        // destroy only acts on the RTK manager.
        if (rtkManager != null) {
            rtkManager.release();
        }
    }
    
}
