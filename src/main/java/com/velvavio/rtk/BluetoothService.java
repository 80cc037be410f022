/*
 * Manages one Bluetooth RFCOMM link to a GNSS receiver and bridges it to RtcmSDKManager. connect()
 * starts a ConnectThread that opens the socket and hands it to connected(). connected() starts a
 * ConnectedThread read loop and, once per process, an initThread polling loop. Every received
 * chunk goes to the NMEA, CORS, SDK-status and OTA parsers; the SDK-status parse fills static
 * credential fields that initThread uses to set up the SDK. The SDK callbacks then send correction
 * bytes back to the device through write(). Connection state is kept in mState, while the query
 * flags and parsed status are static and shared by every instance.
 */
package com.velvavio.rtk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.melvelia.sdk.configs.AccountInfo;
import com.melvelia.sdk.configs.SDKConfig;
import com.melvelia.sdk.core.CapInfo;
import com.melvelia.sdk.core.IRtcmSDKCallback;
import com.melvelia.sdk.core.RtcmSDKManager;
import com.melvelia.sdk.types.KeyType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BluetoothService implements IRtcmSDKCallback {
    private static final String TAG;
    private static final UUID MY_UUID_SECURE;
    public BluetoothGatt bluetoothGatt;
    public String btDeviceName;
    private String deviceAddress;
    /**
     * Created by connected() only when null and never reset, so a single polling loop runs for the
     * life of the process.
     */
    private static initThread mInitThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    public static Context mContext;
    public static double Latitude;
    public static double Longitude;
    public static final int STATE_NONE;
    /**
     * Wall-clock milliseconds at which the most recent connection completed, set in connected().
     */
    public static long connBeginTime_ms;
    public static final int STATE_CONNECTING;
    public static final int STATE_CONNECTED;
    /**
     * Read once a second by the upload loop that onStart() starts.
     */
    public static String GGA;
    /**
     * True while the device's SDK status is still wanted; connected() sets it, and a successful
     * parse, stop() or running out of retries clears it.
     */
    private static boolean isGetQxSdkSta;
    /**
     * Retries left for the status query; connected() sets 5 and initThread decrements it after
     * each check.
     */
    private static int cntGetQxSdkSta;
    /**
     * Successful status parses since the last connect; initThread considers SDK login only when
     * this is above zero and resets it to 0 while disconnected.
     */
    private static int GotQxSdkStaCnt;
    /**
     * These status fields are written only by ParseGetSdkStaParm and read by isNeedLoginNtripSdk
     * and initThread.
     */
    private static boolean sdkSta_isLinkup;
    private static boolean sdkSta_isSimRdy;
    private static int sdkSta_devRtcmCnt;
    private static boolean sdkSta_isConfig;
    private static int sdkSta_coordSys;
    private static String sdkSta_appkey;
    private static String sdkSta_appsecret;
    private static String sdkSta_deviceId;
    private static String sdkSta_deviceType;
    /**
     * Time of the last RSSI request, used to throttle requests to one per 300 ms.
     */
    private static long logQueryRssi_1ms;
    /**
     * Last value delivered to gattCallback; 0 until the first callback arrives.
     */
    public static int btrssi;
    /**
     * Keeps the GGA upload loop from onStart() running; that loop exits once this is false.
     */
    private boolean isStart;
    private long cnt_time;
    /**
     * Volatile so that the double-checked locking in getInstance() never sees a partly built
     * object.
     */
    private static volatile BluetoothService instance;
    public BluetoothGattCallback gattCallback;
    public final BluetoothAdapter mBtAdapter;
    /**
     * One of STATE_NONE, STATE_CONNECTING or STATE_CONNECTED; it is written under the instance
     * lock, and the ConnectedThread and initThread loops poll it.
     */
    private int mState;

    /**
     * Parses the device's reply to "AT+SDK_DEV_STA=GET" and stores the SDK state and credentials.
     */
    private static boolean ParseGetSdkStaParm(String Parm) {
        // Acts only while a query is pending; otherwise it returns false without reading the
        // input.
        if (isGetQxSdkSta && cntGetQxSdkSta >= 0) {
            Logger.d("ParseGetSdkStaParm", "rev:" + Parm);
            // The chunk is cut to the span from the echoed command up to the first OK after it; if
            // either is missing from this read the whole chunk is dropped, and a pending query is
            // simply sent again on the next initThread pass.
            int iStartIndex = Parm.indexOf("AT+SDK_DEV_STA=GET");
            if (iStartIndex < 0) {
                return false;
            }
            Parm = Parm.substring(iStartIndex);

            int iEndIndex = Parm.indexOf("OK");
            if (iEndIndex < 0) {
                return false;
            }
            Parm = Parm.substring(0, iEndIndex);

            Logger.d("ParseGetSdkStaParm", "Sdk_Parm:" + Parm);

            // Example: "AT+SDK_DEV_STA=GET,1,0,12,1,2,XYZ" splits into seven parts: linkup true,
            // SIM not ready, RTCM count 12, configured, coordSys 2, credentials "XYZ". With
            // exactly six parts the sixth holds the credentials and coordSys keeps its old value.
            String[] temp = Parm.split(",");
            int nCount = temp.length;
            Logger.d("ParseGetSdkStaParm", "nCount:" + nCount);

            try {
                if (nCount >= 2) {
                    // Any value other than 1 counts as false; a non-numeric field throws into the
                    // catch and leaves the later fields unchanged.
                    if (1 == Integer.parseInt(temp[1])) {
                        sdkSta_isLinkup = true;
                    } else {
                        sdkSta_isLinkup = false;
                    }
                    Logger.d("ParseGetSdkStaParm", "sdkSta_isLinkup:" + sdkSta_isLinkup);
                }

                if (nCount >= 3) {
                    if (1 == Integer.parseInt(temp[2])) {
                        sdkSta_isSimRdy = true;
                    } else {
                        sdkSta_isSimRdy = false;
                    }
                    Logger.d("ParseGetSdkStaParm", "sdkSta_isSimRdy:" + sdkSta_isSimRdy);
                }

                if (nCount >= 4) {
                    sdkSta_devRtcmCnt = Integer.parseInt(temp[3]);
                    Logger.d("ParseGetSdkStaParm", "sdkSta_devRtcmCnt:" + sdkSta_devRtcmCnt);
                }

                if (nCount >= 5) {
                    if (1 == Integer.parseInt(temp[4])) {
                        sdkSta_isConfig = true;
                    } else {
                        sdkSta_isConfig = false;
                    }
                    Logger.d("ParseGetSdkStaParm", "sdkSta_isConfig:" + sdkSta_isConfig);
                }

                String sdkSta_4parms;
                if (nCount == 6) {
                    sdkSta_4parms = temp[5];
                    Logger.d("ParseGetSdkStaParm", "sdkSta_4parms:" + sdkSta_4parms);
                } else {
                    sdkSta_4parms = "";
                }

                if (nCount >= 7) {
                    sdkSta_coordSys = Integer.parseInt(temp[5]);
                    Logger.d("ParseGetSdkStaParm", "sdkSta_coordSys:" + sdkSta_coordSys);
                    sdkSta_4parms = temp[6];
                    Logger.d("ParseGetSdkStaParm", "sdkSta_4parms:" + sdkSta_4parms);
                }

                // Empty credentials clear all four strings, which makes isNeedLoginNtripSdk return
                // false.
                if (sdkSta_4parms.length() <= 0) {
                    sdkSta_appkey = "";
                    sdkSta_appsecret = "";
                    sdkSta_deviceId = "";
                    sdkSta_deviceType = "";
                } else {
                    // decoded form is deviceType:deviceId:appKey:appSecret
                    String base64str = decodeBase64(sdkSta_4parms);
                    Logger.d("ParseGetSdkStaParm", "base64str length:" + base64str.length());
                    // With fewer than four colon-separated parts all four strings are cleared;
                    // parts after the fourth are ignored.
                    String[] sdkParm = base64str.split(":");
                    int nCount1 = sdkParm.length;
                    if (nCount1 < 4) {
                        sdkSta_deviceType = "";
                        sdkSta_deviceId = "";
                        sdkSta_appkey = "";
                        sdkSta_appsecret = "";
                    } else {
                        sdkSta_deviceType = sdkParm[0];
                        sdkSta_deviceId = sdkParm[1];
                        sdkSta_appkey = sdkParm[2];
                        sdkSta_appsecret = sdkParm[3];
                    }
                    Logger.d("ParseGetSdkStaParm", "cnt:" + nCount1 + ",dt:" + sdkSta_deviceType + ",id:" + sdkSta_deviceId
                            + ",ak:" + sdkSta_appkey + ",as:" + (sdkSta_appsecret.isEmpty() ? "" : "***"));
                }

                // Marks the query answered so initThread stops sending it, and counts the success
                // so initThread may log in; both steps are skipped if any parse above threw.
                isGetQxSdkSta = false;
                GotQxSdkStaCnt++;
            } catch (Exception e) {
                Logger.e(TAG, "ParseGetSdkStaParm ERR:" + e.getMessage());
            }
            // Returns true whenever the marker and OK were found, even if a field failed to parse.
            return true;
        }
        return false;
    }

    static {
        TAG = "BluetoothService";
        MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
        Latitude = 0.0D;
        Longitude = 0.0D;
        connBeginTime_ms = 0L;
        STATE_NONE = 0;
        STATE_CONNECTING = 1;
        STATE_CONNECTED = 2;
        GGA = "";
        isGetQxSdkSta = false;
        cntGetQxSdkSta = 0;
        GotQxSdkStaCnt = 0;
        sdkSta_isLinkup = false;
        sdkSta_isSimRdy = false;
        sdkSta_devRtcmCnt = 0;
        sdkSta_isConfig = false;
        sdkSta_coordSys = 0;
        sdkSta_appkey = "";
        sdkSta_appsecret = "";
        sdkSta_deviceId = "";
        sdkSta_deviceType = "";
        logQueryRssi_1ms = 0L;
        btrssi = 0;
    }
    private static String decodeBase64(final String str) {
        // Decodes with Android Base64 flag value 4 and builds the string using the platform
        // default charset.
        final byte[] b = Base64.decode(str, 4);
        return new String(b);
    }

    public static BluetoothService getInstance() {
        if (BluetoothService.instance == null) {
            synchronized (BluetoothService.class) {
                if (BluetoothService.instance == null) {
                    BluetoothService.instance = new BluetoothService();
                }
            }
        }
        return BluetoothService.instance;
    }
    /**
     * Phone-side login is wanted only when the device is configured, has neither SIM ready nor
     * link up, and all four credentials are present. For example, isConfig true with isSimRdy and
     * isLinkup false and credentials filled gives true; isSimRdy true gives false.
     */
    private static boolean isNeedLoginNtripSdk() {
        if (!sdkSta_isConfig) {
            Logger.d("isNeedLoginNtripSdk", "sdkSta_isConfig:" + sdkSta_isConfig);
            return false;
        }

        if (true == sdkSta_isSimRdy) {
            Logger.d("isNeedLoginNtripSdk", "sdkSta_isSimRdy:" + sdkSta_isSimRdy);
            return false;
        }

        if (true == sdkSta_isLinkup) {
            Logger.d("isNeedLoginNtripSdk", "sdkSta_isLinkup:" + sdkSta_isLinkup);
            return false;
        }

        if (sdkSta_appkey.isEmpty() ||
                sdkSta_appsecret.isEmpty() ||
                sdkSta_deviceId.isEmpty() ||
                sdkSta_deviceType.isEmpty()) {
            Logger.d("isNeedLoginNtripSdk", "isEmpty");
            return false;
        }

        return true;
    }

    public BluetoothService() {
        this.isStart = false;
        // Only the RSSI callback is overridden; it stores the value in static btrssi, which
        // getRssi() returns.
        this.gattCallback = new BluetoothGattCallback() {
            @Override
            public void onReadRemoteRssi(final BluetoothGatt gatt, final int btrssi, final int status) {
                super.onReadRemoteRssi(gatt, btrssi, status);
                BluetoothService.btrssi = btrssi;
                Logger.d("123123", "rssi:=" + btrssi);
            }
        };
        this.cnt_time = 0L;
        this.mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mState = BluetoothService.STATE_NONE;
    }

    /**
     * Called after every read in ConnectedThread and relies on bluetoothGatt being set by that
     * thread's constructor. The zero check covers the first call, and the result arrives later in
     * gattCallback.
     */
    private void queryBluetoothRssi() {
        final long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - BluetoothService.logQueryRssi_1ms > 300L || BluetoothService.logQueryRssi_1ms == 0L) {
            BluetoothService.logQueryRssi_1ms = System.currentTimeMillis();
            this.bluetoothGatt.readRemoteRssi();
        }
    }

    private void sendConnectionFailed() {
        Logger.d(BluetoothService.TAG, "sendConnectionFailed");
    }

    private void sendConnectionLost() {
        Logger.d(BluetoothService.TAG, "Device connection was lost");
    }

    /**
     * The listener is notified while the lock is held, on whichever thread changed the state.
     */
    private synchronized void setState(final int mState) {
        this.mState = mState;
        final LocationListener callbackLoc = handevice.callbackLoc;
        if (callbackLoc != null) {
            callbackLoc.onBluetoothConnStatusChange(mState);
        }
        Logger.d(BluetoothService.TAG, "Connect1 state:" + mState);
    }

    private synchronized void setState(final int mState, final String text) {
        this.mState = mState;
        final LocationListener callbackLoc = handevice.callbackLoc;
        if (callbackLoc != null) {
            callbackLoc.onBluetoothConnStatusChange(mState);
        }
        Logger.d(BluetoothService.TAG, "Connect2 state:" + mState);
    }

    /**
     * A repeat call for the same address is ignored unless the state is STATE_NONE. Otherwise any
     * pending attempt and live connection are cancelled before a new ConnectThread starts.
     */
    public synchronized void connect(final String s) {
        if (this.deviceAddress != null && this.deviceAddress.equals(s) && this.mState != BluetoothService.STATE_NONE) {
            return;
        }
        this.deviceAddress = s;
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }
        (this.mConnectThread = new ConnectThread(this.mBtAdapter.getRemoteDevice(s))).start();
        this.setState(BluetoothService.STATE_CONNECTING);
    }

    public synchronized void connected(final BluetoothSocket bluetoothSocket, final BluetoothDevice bluetoothDevice) {
        // ConnectThread has already cleared this field itself; it is not cancelled because its
        // cancel() would close the socket that is now live.
        if (this.mConnectThread != null) {
            this.mConnectThread = null;
        }
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
        }

        // Must come before starting ConnectedThread, because its read loop exits as soon as mState
        // is not STATE_CONNECTED.
        this.setState(BluetoothService.STATE_CONNECTED, bluetoothDevice.getName());
        BluetoothService.this.btDeviceName = bluetoothDevice.getName();
        BluetoothService.connBeginTime_ms = System.currentTimeMillis();
        Logger.d("TAG", "connBeginTime_ms:" + BluetoothService.connBeginTime_ms);
        (this.mConnectedThread = new ConnectedThread(bluetoothSocket, bluetoothDevice)).start();
        // Arms the status query for initThread and restarts the count of parsed replies.
        BluetoothService.isGetQxSdkSta = true;
        BluetoothService.cntGetQxSdkSta = 5;
        BluetoothService.GotQxSdkStaCnt = 0;
        if (BluetoothService.mInitThread == null) {
            BluetoothService.mInitThread = new initThread();
            BluetoothService.mInitThread.start();
        }
    }

    public int getRssi() {
        return BluetoothService.btrssi;
    }

    public synchronized int getState() {
        return this.mState;
    }

    @Override
    public void onAuth(final int n, final List<CapInfo> list) {
        // Code 201 is treated as success: the capabilities are logged and W(1) is called on a
        // separate thread. Any other code is only logged.
        if (n == 201) {
            Logger.d(BluetoothService.TAG, "auth successfully.");
            for (final CapInfo capInfo : list) {
                Logger.d(BluetoothService.TAG, "capInfo:" + capInfo.toString());
            }
            new Thread() {
                @Override
                public void run() {
                    RtcmSDKManager.getInstance(rtkProvider.getcont()).startCapability(1);
                }
            }.start();
        } else {
            Logger.d(BluetoothService.TAG, "failed to auth, code is " + n);
        }
    }

    @Override
    public void onCapStatus(final int n, final int n2) {
        Logger.d(BluetoothService.TAG, "on cap status, cap id: " + n + ",status:" + n2);
    }

    @Override
    public void onData(final int n, final byte[] array) {
        // Correction bytes go straight to the device, except while DeviceOtaUpgrade reports an
        // update in progress; write() also drops them when not connected.
        Logger.d("IRtcmSDKCallback", "rtcm data received, data length is " + DeviceOtaUpgrade.isOtaing() + array.length);
        if (!DeviceOtaUpgrade.isOtaing()) {
            this.write(array);
        }
    }

    @Override
    public void onStart(final int i, final int n) {
        // On code 101 a thread starts that passes the current GGA to V() every second while
        // isStart is true. Each successful onStart starts another such thread.
        if (i == 101) {
            Logger.d(BluetoothService.TAG, "start successfully.");
            this.isStart = true;
            new Thread() {
                @Override
                public void run() {
                    while (BluetoothService.this.isStart) {
                        RtcmSDKManager.getInstance(rtkProvider.getcont()).sendGga(BluetoothService.GGA);
                        SystemClock.sleep(1000L);
                    }
                }
            }.start();
        } else {
            Logger.d(BluetoothService.TAG, "failed to start, code is " + i);
        }
    }

    @Override
    public void onStatus(final int n) {
        final String string = "status changed to " + n;
    }

    /**
     * Sets STATE_NONE first so the read loop and initThread see the disconnect, then closes the
     * sockets and disarms the status query; initThread keeps running.
     */
    public void stop() {
        this.setState(BluetoothService.STATE_NONE);
        if (this.mConnectThread != null) {
            this.mConnectThread.cancel();
            this.mConnectThread = null;
        }
        Logger.d(BluetoothService.TAG, "mConnectThread != null --> " + (this.mConnectThread != null));
        if (this.mConnectedThread != null) {
            this.mConnectedThread.cancel();
            this.mConnectedThread = null;
            Logger.d(BluetoothService.TAG, "stop --> mConnectThread = null");
        }
        BluetoothService.isGetQxSdkSta = false;
        BluetoothService.cntGetQxSdkSta = 0;
        BluetoothService.GotQxSdkStaCnt = 0;
    }

    /**
     * Takes the thread reference under the lock and writes outside it, so a slow socket write does
     * not block state changes; data is silently dropped unless connected.
     */
    public void write(final byte[] bytes) {
        final ConnectedThread mConnectedThread;
        synchronized (this) {
            if (this.mState != BluetoothService.STATE_CONNECTED) {
                return;
            }
            mConnectedThread = this.mConnectedThread;
        }
        mConnectedThread.write(bytes);
    }

    /**
     * Opens the RFCOMM socket on its own thread and, on success, passes the socket to connected().
     */
    public class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;

        private ConnectThread(final BluetoothDevice mmDevice) {
            BluetoothSocket createRfcommSocketToServiceRecord = null;
            this.mmDevice = mmDevice;
            try {
                createRfcommSocketToServiceRecord = mmDevice.createRfcommSocketToServiceRecord(BluetoothService.MY_UUID_SECURE);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.mmSocket = createRfcommSocketToServiceRecord;
        }

        public void cancel() {
            try {
                if (this.mmSocket != null) {
                    this.mmSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Discovery is stopped first because an ongoing scan slows down the connect.
            BluetoothService.this.mBtAdapter.cancelDiscovery();
            if (this.mmSocket == null) {
                if (this.mmDevice.getAddress().equals(BluetoothService.this.deviceAddress)) {
                    BluetoothService.this.sendConnectionFailed();
                    BluetoothService.this.setState(BluetoothService.STATE_NONE);
                }
                return;
            }
            try {
                this.mmSocket.connect();
            } catch (IOException ex) {
                CloseUtils.close(this.mmSocket);
                // Failure is reported only if this attempt still targets the current address, so
                // an attempt replaced by a newer connect() does not reset that newer attempt's
                // state.
                if (this.mmDevice.getAddress().equals(BluetoothService.this.deviceAddress)) {
                    BluetoothService.this.sendConnectionFailed();
                    BluetoothService.this.setState(BluetoothService.STATE_NONE);
                    return;
                }
                return;
            }
            synchronized (this) {
                BluetoothService.this.mConnectThread = null;
            }
            BluetoothService.this.connected(this.mmSocket, this.mmDevice);
        }
    }

    public class ConnectedThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final InputStream mmInputStream;
        private final OutputStream mmOutputStream;
        private final BluetoothSocket mmSocket;
        private int startIndex;
        private int endIndex;
        private StringBuilder sb;

        private ConnectedThread(final BluetoothSocket mmSocket, final BluetoothDevice mmDevice) {
            InputStream in = null;
            OutputStream out = null;
            this.sb = new StringBuilder();
            this.mmDevice = mmDevice;
            this.mmSocket = mmSocket;
            try {
                in = mmSocket.getInputStream();
                out = mmSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.mmInputStream = in;
            this.mmOutputStream = out;
            // Also opens a GATT link to the same device, used here only for readRemoteRssi;
            // bluetoothGatt is replaced on every new connection.
            if (BluetoothService.this.bluetoothGatt != null) {
                BluetoothService.this.bluetoothGatt.close();
            }
            BluetoothService.this.bluetoothGatt = mmSocket.getRemoteDevice().connectGatt(rtkProvider.getcont(), false, BluetoothService.this.gattCallback);
        }

        public void cancel() {
            try {
                this.mmSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Each read is given whole to every parser in this order, so a message split across
            // reads reaches them in pieces. Closing the socket from cancel() makes read throw and
            // ends the loop.
            byte[] buffer = new byte[8192];
            while (BluetoothService.this.mState == BluetoothService.STATE_CONNECTED) {
                try {
                    // read blocks until data arrives, and the copy trims the buffer to the bytes
                    // actually read.
                    byte[] received = Arrays.copyOf(buffer, this.mmInputStream.read(buffer));
                    boolean parsedNmea = handevice.ParseNMEAStream(new String(received));
                    handevice.ParseGetCorsParm(new String(received));
                    handevice.ParseSetCorsParmAck(new String(received));
                    BluetoothService.ParseGetSdkStaParm(new String(received));
                    BluetoothService.this.queryBluetoothRssi();
                    DeviceOtaUpgrade.readBtInputStream(new String(received));
                    if (parsedNmea) {
                        Logger.d(BluetoothService.TAG, "Latitude:" + handevice.Latitude + "      Longitude:" + handevice.Longitude);
                    }
                    handevice.callbackLoc.onRead(new String(received));
                } catch (IOException ex) {
                    // On a read failure the socket is closed and the service's reference cleared if
                    // it still points to this thread; STATE_NONE is set only if this device is
                    // still the current target.
                    CloseUtils.close(this.mmSocket);
                    synchronized (BluetoothService.this) {
                        if (BluetoothService.this.mConnectedThread == this) {
                            BluetoothService.this.mConnectedThread = null;
                        }
                    }
                    if (this.mmDevice.getAddress().equals(BluetoothService.this.deviceAddress)) {
                        BluetoothService.this.sendConnectionLost();
                        BluetoothService.this.setState(BluetoothService.STATE_NONE);
                    }
                    break;
                }
            }
        }

        public void write(final byte[] buffer) {
            try {
                // Write errors are only printed, and the caller is not told.
                this.mmOutputStream.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Long-lived control loop that polls every 1.5 s while connected and every 0.5 s while not.
     */
    public class initThread extends Thread {
        private initThread() {
        }

        /**
         * Ends the GGA loop that onStart started on the SDK callback instance, then releases the
         * SDK.
         */
        private void cleanupNtripSdk() {
            if (BluetoothService.instance != null) {
                BluetoothService.instance.isStart = false;
            }
            RtcmSDKManager.getInstance(rtkProvider.getcont()).cleanup();
        }

        @Override
        public void run() {
            while (true) {
                int ntripFlag = 0;
                while (true) {
                    // While disconnected it resets the parse count; if the SDK was set up during
                    // this session it calls R() once and breaks to the outer loop, which resets
                    // ntripFlag.
                    if (BluetoothService.this.mState != BluetoothService.STATE_CONNECTED) {
                        SystemClock.sleep(500L);
                        BluetoothService.GotQxSdkStaCnt = 0;
                        if (ntripFlag > 0) {
                            cleanupNtripSdk();
                            break;
                        }
                        continue;
                    }
                    if (BluetoothService.isGetQxSdkSta) {
                        // Because of the post-decrement, a count of 5 gives six sends (at 5, 4, 3,
                        // 2, 1, 0) before the flag clears, one per 1.5 s pass.
                        if (BluetoothService.cntGetQxSdkSta-- <= 0) {
                            BluetoothService.isGetQxSdkSta = false;
                        }
                        BluetoothService.this.write("AT+SDK_DEV_STA=GET\r\n".getBytes());
                    }
                    Logger.d(BluetoothService.TAG, "RtcmSDKManager    GotQxSdkStaCnt:" + BluetoothService.GotQxSdkStaCnt
                            + ",isNeedLoginNtripSdk:" + BluetoothService.isNeedLoginNtripSdk());
                    // ntripFlag limits init and auth to once per connection; if login stops being
                    // wanted afterwards, R() is called on every pass while ntripFlag stays set.
                    if (BluetoothService.GotQxSdkStaCnt > 0) {
                        if (BluetoothService.isNeedLoginNtripSdk()) {
                            if (ntripFlag == 0) {
                                // The chain puts the four parsed credential strings, with key type
                                // AK, and the static instance into the SDK config builder.
                                final SDKConfig.Builder builder = SDKConfig.newBuilder()
                                        .setAccountInfo(AccountInfo.newBuilder().setKeyType(KeyType.QXWZ_SDK_KEY_TYPE_AK)
                                                .setAppKey(BluetoothService.sdkSta_appkey).setSecret(BluetoothService.sdkSta_appsecret)
                                                .setDeviceId(BluetoothService.sdkSta_deviceId).setDeviceType(BluetoothService.sdkSta_deviceType).build())
                                        .setCallback(BluetoothService.instance);
                                try {
                                    Logger.d(BluetoothService.TAG, "RtcmSDKManager=================");
                                    // T() and Q() are called only inside this log statement, so
                                    // removing the log would skip them. ntripFlag grows only if
                                    // neither throws, so a failure is retried on the next pass.
                                    Logger.d(BluetoothService.TAG, "RtcmSDKManager    init:"
                                            + RtcmSDKManager.getInstance(rtkProvider.getcont()).init(builder.build()) + ",auth:"
                                            + RtcmSDKManager.getInstance(rtkProvider.getcont()).authenticate());
                                    ntripFlag++;
                                } catch (Exception e) {
                                    Logger.e(BluetoothService.TAG, "RtcmSDKManager ERR:" + e.getMessage());
                                }
                            }
                        } else if (ntripFlag > 0) {
                            cleanupNtripSdk();
                        }
                    }
                    SystemClock.sleep(1500L);
                    BluetoothService.this.cnt_time++;
                    Logger.d(BluetoothService.TAG, "initThread>>>" + BluetoothService.this.cnt_time);
                }
            }
        }
    }
}
