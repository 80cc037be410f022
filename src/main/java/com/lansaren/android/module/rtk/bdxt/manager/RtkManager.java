/*
 * Puts one shared object between the app and the static handevice API. init keeps the application
 * context and registers three listeners on handevice. Those listeners pass connection status,
 * location, raw messages, satellite lists, CORS acks and OTA progress to whatever callback is set
 * when the event fires, and skip any callback that is null. Location values are read from
 * handevice's static fields into the one RtkLocationData the manager owns, which is overwritten in
 * place. Settings methods pass straight through to handevice, and release disconnects and drops
 * the callbacks.
 */
package com.lansaren.android.module.rtk.bdxt.manager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvavio.rtk.ConfigDeviceInfoListener;
import com.velvavio.rtk.LocationListener;
import com.velvavio.rtk.SatelliteInfo;
import com.velvavio.rtk.handevice;
import com.velvavio.rtk.otaUpgradeListener;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.module.rtk.bdxt.callback.RtkConfigCallback;
import com.lansaren.android.module.rtk.bdxt.callback.RtkLocationCallback;
import com.lansaren.android.module.rtk.bdxt.callback.RtkOtaCallback;
import com.lansaren.android.module.rtk.bdxt.model.RtkLocationData;
import com.lansaren.android.module.rtk.bdxt.model.SatelliteData;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

/**
 * RTK 定位管理类
 *
 */
public class RtkManager {

    /**
     * Created lazily by getInstance and then kept for the life of the process, since release never
     * clears it.
     */
    public static RtkManager instance;
    public Context context;
    public RtkLocationCallback locationCallback;
    public RtkConfigCallback configCallback;
    public RtkOtaCallback otaCallback;
    /**
     * Created once in the constructor and changed in place by updateLocation and the CORS config
     * listener, so every caller of snapshotLocationData gets this same object rather than a copy.
     */
    public RtkLocationData locationData;


    public RtkManager() {

        locationData = new RtkLocationData();
    }

  
    /**
     * Synchronized, so two threads that call at the same time cannot both see null and build two
     * managers.
     */
    public static synchronized RtkManager getInstance() {

        if (instance == null) {
            instance = new RtkManager();
        }
        return instance;
    }

   
    /**
     * Listener registration happens here, so no handevice event reaches any callback until this
     * has run. Only the application context is kept, so a passed-in Activity is not held by the
     * long-lived singleton.
     */
    public void init(Context context) {

        RsLog.I("RtkManager Initializing RtkManager");
        this.context = context.getApplicationContext();
        registerListeners();
    }

   
    public final void registerListeners() {

        // Each forwarder reads the callback field when the event fires, so a callback set after
        // init still gets events.
        handevice.setLocationListener(new LocationListener() {
            @Override
            public void onBluetoothConnStatusChange(int status) {

                if (locationCallback != null) {
                    locationCallback.onStatusChanged(status);
                }
            }

            @Override
            public void onLocationChanged() {

                // Refreshes locationData before notifying, so it already holds the new values when
                // the callback runs.
                updateLocation();

                if (locationCallback != null) {
                    locationCallback.onLocationChanged();
                }
            }

            @Override
            public void onRead(@NonNull String data) {

                if (locationCallback != null) {
                    locationCallback.onMessageReceived(data);
                }

            }

            @Override
            public void onReceiveSatellite(List<SatelliteInfo> satelliteList) {
                // The copy is made even when no location callback is set, because logSatellites
                // uses it too.
                List<SatelliteData> satellites = copySatellites(satelliteList);
                if (locationCallback != null) {
                    locationCallback.onSatellitesUpdated(satellites);
                }
                logSatellites(satellites);
            }
        });
        handevice.setConfigListener(new ConfigDeviceInfoListener() {
            @Override
            public void onGetCorsParaSuccess(@NonNull String corsIp,
                                             @NonNull String corsPort,
                                             @NonNull String corsAccount,
                                             @NonNull String corsPassword,
                                             @NonNull String corsSource) {

                // Only ip, port and source are stored, while account and password go to the
                // callback alone. The next updateLocation overwrites these three fields from
                // handevice's CorsIP, CorsPort and CorsSource.
                locationData.cors_ip = corsIp;
                locationData.cors_port = corsPort;
                locationData.cors_source = corsSource;

                if (configCallback != null) {
                    configCallback.onGetCorsParaSuccess(
                            corsIp,
                            corsPort,
                            corsAccount,
                            corsPassword,
                            corsSource);
                }
            }

            @Override
            public void onSetCorsParaAck(int status) {

                if (configCallback != null) {
                    configCallback.onSetCorsParaAck(status);
                }
            }

            @Override
            public void onSetPhoneCorsParaAck(int status) {

                if (configCallback != null) {
                    configCallback.onSetPhoneCorsParaAck(status);
                }
            }
        });
        handevice.setOtaListener(new otaUpgradeListener() {
            @Override
            public void onOtaUpgradeAck(int progress) {

                if (otaCallback != null) {
                    otaCallback.onOtaProgress(progress);
                }
            }

            @Override
            public void onOtaUpgradeSuccess() {

                if (otaCallback != null) {
                    otaCallback.onOtaUpgradeSuccess();
                }
            }

            @Override
            public void onOtaUpgradeFail() {

                if (otaCallback != null) {
                    otaCallback.onOtaUpgradeFail();
                }
            }
        });
    }

    
    /**
     * Replaces any earlier callback, and passing null stops location events from being forwarded.
     */
    public void setLocationCallback(RtkLocationCallback callback) {

        this.locationCallback = callback;
    }

