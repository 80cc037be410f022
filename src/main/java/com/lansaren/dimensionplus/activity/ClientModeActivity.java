/*
 * Screen that keeps trying to connect to a camera over Wi-Fi and lets the user send a network name
 * and password to it. A Timer runs connectCamera at once and then every 2000 ms until onDestroy
 * cancels it. Camera callbacks do not touch views; they post EventMessage events to EventBus, type
 * 1 for connect results and type 6 for Wi-Fi setup results, and receive handles them on the main
 * thread. The camera field is created by the first timer run and is then shared by setWifi and
 * receive.
 */
package com.lansaren.dimensionplus.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.network.callback.CameraCallback;
import com.lansaren.dimensionplus.panocamera.CameraConfig;
import com.lansaren.dimensionplus.panocamera.CameraFactory;
import com.lansaren.dimensionplus.panocamera.CameraInfo;
import com.lansaren.dimensionplus.panocamera.PanoCamera;
import com.lansaren.dimensionplus.panocamera.theta.ThetaWifiConfig;
import com.lansaren.dimensionplus.uitls.NavigationUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClientModeActivity extends RsBaseActivity {
    private ImageView settingBtn;
    private TextView tipTv;
    /**
     * Built lazily by connectCamera on the timer thread; setWifi and receive read it on the main
     * thread.
     */
    private PanoCamera camera;
    private EditText ssidEt, passwordEt;
    private Button setWifiBtn;
    private ImageView showPasswordIv;
    private LinearLayout tipLayout;
    /**
     * A Timer runs its tasks on its own background thread, so connectCamera does not run on the UI
     * thread.
     */
    private Timer timer = new Timer();
    /**
     * Each run tries connecting again, so the tip text follows the latest connect result.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            connectCamera();
        }
    };
    private final static String TAG = ClientModeActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientmode);
        // Registered before the timer is scheduled, so the result of the first connect attempt can
        // reach receive.
        EventBus.getDefault().register(this);

        tipTv = findViewById(R.id.tipTv);
        settingBtn = findViewById(R.id.settingBtn);
        ssidEt = findViewById(R.id.et_ssid);
        passwordEt = findViewById(R.id.et_password);
        showPasswordIv = findViewById(R.id.showpsdImg);
        setWifiBtn = findViewById(R.id.btn_setwifi);
        tipLayout = findViewById(R.id.tip_ll);

        // Alpha 76 out of 255 is about 30% opacity and dims the button while it is disabled; 255
        // restores it.
        setWifiBtn.getBackground().setAlpha(76);
        setWifiBtn.setEnabled(false);


        settingBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> onSettingClicked(view)));

        showPasswordIv.setVisibility(View.GONE);

        setWifiBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> onSetWifiClicked(view)));
        // One watcher is shared by both fields, so an edit to either one re-checks both.
        TextWatcher inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits to either field re-run this check.
                // Raw length lets whitespace through; onSetWifiClicked trims it.
                if (ssidEt.length() > 0 && passwordEt.length() > 0) {
                    setWifiBtn.getBackground().setAlpha(255);
                    setWifiBtn.setEnabled(true);
                } else {
                    setWifiBtn.getBackground().setAlpha(76);
                    setWifiBtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        ssidEt.addTextChangedListener(inputWatcher);
        passwordEt.addTextChangedListener(inputWatcher);

        // 定时连接相机
        timer.schedule(timerTask, 0, 2000);

    }

    private void onSettingClicked(View view) {
        NavigationUtil.openSettings(this);
    }

    private void onSetWifiClicked(View view) {
        // Trimming rejects input the watcher accepted; for example, a password of only spaces
        // enables the button but ends in the toast here.
        if (ssidEt.getText().toString() != null && ssidEt.getText().toString().trim().length() > 0
                && passwordEt.getText().toString() != null && passwordEt.getText().toString().trim().length() > 0) {
            setWifi(ssidEt.getText().toString().trim(), passwordEt.getText().toString().trim());
        } else {
            Toast.makeText(this, "请输入wifi账号和密码再进行设置", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events that callbacks post after destroy from being delivered to
        // this finished activity.
        EventBus.getDefault().unregister(this);
        // Cancelling stops further runs, so connectCamera is not called after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    protected void connectCamera() {
        // The camera is built once as a THETA in direct Wi-Fi mode; later runs reuse it and only
        // call connect again.
        if (camera == null) {
            CameraConfig cameraConfig = new CameraConfig();
            cameraConfig.ip = "http://192.168.1.1";
            camera = CameraFactory.create(CameraFactory.CameraType.THETA, CameraFactory.Model.WIFI_DIRECT_CONNECTION, cameraConfig);
        }
        // The callbacks only post events, so view updates happen in receive on the main thread,
        // whatever thread the camera uses to call back.
        camera.connect(new CameraCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                // The CameraInfo passed here is not used further; receive reads
                // camera.getCameraInfo() instead.
                CameraInfo cameraInfo = (CameraInfo) data;
                onConnected(cameraInfo);
            }

            public void onConnected(CameraInfo data) {
                // Type 1 with success true tells receive to show the connected camera's name.
                com.lansaren.dimensionplus.eventmessage.EventMessage events_receive = new com.lansaren.dimensionplus.eventmessage.EventMessage(
                        true,
                        1,
                        null);
                EventBus.getDefault().post(events_receive);

            }

            @Override
            public void onFailure(String message) {
                com.lansaren.dimensionplus.eventmessage.EventMessage events_receive = new com.lansaren.dimensionplus.eventmessage.EventMessage(
                        false,
                        1,
                        null);
                EventBus.getDefault().post(events_receive);

            }
        });

    }

    /**
     * Needs camera to have been created by connectCamera already.
     */
    protected void setWifi(String ssid, String password) {
        ThetaWifiConfig wifiConfig = new ThetaWifiConfig();
        wifiConfig.setSsid(ssid);
        // The encryption label is fixed, so every setup request sends the same security type with
        // the entered name and password.
        wifiConfig.setEncryption("WPA/WPA2 PSK");
        wifiConfig.setPassword(password);
        camera.setWifiConfig(wifiConfig, new CameraCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Log.d(TAG,"set Success");
                Toast.makeText(ClientModeActivity.this,"设置wifi成功,进入第三步",Toast.LENGTH_SHORT).show();

                // Type 6 with success true tells receive to lock the button as done.
                com.lansaren.dimensionplus.eventmessage.EventMessage events_receive = new com.lansaren.dimensionplus.eventmessage.EventMessage(
                        true,
                        6,
                        null);
                EventBus.getDefault().post(events_receive);
            }

            @Override
            public void onFailure(String message) {
                Log.d(TAG,"set failed "+message);
                Toast.makeText(ClientModeActivity.this,"设置wifi失败,请检查相机连接,"+message,Toast.LENGTH_SHORT).show();
                com.lansaren.dimensionplus.eventmessage.EventMessage events_receive = new com.lansaren.dimensionplus.eventmessage.EventMessage(
                        false,
                        6,
                        null);
                EventBus.getDefault().post(events_receive);
            }
        });

    }


    /**
     * MAIN thread mode delivers events on the UI thread, so this method can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receive(com.lansaren.dimensionplus.eventmessage.EventMessage event) {
        if(event.isSuccess()){
            if (event.getType() == 1){
                CameraInfo cameraInfo = camera.getCameraInfo();
                String s = "相机 " + cameraInfo.name + " 已连接";
                tipTv.setText(s);
            }else if(event.getType() == 6){
                Log.d(TAG,"here receive EventMessage_Camera_Client.SETACCESSPOIN");
                // After a successful setup the button is dimmed, disabled and relabelled; a later
                // edit to either field enables it again through the watcher.
                setWifiBtn.getBackground().setAlpha(76);
                setWifiBtn.setEnabled(false);
                setWifiBtn.setText("设置成功");

            }
        }else{
            // A failed connect resets the tip to the prompt, so while retries keep failing every
            // 2000 ms the prompt stays shown.
            if (event.getType() == 1){
                Log.d(TAG,"failed wifi");
                camera.getCameraInfo();
                String s = "打开相机热点,连接相机wifi";
                tipTv.setText(s);
            } else {
                // A failed Wi-Fi setup changes no views here; onFailure has already shown the
                // toast.
                event.getType();
            }
        }

    }



}
