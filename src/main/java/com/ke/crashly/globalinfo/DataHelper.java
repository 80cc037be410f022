/*
 * Builds the payload for a global-info upload: each generate method fills one bean from the app
 * context and shared helpers, and generateUploadInfo combines them. Callers use only
 * generateUploadInfo, which fetches the application context from LJQUploadUtils itself, so they
 * pass only the four user strings. The result holds exactly one Infos entry plus a platform value,
 * a framework tag and a millisecond timestamp.
 */
package com.ke.crashly.globalinfo;

import android.content.Context;

import com.ke.crashly.globalinfo.bean.App;
import com.ke.crashly.globalinfo.bean.Device;
import com.ke.crashly.globalinfo.bean.DigNetBean;
import com.ke.crashly.globalinfo.bean.FriendShip;
import com.ke.crashly.globalinfo.bean.Infos;
import com.ke.crashly.globalinfo.bean.SystemInfo;
import com.ke.crashly.globalinfo.bean.User;
import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.cydetec.common.utils.device.DeviceUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataHelper {


    public DataHelper() {
    }

    public App generateAppInfo(Context context) {
        AppMethodBeat.i(27252);
        LJQAppInfoManager appInfoManager = LJQAppInfoManager.getInstance(context);
        // The instance returned by init serves the channel and idfp reads, while the sid read
        // below goes through getInstance, which runs after this init call.
        LJQCommonDataHelper commonDataHelper = LJQCommonDataHelper.init(context);
        App app = new App();
        app.setIdentifier(appInfoManager.getPackageName());
        app.setRelease_version(appInfoManager.getPkgVerName());
        app.setBuild_version(appInfoManager.getPkgVerCode());
        app.setChannel(commonDataHelper.getChannel());
        app.setIdfi(LJQDigDependencyManager.getIdfi());
        app.setIdfp(commonDataHelper.getIdfp());
        app.setSid(LJQCommonDataHelper.getInstance().getSid());
        AppMethodBeat.o(27252);
        return app;
    }

    public Device generateDeviceInfo(Context context) {
        AppMethodBeat.i(27271);
        LJQAppInfoManager appInfoManager = LJQAppInfoManager.getInstance(context);
        // The return value is discarded, and none of the fields below read from
        // LJQCommonDataHelper.
        LJQCommonDataHelper.init(context);
        Device device = new Device();
        device.setUdid(LJQDigDependencyManager.getUdid());
        device.setModel(appInfoManager.getDeviceModel());
        device.setName(LJQSysUtil.getMarketName(context));
        device.setBrand(appInfoManager.getDeviceBrand());
        device.setImei(appInfoManager.getIMEI());
        device.setMac_id(DeviceUtil.getMacAddress(context));
        device.setAndroid_id(appInfoManager.getAndroidId());
        device.setOaid("");
        AppMethodBeat.o(27271);
        return device;
    }

    /**
     * The same udid fills both the unique id and the single tracking-map entry, and idfi doubles
     * as the install id, so each of these pairs always carries equal values.
     */
    public FriendShip generateFriendShip(Context context) {
        AppMethodBeat.i(27307);
        LJQCommonDataHelper commonDataHelper = LJQCommonDataHelper.init(context);
        FriendShip friendShip = new FriendShip();
        friendShip.setBusiness_unique_id(LJQDigDependencyManager.getUdid());
        friendShip.setBusiness_session_id(commonDataHelper.getSsid());
        friendShip.setBusiness_install_id(LJQDigDependencyManager.getIdfi());
        friendShip.setPush_token(LJQDigDependencyManager.getPushToken());
        Map<String, String> map = new HashMap<>();
        map.put("cydetec_device_id", LJQDigDependencyManager.getUdid());
        friendShip.setTracking_data_ids(map);
        AppMethodBeat.o(27307);
        return friendShip;
    }

    /**
     * Only the OS release and ROM version are collected, and the context is not checked, so a null
     * context goes straight to LJQAppInfoManager.getInstance.
     */
    public SystemInfo generateSystemInfo(Context context) {
        AppMethodBeat.i(27281);
        LJQAppInfoManager appInfoManager = LJQAppInfoManager.getInstance(context);
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setRelease_version(appInfoManager.getOsVersion());
        systemInfo.setRom_version(appInfoManager.getRomId());
        AppMethodBeat.o(27281);
        return systemInfo;
    }

    /**
     * This method takes phone first, while generateUploadInfo takes userName first, and the caller
     * reorders the arguments to match.
     */
    public User generateUserInfo(String phone, String userId, String userName, String employeeId) {
        AppMethodBeat.i(27288);
        User user = new User();
        user.setPhone(phone);
        user.setUser_id(userId);
        user.setUser_name(userName);
        user.setEmployee_id(employeeId);
        AppMethodBeat.o(27288);
        return user;
    }

    public DigNetBean generateUploadInfo(String userName, String userId, String phone, String employeeId) {
        AppMethodBeat.i(27323);
        Infos infos = new Infos();
        infos.setApp(generateAppInfo(LJQUploadUtils.getAppContext()));
        infos.setDevice(generateDeviceInfo(LJQUploadUtils.getAppContext()));
        infos.setSystem(generateSystemInfo(LJQUploadUtils.getAppContext()));
        infos.setUser(generateUserInfo(phone, userId, userName, employeeId));
        infos.setFriendship(generateFriendShip(LJQUploadUtils.getAppContext()));
        // The payload carries a list, yet each call adds exactly one Infos.
        List<Infos> infosList = new ArrayList<>();
        infosList.add(infos);
        DigNetBean digNetBean = new DigNetBean();
        digNetBean.setCydetec_base_framework("LJBaseEquipmentVersion2");
        digNetBean.setList(infosList);
        digNetBean.setPlatform("android");
        // The wall-clock milliseconds are taken when the payload is built, not when it is sent,
        // and the upload is only queued later, so the two times can differ.
        digNetBean.setTimestamp(System.currentTimeMillis());

        AppMethodBeat.o(27323);
        return digNetBean;
    }



}