    // 配置回调
    public void setConfigCallback(RtkConfigCallback callback) {

        this.configCallback = callback;
    }

    // OTA 回调
    public void setOtaCallback(RtkOtaCallback callback) {

        this.otaCallback = callback;
    }

    
    /**
     * Each flag goes straight to handevice, and updateLocation reads the current flags back into
     * the is_support_ fields.
     */
    public void setSupportGps(boolean support) {

        handevice.setSupportGps(support);
    }

    public void setSupportBds(boolean support) {

        handevice.setSupportBds(support);
    }

    public void setSupportGal(boolean support) {

        handevice.setSupportGal(support);
    }

    public void setSupportGlo(boolean support) {

        handevice.setSupportGlo(support);
    }

    public void setSupportQzss(boolean support) {

        handevice.setSupportQzss(support);
    }

    public void setSupportAllGnss() {

        handevice.setSupportAllGnss();
    }

    // 设置坐标系
    public void setCoordSys(int coordinate) {

        // The int is passed on unchanged, and updateLocation maps 1, 2 and 3 back to names.
        handevice.setQxSdkCoordSys(coordinate);
    }

    
    /**
     * Passed on unchecked, and updateLocation reads it back through getPosFreq into pos_freq.
     */
    public void setPosFreq(int freq) {

        handevice.setPosFreq(freq);
    }

    
    public void setAccount(String id, String user, String password, String secret_id, String secret_key) {

        // Forwarded as is, and none of these values are stored on the manager.
        handevice.setAccount(id, user, password, secret_id, secret_key);
    }

    //  手机账号
    public void setPhoneAccount(String id, String user, String password, String secret_id, String secret_key) {

        handevice.setPhoneAccount(id, user, password, secret_id, secret_key);
    }

    public void getAccount() {

        handevice.getAccount();
    }

    
    public void connect(String deviceAddress) {

        RsLog.I("RtkManager Connecting to RTK device at " + deviceAddress);
        // The address is not checked here. Connection changes arrive later through
        // onBluetoothConnStatusChange and reach locationCallback.onStatusChanged.
        handevice.connect(deviceAddress);
    }

  
    public void disconnect() {

        RsLog.I("RtkManager Disconnecting from RTK device");
        handevice.disconnect();
    }

