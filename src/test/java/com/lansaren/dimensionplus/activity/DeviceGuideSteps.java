package com.lansaren.dimensionplus.activity;

import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.lansaren.dimensionplus.mine.device.ManageDeviceActivity;
import com.lansaren.dimensionplus.mine.login.LoginActivity;
import com.lansaren.module_device_manage.bluetooth.rspan.BtPackage;
import com.lansaren.module_device_manage.bluetooth.rspan.PackageUtil;

import org.robolectric.shadows.ShadowWifiInfo;

import device.PoincareScannerStandIn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * The device jobs' way through the app: a new user's consent and login up to the device guide, and the guide's search
 * and connect for a Galois camera (its Wi-Fi network seen by the phone's scan, joined in the phone's settings) and for a
 * Pan head (Robolectric's Bluetooth LE shadow is the phone's stack; these steps play the head's side of the link).
 */
public final class DeviceGuideSteps {
    public static final String CAMERA = "lansaren-camera-GA0001";
    public static final String HEAD = "RS-PAN-0001";
    public static final String SCANNER = "Poincare-P0001";
    private static final String SCANNER_ADDRESS = "00:11:22:33:44:66";
    private static final String CAMERA_BSSID = "02:00:00:00:0a:01";
    public static final String HEAD_ADDRESS = "00:11:22:33:44:55";
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private DeviceGuideSteps() {
    }

    /** The consent, then the login with the code the backend sent: returns the device guide that follows. */
    public static Activity logIn(StartedApp app) throws Exception {
        View consent = StartedApp.dialog();
        tap(consent.findViewById(R.id.cb_check));
        tap(consent.findViewById(R.id.agreeTv));
        Activity login = app.open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.editTextPhone)).setText(StartedApp.PHONE);
        tap(login.findViewById(R.id.tv_get_sms));
        assertTrue(waitUntil(() -> app.backend.sentSmsCode(StartedApp.PHONE) != null));
        ((TextView) login.findViewById(R.id.editTextSms)).setText(app.backend.sentSmsCode(StartedApp.PHONE));
        tap(login.findViewById(R.id.iv_privacy_check));
        tap(login.findViewById(R.id.tv_next));
        return app.open(DeviceGuideActivity.class);
    }

    /** From the home, the user centre's "my devices" row (the home's avatar opens the user centre): returns my devices. */
    public static Activity openMyDevices(StartedApp app) throws Exception {
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        tap(StartedApp.item(centre.getWindow().getDecorView(), centre.getString(R.string.device_manage)));
        return app.open(ManageDeviceActivity.class);
    }

    /**
     * A new user allowed to shoot with the Galois camera logs in; in the guide the phone's scan finds the camera's
     * network, the guide lists it, and the user joins it in the phone's settings: returns with {@code app.main} the
     * home the guide hands over to.
     */
    public static void connectCamera(StartedApp app) throws Exception {
        connectWifiCamera(app, "galois", R.id.groupGalois, CAMERA, CAMERA_BSSID);
    }

    /**
     * As {@link #connectCamera(StartedApp)}, for the Wi-Fi camera that the user may shoot with as {@code capture}, chosen
     * in the guide by its {@code group}, whose network is {@code ssid} ({@code bssid}).
     */
    public static void connectWifiCamera(StartedApp app, String capture, int group, String ssid, String bssid) throws Exception {
        app.backend.enableCapture(StartedApp.PHONE, capture);
        // The phone: Wi-Fi and location on, the location and nearby-device permissions granted, the camera in range.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES);
        shadowOf(app.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        android.net.wifi.ScanResult inRange = new android.net.wifi.ScanResult();
        inRange.SSID = ssid;
        inRange.BSSID = bssid;
        inRange.level = -40;
        inRange.frequency = 5180;
        shadowOf(wifi).setScanResults(Collections.singletonList(inRange));

        Activity guide = logIn(app);
        assertTrue("the guide offers the camera " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(group) != null && guide.findViewById(group).isShown()));
        tap(guide.findViewById(group));
        assertTrue("the guide lists the camera " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(R.id.btConnect) != null
                        && texts(guide.findViewById(R.id.recyclerView)).contains(ssid)));
        tap(guide.findViewById(R.id.btConnect));
        Intent settings = app.nextStarted();
        assertEquals("connecting opens the phone's Wi-Fi settings", Settings.ACTION_WIFI_SETTINGS, settings.getAction());

        // There the user joins the camera's network; the camera is its gateway, which the app takes as a Galois
        // camera's address: on this machine, 127.0.0.1 (the app's fixed default, 10.10.0.1, is never used).
        DhcpInfo lease = new DhcpInfo();
        lease.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(lease);
        joinWifi(app, ssid, bssid);

        app.main = app.open(MainActivity.class);
        assertTrue("the guide hands over to the home", guide.isFinishing());
    }

    /** The phone joins the Wi-Fi network {@code ssid} ({@code bssid}), as the user does in its settings. */
    public static void joinWifi(StartedApp app, String ssid, String bssid) {
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(ssid);
        shadowOf(joined).setBSSID(bssid);
        shadowOf((WifiManager) app.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(joined);
        app.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
    }

    /**
     * A new user allowed to shoot with the Pan head logs in; in the guide the phone's Bluetooth LE scan sees the head,
     * the guide lists it, links to it and reads its version ({@code firmware}): returns with {@code app.main} the home
     * the guide hands over to.
     */
    public static void connectHead(StartedApp app, String firmware) throws Exception {
        app.backend.enableCapture(StartedApp.PHONE, "pan_tilt");
        // The phone: Bluetooth and location on, the location and Bluetooth permissions granted, the head in range.
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice head = bluetooth.getRemoteDevice(HEAD_ADDRESS);
        shadowOf(head).setName(HEAD);

        Activity guide = logIn(app);
        assertTrue("the guide offers the Pan head " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(R.id.groupPan) != null && guide.findViewById(R.id.groupPan).isShown()));
        tap(guide.findViewById(R.id.groupPan));

        // The phone's scan sees the head advertising.
        assertTrue("the guide scans", waitUntil(() -> !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        for (ScanCallback scan : new ArrayList<>(shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks())) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(head, null, -50, System.nanoTime()));
        }
        assertTrue("the guide lists the head " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(R.id.btConnect) != null
                        && texts(guide.findViewById(R.id.recyclerView)).contains(HEAD)));
        tap(guide.findViewById(R.id.btConnect));

        // The head accepts the link, offers its service and answers the version request.
        assertTrue("the app opens a link to the head", waitUntil(() -> !shadowOf(head).getBluetoothGatts().isEmpty()));
        BluetoothGatt link = shadowOf(head).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(link).addDiscoverableService(service);
        shadowOf(link).notifyConnection(HEAD_ADDRESS);
        assertTrue("the app asks the head for its version", waitUntil(() -> {
            byte[] written = shadowOf(link).getLatestWrittenBytes();
            return written != null && written.length > 2 && written[2] == 'T';
        }));
        notify.setValue(PackageUtil.newPackage('d', ("{\"hardware\":\"H1\",\"firmware\":\"" + firmware
                + "\",\"bt\":\"B1\",\"SN\":\"PAN0001\"}").getBytes(StandardCharsets.UTF_8)).toBytes());
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, notify);

        app.main = app.open(MainActivity.class);
        assertTrue("the guide hands over to the home", guide.isFinishing());
    }

    /** The connected head (after {@link #connectHead}), from now on answering the app's firmware install too. */
    public static Head playHead(String firmware) {
        BluetoothGatt link = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(HEAD_ADDRESS)).getBluetoothGatts().get(0);
        Head head = new Head(link, firmware);
        shadowOf(link).setGattCallback(head);
        return head;
    }

    /**
     * The head's side of the link: it gathers the packets that the app writes (in 20-byte pieces) and answers each
     * under its uuid, after the write as a real head does: 'q' erases its image, 'r' adds a chunk to it, 's' checks its
     * length and CRC-16 and takes the image's first line as the version installed, 'W' restarts on it, 'T' reports it.
     */
    public static final class Head extends BluetoothGattCallback {
        public final ByteArrayOutputStream image = new ByteArrayOutputStream();
        public String firmware;
        private String installed;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final BluetoothGatt link;
        private final BluetoothGattCallback phone;

        Head(BluetoothGatt link, String firmware) {
            this.link = link;
            this.phone = shadowOf(link).getGattCallback();
            this.firmware = firmware;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
            // Taken before the phone's callback writes the next piece into the same characteristic.
            received.write(written.getValue(), 0, written.getValue().length);
            phone.onCharacteristicWrite(gatt, written, status);
            byte[] buffer = received.toByteArray();
            BtPackage pack = new BtPackage(buffer);
            if (pack.head == 0) {
                return;
            }
            int length = 9 + pack.payload.length;
            received.reset();
            received.write(buffer, length, buffer.length - length);
            byte[] ok = "ok".getBytes(StandardCharsets.UTF_8);
            byte[] kept = image.toByteArray();
            switch (pack.type) {
                case 'q':
                    image.reset();
                    answer(pack, '\u0081', ok);
                    break;
                case 'r':
                    image.write(pack.payload, 0, pack.payload.length);
                    answer(pack, '\u0082', ok);
                    break;
                case 's':
                    if (pack.payload.length == 4 && u16(pack.payload, 0) == (kept.length & 0xffff) && u16(pack.payload, 2) == crc16(kept)) {
                        installed = new String(kept, StandardCharsets.UTF_8).split("\n")[0];
                        answer(pack, '\u0083', ok);
                    }
                    break;
                case 'W':
                    firmware = installed == null ? firmware : installed;
                    answer(pack, 'g', ok);
                    break;
                case 'T':
                    answer(pack, 'd', ("{\"hardware\":\"H1\",\"firmware\":\"" + firmware
                            + "\",\"bt\":\"B1\",\"SN\":\"PAN0001\"}").getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic changed) {
            phone.onCharacteristicChanged(gatt, changed);
        }

        private void answer(BtPackage request, char type, byte[] payload) {
            BtPackage answer = PackageUtil.newPackage(type, payload);
            answer.uuid = request.uuid;
            BluetoothGattCharacteristic notify = link.getService(SERVICE).getCharacteristic(NOTIFY);
            new Handler(Looper.getMainLooper()).post(() -> {
                notify.setValue(answer.toBytes());
                phone.onCharacteristicChanged(link, notify);
            });
        }

        private static int u16(byte[] bytes, int at) {
            return (bytes[at] & 0xff) | (bytes[at + 1] & 0xff) << 8;
        }

        /** CRC-16, polynomial 0x1021, from 0. */
        private static int crc16(byte[] data) {
            int crc = 0;
            for (byte b : data) {
                crc ^= (b & 0xff) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
            }
            return crc & 0xffff;
        }
    }

    /**
     * A new user allowed to shoot with the Poincare scanner logs in and connects it in the guide ({@code scanner} stands
     * in for its Wi-Fi side; the phone's side grants the app's request for its network and joins it). Returns with
     * {@code app.main} the home the guide hands over to.
     */
    public static void connectScanner(StartedApp app, PoincareScannerStandIn scanner) throws Exception {
        app.backend.enableCapture(StartedApp.PHONE, "poincare");
        Activity guide = logIn(app);
        chooseAndConnectScanner(app, guide, scanner);
        app.main = app.open(MainActivity.class);
        assertTrue("the guide hands over to the home", guide.isFinishing());
    }

    /**
     * In the device guide ({@code guide}), the user picks the Poincare scanner: the phone's Bluetooth LE scan sees it,
     * the guide lists it, and connecting joins its Wi-Fi network, over which the scanner's controller connects.
     */
    public static void chooseAndConnectScanner(StartedApp app, Activity guide, PoincareScannerStandIn scanner)
            throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES,
                Manifest.permission.CHANGE_WIFI_STATE);
        shadowOf(app.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice device = bluetooth.getRemoteDevice(SCANNER_ADDRESS);
        shadowOf(device).setName(SCANNER);
        WifiManager wifi = (WifiManager) app.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);

        assertTrue("the guide offers the Poincare scanner " + texts(guide.getWindow().getDecorView()),
                waitUntil(() -> guide.findViewById(R.id.groupPoincare) != null && guide.findViewById(R.id.groupPoincare).isShown()));
        tap(guide.findViewById(R.id.groupPoincare));
        assertTrue("the guide scans", waitUntil(() -> !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty()));
        // The scanner advertises until the guide lists it (as a real one does; the guide may restart its scan).
        assertTrue("the guide lists the scanner " + texts(guide.getWindow().getDecorView()), waitUntil(() -> {
            for (ScanCallback scan : new ArrayList<>(shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, System.nanoTime()));
            }
            return guide.findViewById(R.id.btConnect) != null && texts(guide.findViewById(R.id.recyclerView)).contains(SCANNER);
        }));
        tap(guide.findViewById(R.id.btConnect));

        // The phone's side: the app asks for the scanner's network, the phone joins it and grants the request.
        ConnectivityManager connectivity = app.app.getSystemService(ConnectivityManager.class);
        assertTrue("the app asks to join the scanner's network",
                waitUntil(() -> !shadowOf(connectivity).getNetworkCallbacks().isEmpty()));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID(SCANNER);
        shadowOf(joined).setBSSID(SCANNER_ADDRESS);
        shadowOf(wifi).setConnectionInfo(joined);
        Network network = connectivity.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            callback.onAvailable(network);
        }
        app.app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));

        assertTrue("the controller connects to the scanner " + scanner.requests(),
                waitUntil(() -> scanner.requests().contains("GET /api/system/info")));
    }
}
