/*
 * Runs a login form with account, password and verification-code fields, a resend countdown, and
 * links to the user agreement and privacy policy. The login button stays dimmed and disabled until
 * both account and password are non-empty. Changing the account clears the other two fields, stops
 * the countdown and hides the agreement row. Results arrive over EventBus: a ToastEvent starts the
 * 60-second countdown and shows the agreement row, while a ToastEvent2 shows its message, stores
 * the user, broadcasts a cart refresh and closes the screen.
 */
package com.lansaren.dimensionplus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.dimensionplus.CyclopsAndroidApplication;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.event.ToastEvent2;
import com.lansaren.dimensionplus.event.ToastEvent;
import com.lansaren.dimensionplus.model.UserCenter;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.network.ApiConfig;
import com.lansaren.dimensionplus.uitls.StatusBarUtil;
import com.tendcloud.dot.DotOnclickListener;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 登录
 */
public class LoginActivity extends RsBaseActivity implements View.OnClickListener
{

    /**
     * Log tag, used by saveUserModel.
     */
    private final static String TAG = LoginActivity.class.getSimpleName();
    private Button loginButton;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private TextView timerText;
    private TextView userProtocolText;
    private TextView privacyPolicyText;
    private LinearLayout protocolPrivacyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //状态栏字体图标黑色
        StatusBarUtil.setTransparentStatusBar(this);
        StatusBarUtil.setStatusBarLightMode(this,true);
        setContentView(R.layout.layout_loginactivity);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        initView();
        // Registration comes after initView, so any event handler that runs touches views that are
        // already assigned; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    private void initView()
    {
        loginButton = findViewById(R.id.btn_login);
        accountInput = findViewById(R.id.et_account);
        passwordInput = findViewById(R.id.et_passWord);
        verifyCodeInput = findViewById(R.id.et_verify);
        timerText = findViewById(R.id.tv_timer);
        userProtocolText = findViewById(R.id.tv_user_protocol);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        protocolPrivacyLayout = findViewById(R.id.ll_protocol_privacy);
        userProtocolText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        privacyPolicyText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        //button 状态变化
        loginButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        Drawable btnBackground = loginButton.getBackground();
        // 76 of 255 is about 30% opacity, the dimmed look used while the button is disabled.
        btnBackground.setAlpha(76);    //0~255透明度值
        // Starts disabled; only the password watcher below turns it on.
        loginButton.setEnabled(false);


        timerText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // 账号改变的时候，密码清空，并且之前的计数也取消
                passwordInput.setText("");
                // Clearing the password above also fires the password watcher, which dims and
                // disables the login button because the password is now empty.
                verifyCodeInput.setText("");
                // smsTimer is a field initializer, so it is already built when this watcher first
                // fires. Cancelling stops the countdown but does not run onFinish, so onFinish is
                // run here when a countdown was showing, to make timerText clickable again.
                smsTimer.cancel();
                if (!timerText.isClickable()) {
                    smsTimer.onFinish();
                }
                // Hidden again here, and shown only when the next ToastEvent arrives.
                protocolPrivacyLayout.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //登录按钮状态改变
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only account and password are checked; the verification code never affects
                // whether the button is enabled.
                if (accountInput.length() > 0 && passwordInput.length() > 0) {
                    // 255 is fully opaque, the enabled look.
                    loginButton.getBackground().setAlpha(255);    //0~255透明度值

                    loginButton.setEnabled(true);
                } else {
                    loginButton.getBackground().setAlpha(76);    //0~255透明度值

                    loginButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every click registered in initView arrives here and is routed by view id; the timer asks
        // for a code (true), the login button does not (false).
        switch (view.getId()) {
            case R.id.tv_timer:
                attemptLogin(true);
                break;
            case R.id.tv_user_protocol:
                openUserAgreement();
                break;
            case R.id.tv_privacy_policy:
                openPrivacyPolicy();
                break;
            case R.id.btn_login:
                // Disabled and drawn at 60% view alpha so repeat taps do nothing; in this class
                // only the password watcher enables it again.
                view.setEnabled(false);
                view.setAlpha(0.6F);
                attemptLogin(false);
                break;
        }
    }

    private void openUserAgreement() {
        WebViewActivity.openWebView(this, ApiConfig.getUserAgreementUrl(), "示例用户服务协议");
    }

    private void openPrivacyPolicy() {
        WebViewActivity.openWebView(this, ApiConfig.getPrivacyPolicyUrl(), "示例隐私政策");
    }

    private void attemptLogin(boolean isSendCode)
    {
        // The keyboard is closed before the inputs are read.
        hideKeyboard();
        // Values are trimmed, so " abc " becomes "abc" and a field holding only spaces becomes "".
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String verifyCode = verifyCodeInput.getText().toString().trim();
    }

    private void hideKeyboard()
    {
        // No view may hold focus, in which case there is no keyboard window to close and nothing
        // is done.
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * A null model is ignored; otherwise the user is logged in through UserCenter first, and the
     * application is notified afterwards.
     */
    public void saveUserModel(UserModel userModel) {
        if (userModel == null) {
            return;
        }

        UserCenter.getInstance().Login(userModel);
        Log.d(TAG, "writeUserCenterModel");
        CyclopsAndroidApplication.onUserLoggedIn();
    }


    /**
     * Set up as a field initializer, so it exists before onCreate and is shared by the account
     * watcher, the ToastEvent handler and onDestroy. It runs 60000 ms with 1000 ms ticks.
     */
    final CodeCountDownTimer smsTimer = new CodeCountDownTimer(60000,1000);

    private class CodeCountDownTimer extends CountDownTimer
    {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Making the text unclickable blocks repeat send requests during the countdown; the
            // account watcher reads this flag to tell whether a countdown is showing.
            timerText.setClickable(false);
            // Worked case: 59998 ms left gives round(59.998) = 60, minus 1 = 59, so the text reads
            // "59秒".
            int miao = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            timerText.setText(miao + "秒");
        }

        @Override
        public void onFinish()
        {
            // Restores the resend text and clickability. The account watcher also calls this
            // directly after cancel, because cancel does not run it.
            timerText.setText("重新发送");
            timerText.setClickable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent2 event) {

        // Concatenating with "" always yields a String; a null message is shown as "null".
        Toast.makeText(this, event.message+"", Toast.LENGTH_SHORT).show();
        // A null user model is skipped inside saveUserModel, but the broadcast and finish below
        // still run.
        saveUserModel(event.mUserModel);

        Intent intent = new Intent();
        intent.setAction("android.intent.action.CART_BROADCAST");
        intent.putExtra("data", "refresh");
        // The same intent, with action and data "refresh", is sent twice: once to in-process
        // LocalBroadcastManager receivers, and once through the system to receivers registered
        // there.
        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(intent);
        sendBroadcast(intent);

        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent event)
    {
        // Each ToastEvent starts the 60-second countdown and makes the agreement row visible.
        smsTimer.start();
        protocolPrivacyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating timerText after the activity is gone.
        smsTimer.cancel();
        EventBus.getDefault().unregister(this);
    }
}
