/*
 * Sends packages over BLE and turns received bytes into logged or parsed events. Outgoing requests
 * go through sendPackage, which serialises the package, logs it as hex and passes the bytes to
 * RsBleManager. Incoming raw bytes enter splitPackets, which cuts them at each 0x6A 0x5D marker,
 * wraps each piece in a BtPackage and hands every valid one to onPackageReceived for dispatch by
 * type. Every path reports through callback, so it must be assigned before any method is called.
 */
package com.lansaren.module_device_manage.bluetooth.rspan;

import com.lansaren.android.ble.RsBleManager;
import com.lansaren.module_device_manage.wifi.models.PanVerInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云台 行为控制器
 */
public class RsPanController {

    /**
     * Receives every log line and each parsed version info; it is dereferenced without a null
     * check.
     */
    public CallBack callback;

    public interface CallBack{
        void onLog(String msg);
        void onVersionInfo(PanVerInfo info);
    }

    //发送版本请求包，获取当前的版本信息。
    public void sendVersionRequest() {
        callback.onLog("发送版本请求包1");
        sendPackage(PackageUtil.newEmptyPackage());
    }

    public void onPackageReceived(BtPackage pack) {
        String s = PackageUtil.getPayloadString(pack);
        if (s == null) {
            callback.onLog("云台数据为空");
            return;
        }// if no payload string, just return
        // Type characters not listed here are ignored without a log line.
        switch (pack.type) {
            case 'R':
                callback.onLog("NOTICE:" + s);
                break;
            case 'h':
                callback.onLog("SHUTDOWN_ACK:" + s);
                break;
            case 'g':// REBOOT_ACK
                callback.onLog("REBOOT_ACK:" + s);
                break;
            case 'a':// CTRL_ACK
                callback.onLog("CTRL_ACK:" + s);
                break;
            case 'd':
                callback.onLog("收到版本回包:" + s);
                // if version, report via callback
                JSONObject jsonObject = null;
                try {
                    // Missing keys become empty strings through optString; malformed JSON only
                    // prints a stack trace and no version is reported.
                    jsonObject = new JSONObject(s);
                    String hardware = jsonObject.optString("hardware");
                    String firmware = jsonObject.optString("firmware");
                    String bt = jsonObject.optString("bt");
                    String sn = jsonObject.optString("SN");
                    // The constructor takes the values in the order SN, hardware, firmware, bt.
                    PanVerInfo panVerInfo = new PanVerInfo(sn,hardware,firmware,bt);
                    callback.onVersionInfo(panVerInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 'S':
                callback.onLog("HEART:" + s);
                break;
            case 'i':
                callback.onLog("BATTERY_ACK:" + s);
                break;
        }
    }

    public void sendPackage(BtPackage pack){

        byte[] bytes = pack.toBytes();

        // When serialisation yields null, only a log line is written and nothing goes to BLE.
        if (bytes != null) {
            String str = ByteUtils.toHexString(bytes, bytes.length);
            callback.onLog("发送包type1:" + pack.type + ",完整数据"+str);
            RsBleManager.INSTANCE.sendBytes(bytes);
        } else {
            callback.onLog("遇到了一个全空的发送包，流程暂停1");
        }

    }

    public void splitPackets(byte[] data) {
        int packetCount = 0;
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        // get an array of indexes for splitting packages
        // get length of packet count
        for (int i = 0; i < data.length - 1; ++i) {
            if ((data[i] == 0x6a) && (data[i+1] == 0x5d)) {
                ++packetCount;
                indexes.add(i);
            }
        }
        // The end of the data serves as the closing bound, so each piece runs from its marker up
        // to the next marker or the end.
        indexes.add(data.length);

        // With exactly one marker the whole buffer is parsed as is, including any bytes before the
        // marker; with no marker the loop below runs zero times and nothing is handled.
        if (packetCount == 1) {
            BtPackage pack = new BtPackage(data);
            if (!PackageUtil.isValid(pack)) return;
            onPackageReceived(pack);
        } else {
            for (int i = 0; i < packetCount; ++i) {
                // For example, length 10 with markers at 0 and 5 gives indexes [0, 5, 10] and two
                // pieces of 5 bytes each; bytes before the first marker are dropped.
                int subPacketLength = indexes.get(i+1) - indexes.get(i);

                byte[] subData = new byte[subPacketLength];
                System.arraycopy(data, indexes.get(i), subData, 0, subPacketLength);
                BtPackage pack = new BtPackage(subData);
                // One invalid piece ends the method, so pieces after it are not dispatched.
                if (!PackageUtil.isValid(pack)) return;
                onPackageReceived(pack);
            }
        }
    }
}
