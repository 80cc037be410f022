/*
 * Chooses the Updater that installs one Firmware on one device. Callers must check for null before
 * calling setCallback and start.
 */
package com.telnevia.lib.gimbal.factory;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnevia.lib.gimbal.entity.Firmware;
import com.telnevia.lib.gimbal.ota.Updater;
import com.telnevia.lib.gimbal.transport.GimbalDevice;

/**
 * 更新器工厂，设备不支持该固件的升级方式时返回null
 */
public interface UpdaterFactory {
    @Nullable
    Updater getUpdater(@NonNull Context context, @NonNull GimbalDevice device, @NonNull Firmware firmware);
}
