/*
 * Runs the SMS step of a phone login: it takes the phone number from its arguments, requests a
 * code, and lets the user submit that code together with an optional invite code. A 60-second
 * ResendTimer keeps the resend text unclickable until it finishes, and requestVerifyCode restarts
 * it each time. The login button is enabled only while the code field is non-empty and the
 * agreement box is ticked; the text watcher and toggleAgreed both recompute this. Results of the
 * code request come back as ToastEvents on EventBus, which this fragment also consumes. Login
 * results are moved to the main thread with loginButton.post before they touch views.
 */
package com.lansaren.dimensionplus.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.dimensionplus.CyclopsAndroidApplication;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.event.LoginSuccessEvent;
import com.lansaren.dimensionplus.event.ToastEvent;
import com.lansaren.dimensionplus.log.AppLogger;
import com.lansaren.dimensionplus.model.AppConfigModel;
import com.lansaren.dimensionplus.model.AppContext;
import com.lansaren.dimensionplus.model.BaseResultModel;
import com.lansaren.dimensionplus.model.UserCenter;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.network.ApiCallback;
import com.lansaren.dimensionplus.network.ApiConfig;
import com.lansaren.dimensionplus.network.ApiService;
import com.lansaren.dimensionplus.network.RetrofitClient;
import com.lansaren.dimensionplus.uitls.ClipboardUtils;
import com.lansaren.dimensionplus.uitls.InputMethodUtils;
import com.lansaren.dimensionplus.uitls.NavigationUtil;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotOnclickListener;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SmsCodeInputFragment extends Fragment {

    private EditText codeEditText;
    private ImageView checkView;
    private Button loginButton;
    private View clearView;
    private TextView phoneTipView;
    private TextView countdownView;

    /**
     * Read from the "phoneNumber" argument in onActivityCreated and sent with both the code
     * request and the login request.
     */
    private String phoneNumber;
    /**
     * Starts false, so login stays disabled until the box is ticked; only toggleAgreed changes it.
     */
    private boolean agreed;
    /**
     * Created in onActivityCreated, so requestVerifyCode and login can only run after that point.
     */
    private ApiService apiService;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_view_codeinput, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Back defers to the hosting activity's back handling, while close finishes the activity
        // outright; both do nothing if the view's context is not an Activity.
        view.findViewById(R.id.backView).setOnClickListener(DotOnclickListener.getDotOnclickListener(SmsCodeInputFragment::onBackClick));
        view.findViewById(R.id.closeView).setOnClickListener(DotOnclickListener.getDotOnclickListener(SmsCodeInputFragment::onCloseClick));

        codeEditText = view.findViewById(R.id.editText);

        clearView = view.findViewById(R.id.clearView);
        // Hidden at first because the field starts empty; afterTextChanged shows it again once
        // there is text.
        clearView.setVisibility(View.GONE);
        clearView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this::clearInput));

        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        }));
        // Disabled at first because the field is empty and agreed is false.
        loginButton.setEnabled(false);

        phoneTipView = view.findViewById(R.id.tipPhoneTxView);

        checkView = view.findViewById(R.id.checkView);
        checkView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this::toggleAgreed));

        view.findViewById(R.id.agreeTipTxView).setOnClickListener(DotOnclickListener.getDotOnclickListener(this::onAgreeTipClick));

        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the same rule as toggleAgreed: for example, typing "1" while agreed
                // is false shows the clear button but keeps login disabled.
                int length = s.length();
                clearView.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
                loginButton.setEnabled(length > 0 && agreed);
            }
        });
        view.findViewById(R.id.agreementView).setOnClickListener(DotOnclickListener.getDotOnclickListener(SmsCodeInputFragment::openAgreement));

        countdownView = view.findViewById(R.id.tipCountdownTxView);
        countdownView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this::onCountdownClick));
    }

    private static void onBackClick(View v) {
        if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).onBackPressed();
        }
    }

    private static void onCloseClick(View v) {
        if (v.getContext() instanceof Activity) {
            ((Activity) v.getContext()).finish();
        }
    }

    private void clearInput(View view) {
        codeEditText.setText("");
    }

    private void toggleAgreed(View view) {
        // The image is chosen from the value before the flip, so a tick appears when agreed goes
        // from false to true.
        if (agreed) {
            checkView.setImageResource(R.mipmap.uncheck);
        } else {
            checkView.setImageResource(R.mipmap.check);
        }
        agreed = !agreed;
        loginButton.setEnabled(agreed && codeEditText.getText().length() > 0);
    }

    private void onAgreeTipClick(View view) {
        // Goes through performClick so the tip text and the checkbox share one toggle path and one
        // click report.
        checkView.performClick();
    }

    private static void openAgreement(View v) {
        String url = ApiConfig.getAgreementUrl();
        WebViewActivity.startWithTitle(v.getContext(), url, "星图用户服务协议");
    }

    private void onCountdownClick(View view) {
        requestVerifyCode();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        apiService = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService.class);
        // Requires arguments carrying "phoneNumber"; the number is shown as a tip and used by
        // every request.
        phoneNumber = getArguments().getString("phoneNumber");
        phoneTipView.setText(phoneNumber);
        // Requests the first code right away, which also starts the resend countdown.
        requestVerifyCode();
        InputMethodUtils.showSoftInput(getContext(),Collections.singletonList(codeEditText));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so onTick and onFinish cannot write to the views after the
        // fragment is destroyed.
        resendTimer.cancel();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Counts down 60 000 ms in 1 000 ms steps.
     */
    final ResendTimer resendTimer = new ResendTimer(60 * 1000, 1000);

    private class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long arg0) {
            if (finished) {
                return;
            }
            // The resend text stays unclickable for the whole countdown; only onFinish makes it
            // clickable again.
            countdownView.setClickable(false);
            double n = arg0 / 1000.0;
            // Rounds to whole seconds and subtracts one; for example, 59 987 ms gives 59.987,
            // which rounds to 60, so the display reads 59. A tick near 400 ms gives -1 and is
            // skipped, leaving the previous text.
            int i = (int) (Math.round(n) - 1);
            if (i >= 0) {
                countdownView.setText("(" + i + "秒)");
                countdownView.setTextColor(Color.parseColor("#B4B7C7"));
            }
        }

        /**
         * Set by onFinish and cleared by restart, so a late tick after the finish cannot overwrite
         * the resend text.
         */
        boolean finished;

        /**
         * Starts a fresh count from the full duration, clearing finished first so that ticks are
         * drawn again.
         */
        public void restart() {
            finished = false;
            this.start();
        }

        @Override
        public void onFinish() {
            // Also called directly from the failed code request, so the resend option comes back
            // at once.
            finished = true;
            countdownView.setText("重新发送");
            countdownView.setClickable(true);
            countdownView.setTextColor(Color.parseColor("#2B54F8"));
        }
    }

    private void requestVerifyCode() {
        //请求验证码
        resendTimer.restart();
        apiService.getVerify(phoneNumber, "sms").enqueue(new ApiCallback<BaseResultModel<Object>>() {
            @Override
            public void onResult(@Nullable BaseResultModel<Object> response, Response<BaseResultModel<Object>> resp, Throwable t) {
                // On success (code 0), the server status text is posted as a ToastEvent;
                // onToastEvent shows it and restarts the countdown.
                if (response != null && response.code == 0) {
                    EventBus.getDefault().post(new ToastEvent(response.status));
                } else {
                    // The message uses the server status if a body arrived, otherwise the
                    // throwable's message, otherwise an empty string. When the device is offline,
                    // a fixed disconnection text replaces it.
                    String rsNull = "";
                    if (response != null) {
                        rsNull = "" + response.status;

                    } else if (t != null) {
                        rsNull = t.getMessage();
                    }
                    EventBus.getDefault().post(new ToastEvent((NavigationUtil.isConnected(getContext()) ? rsNull : "网络断开连接")));
                    Log.d("SmsCodeInputFragment", "onReqFailed  原因:" + rsNull);
                    // Stops the running count, then forces the finished state so the user can
                    // request a new code immediately.
                    resendTimer.cancel();
                    resendTimer.onFinish();
                }
            }
        });
    }

    private void login() {
        String inviteCode = "";
        AppConfigModel appConfig = AppContext.INSTANCE.getAppConfig();
        // The clipboard is read only when the config enables it and gives a non-empty pattern.
        // String.matches requires the whole clipboard text to match, otherwise the invite code
        // stays an empty string.
        if (appConfig != null && appConfig.invitation != null && appConfig.invitation.monitorClipboard) {
            CharSequence text = ClipboardUtils.getClipboardText(getContext());
            if (text != null && !TextUtils.isEmpty(appConfig.invitation.codeRegular) && text.toString().matches(appConfig.invitation.codeRegular)) {
                inviteCode = text.toString();
            }
        }
        AppLogger.log("%s 邀请码 %s", "SmsCodeInputFragment", inviteCode);
        // Disabled while the request is pending so repeated taps cannot send it twice. The
        // callback re-enables it first, whatever the outcome.
        loginButton.setEnabled(false);
        apiService.login(phoneNumber, codeEditText.getText().toString(), inviteCode).enqueue(new ApiCallback<BaseResultModel<UserModel>>() {
            @Override
            public void onResult(@Nullable BaseResultModel<UserModel> response, Response<BaseResultModel<UserModel>> resp, Throwable t) {
                runOnUiThread(this::enableLoginButton);
                // A throwable means no usable response: only the network error toast is shown.
                if (t != null) {    //设置为可点击,显示错误
                    runOnUiThread(this::showNetworkError);
                    return;
                }
                // With an HTTP 2xx reply, code 0 logs in and code 90004 only restarts the resend
                // countdown. Any other code shows the status text. A non-2xx reply shows the HTTP
                // status code instead. If both resp and t are null, only the button is re-enabled.
                if (resp != null && resp.isSuccessful()) {    //请求成功
                    if (response != null && response.code == 0) {//登录成功
                        runOnUiThread(() -> onLoginSuccess(response));
                    } else if (response != null && response.code == 90004) {
                        runOnUiThread(() -> startCountdown(response));
                    } else {    //显示登录失败
                        runOnUiThread(() -> onLoginFailed(response));
                    }
                } else if (resp != null) {  //显示登录失败
                    runOnUiThread(() -> onLoginHttpError(resp));

                }
            }

            private void enableLoginButton() {
                loginButton.setEnabled(true);
                loginButton.setAlpha(1F);
            }

            private void showNetworkError() {
                Toast.makeText(loginButton.getContext(), "网络状况异常", Toast.LENGTH_SHORT).show();
            }

            private void onLoginSuccess(BaseResultModel response1) {
                Toast.makeText(loginButton.getContext(), "登陆成功", Toast.LENGTH_SHORT).show();
                // saveUser returns early on null data, but the refresh broadcast and
                // LoginSuccessEvent are still sent.
                saveUser((UserModel) response1.data);//保存用户

                sendRefreshBrodcast();
                EventBus.getDefault().post(new LoginSuccessEvent());
            }

            private void startCountdown(BaseResultModel response1) {
                resendTimer.restart();
            }

            private void onLoginFailed(BaseResultModel response1) {
                Toast.makeText(loginButton.getContext(), "登陆失败:" + response1.status, Toast.LENGTH_SHORT).show();
            }

            private void onLoginHttpError(Response<BaseResultModel<UserModel>> resp) {
                Toast.makeText(loginButton.getContext(), "登陆失败:" + resp.code(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts to the button's message queue, so the runnable runs on the main thread after the
     * current work; it needs the view from onViewCreated.
     */
    private void runOnUiThread(Runnable runnable) {
        loginButton.post(runnable);
    }

    public void saveUser(UserModel user) {
        if (user == null) {
            return;
        }
        // The user is stored in UserCenter before the application's login hook runs.
        UserCenter.getInstance().Login(user);
        Log.d("SmsCodeInputFragment", "writeUserCenterModel");
        CyclopsAndroidApplication.onUserLogin();
    }

    private void sendRefreshBrodcast() {
        Intent goodNumShow = new Intent("android.intent.action.CART_BROADCAST");
        goodNumShow.putExtra("data", "refresh");
        // The same intent goes both to local receivers through LocalBroadcastManager and
        // system-wide through the context, so receivers registered either way get the "refresh"
        // extra.
        LocalBroadcastManager.getInstance(loginButton.getContext()).sendBroadcast(goodNumShow);
        loginButton.getContext().sendBroadcast(goodNumShow);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(ToastEvent toastEvent) {
        resendTimer.restart();
        Toast.makeText(getContext(), toastEvent.message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports a visibility change to DotFragmentManager only while the fragment is marked
        // visible to the user; onResume mirrors this with true.
        if (getUserVisibleHint()) {
            DotFragmentManager.onVisibilityChangedToUser(this, false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            DotFragmentManager.onVisibilityChangedToUser(this, true, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only when resumed, so it does not duplicate onResume and onPause; the third
        // argument is true here, while those two pass false.
        if (isResumed()) {
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true);
        }
    }
}