    /**
     * 获取连接状态
     *
     * @return 连接状态
     */
    public int getConnectState() {

        // Returns handevice's int as it is, with no mapping to names.
        return handevice.getConnectState();

    }

    
    public void startOtaUpgrade(byte[] data) {

        // The whole image goes in one call, and progress, success and failure come back through
        // the OTA listener to otaCallback.
        handevice.otaUpgradeStart(data);
    }

   
    public RtkLocationData snapshotLocationData() {

        // Refreshes first, so the result reflects handevice right now. A later refresh changes the
        // same object, so copy it if a fixed value is needed.
        updateLocation();
        return locationData;
    }

  
    /**
     * Overwrites every field on each call, including the CORS fields the config listener wrote
     * earlier.
     */
    public final void updateLocation() {

        // The same fixed string is written on every refresh, whatever device is connected.
        locationData.rtk_model = "qianxun_beidou_cm_dual_galois";
        locationData.latitude = handevice.Latitude;
        locationData.longitude = handevice.Longitude;
        locationData.altitude = handevice.Altitude;
        locationData.altitude_corr = handevice.AltitudeCorr;
        locationData.fix_type = handevice.FixType;
        locationData.hdop = handevice.Hdop;
        locationData.h_rms = handevice.hRMS;
        locationData.v_rms = handevice.vRMS;
        locationData.n_sats_in_view = handevice.nSatsInView;
        locationData.n_sats_in_use = handevice.nSatsInUse;
        locationData.speed = handevice.Speed;
        locationData.direction = handevice.Direction;
        locationData.batt_vol = handevice.BattVol;
        locationData.batt_power = handevice.BattPower;
        locationData.cors_sta = handevice.CorsSta;
        locationData.cors_rev_dat_size = handevice.CorsRevDatSize;
        locationData.cors_age = handevice.CorsAge;
        locationData.unique_sn = handevice.UniqueSN;
        locationData.hard_ver = handevice.HardVer;
        locationData.soft_ver = handevice.SoftVer;
        locationData.imei = handevice.Imei;
        locationData.imsi = handevice.Imsi;
        locationData.iccid = handevice.Iccid;
        locationData.time = handevice.time;
        locationData.xz_ang = handevice.XZAng;
        locationData.pdop = handevice.Pdop;
        locationData.vdop = handevice.Vdop;
        locationData.tdop = handevice.Tdop;
        locationData.cors_ip = handevice.CorsIP;
        locationData.cors_port = handevice.CorsPort;
        locationData.cors_source = handevice.CorsSource;
        locationData.is_support_gps = handevice.isSupportGps();
        locationData.is_support_bds = handevice.isSupportBds();
        locationData.is_support_gal = handevice.isSupportGal();
        locationData.is_support_glo = handevice.isSupportGlo();
        locationData.is_support_qzss = handevice.isSupportQzss();
        locationData.pos_freq = handevice.getPosFreq();

        // getQxSdkCoordSys is called up to three times. For example, a result of 2 fails the first
        // test and gives "WGS84", while 0 or any other value gives an empty string, never null.
        if (handevice.getQxSdkCoordSys() == 1) {
            locationData.coord_sys = "ITRF2008";

        } else if (handevice.getQxSdkCoordSys() == 2) {
            locationData.coord_sys = "WGS84";

        } else if (handevice.getQxSdkCoordSys() == 3) {
            locationData.coord_sys = "CGCS2000";
        } else {
            locationData.coord_sys = "";
        }
    }

   
    public final List<SatelliteData> copySatellites(List<SatelliteInfo> src) {

        List<SatelliteData> dest = new ArrayList<>();
        // An empty source gives an empty list, and a null source throws NullPointerException here.
        // Each entry becomes a new SatelliteData with seven copied fields.
        for (SatelliteInfo info : src) {
            SatelliteData data = new SatelliteData();
            data.satType = info.satType;
            data.prn = info.prn;
            data.elev = info.elev;
            data.azi = info.azi;
            data.L1 = info.L1;
            data.L2 = info.L2;
            data.L5 = info.L5;
            dest.add(data);
        }
        return dest;
    }

  
    // 格式化结果未被使用
    public final void logSatellites(List<SatelliteData> list) {
        for (SatelliteData satellite : list) {
            String.format("%s，编号:%d，高度角:%d°，方位角:%d°，L1:%ddB，L2:%ddB，L5:%ddB",
                    satellite.getSatTypeName(),
                    satellite.prn,
                    satellite.elev,
                    satellite.azi,
                    satellite.L1,
                    satellite.L2,
                    satellite.L5);
        }
    }

   
    public void release() {

        RsLog.I("RtkManager Releasing RtkManager resources");
        // Callbacks are cleared only after disconnect, so a status event raised during disconnect
        // may still reach the old callback. The handevice listeners stay registered, so setting
        // new callbacks later works without calling init again.
        disconnect();
        // 清除回调
        locationCallback = null;
        configCallback = null;
        otaCallback = null;
    }
}
