/*
 * Drives a screen where the user enters a six-digit SMS code for one of three flows: logging in,
 * changing the bound phone number, or cancelling the account. The mode comes from the "key_extra"
 * argument and the number from "phoneNumber". onActivityCreated builds the ApiService, registers
 * with EventBus and requests a code right away, so it relies on the views bound in onViewCreated.
 * The login button's click runs doLogin, modifyPhoneNumber (after a confirmation dialog) or
 * deleteAccount, depending on loginMode. One 60-second countdown timer controls when a resend is
 * allowed.
 */
package com.lansaren.dimensionplus.mine.login;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.model.BaseResultModel;
import com.lansaren.android.model.SmsCodeModel;
import com.lansaren.android.network.adapter.CallbackAdapter;
import com.lansaren.android.network.adapter.calladapter.HttpCall;
import com.lansaren.android.network.adapter.calladapter.HttpCallback;
import com.lansaren.android.utils.StringUtil;
import com.lansaren.android.utils.ToastUtil;
import com.lansaren.android.widget.ConfirmDialog;
import com.lansaren.android.widget.NoticeDialog;
import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.event.UserLoginEvent;
import com.lansaren.dimensionplus.event.VerifyMessageEvent;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.net.ApiService;
import com.lansaren.dimensionplus.net.NetWorkAddressConfig;
import com.lansaren.dimensionplus.net.RetrofitManager;
import com.lansaren.dimensionplus.ui.DialogHandler;
import com.lansaren.dimensionplus.user.UserCenter;
import com.lansaren.dimensionplus.utils.NoLineCllikcSpan;
import com.lansaren.dimensionplus.view.VerificationCodeInputView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SmsCodeInputFragment extends Fragment {
    public ApiService apiService;
    /**
     * Starts as the login flow and is replaced in onViewCreated when the arguments carry
     * "key_extra"; a mode string not matched by any switch case behaves as login.
     */
    public String loginMode = "extra_login";
    /**
     * Whether the agreements are accepted. Together with a complete code, it gates the login
     * button, and it is forced to true in the change-phone and cancel-account modes.
     */
    public boolean agreed;
    public TextView loginButton;
    public VerificationCodeInputView codeInputView;
    public TextView countdownView;
    public TextView tipPhoneView;
    public String phoneNumber;
    public ImageView checkView;
    public TextView agreeTipView;
    public ClickableSpan userAgreementSpan;
    public ClickableSpan privacySpan;
    /**
     * Runs for 60 000 ms with 1 000 ms ticks. Every code request and the 90004 login result
     * restart this one instance, and onDestroy cancels it.
     */
    public final MyCountDownTimer countdownTimer = new MyCountDownTimer(60 * 1000, 1000);



    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_view_codeinput, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        view.findViewById(R.id.login_toolbar_button).setOnClickListener(v -> {
            if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).onBackPressed();
            }
        });
        agreeTipView = view.findViewById(R.id.agreeTipTxView);
        codeInputView = view.findViewById(R.id.vciv_code);
        // A finished code enables the button only when agreed is already true; in login mode,
        // toggleAgreed re-checks the same pair of conditions.
        codeInputView.setOnInputListener(new VerificationCodeInputView.OnInputListener() {

            @Override
            public void onInputStart() {
                loginButton.setEnabled(false);
            }

            @Override
            public void onComplete(final String code) {
                loginButton.setEnabled(agreed);
            }

        });
        loginButton = view.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                switch (loginMode) {
                    case "extra_change_phone_number": {
                        // Changing the number needs a second confirmation: only the dialog's
                        // button calls modifyPhoneNumber, with the target number formatted into
                        // the message.
                        new NoticeDialog(getContext()).create()
                                .setTitle(getContext().getResources().getString(R.string.is_confirm_change))
                                .setMessage(String.format(getContext().getResources().getString(R.string.change_phone_number_tip),
                                        phoneNumber))
                                .setBtn(this::onOkClick)
                                .show();
                        break;
                    }
                    case "extra_cancel_account":
                        deleteAccount();
                        break;
                    default:
                        doLogin();
                }
            }

            private void onOkClick(final View v) {
                modifyPhoneNumber();
            }
        });
        // Kept disabled until both a complete code and agreement are present.
        loginButton.setEnabled(false);
        tipPhoneView = view.findViewById(R.id.tipPhoneTxView);
        checkView = view.findViewById(R.id.checkView);
        checkView.setOnClickListener(this::toggleAgreed);
        view.findViewById(R.id.agreeTipTxView).setOnClickListener(this::onAgreeTipClick);
        countdownView = view.findViewById(R.id.tipCountdownTxView);
        countdownView.setOnClickListener(this::onCountdownClick);
        // With no arguments or no mode, the method ends here, so the clickable agreement spans
        // below are attached only when a mode was passed.
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        String mode = arguments.getString("key_extra");
        if (mode == null) {
            return;
        }
        this.loginMode = mode;
        switch (mode) {
            case "extra_change_phone_number":
            case "extra_cancel_account":
                loginButton.setText(R.string.confirm);
                // Forcing agreement lets onComplete enable the button from the code alone, because
                // the agreement row is hidden and its checkbox disabled.
                agreed = true;
                checkView.setEnabled(false);
                view.findViewById(R.id.agreementGroup).setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // The span offsets below are character indices into this literal, with an exclusive end.
        // The first bracketed title covers 7 to 17 and the second covers 18 to 26, so any change
        // to the text needs new offsets.
        SpannableString builder = new SpannableString("我已同意并阅读《云景VR用户协议》和《云景隐私政策》");
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#2B54F8"));
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#2B54F8"));
        //设置文本点击事件接口
        userAgreementSpan = new NoLineCllikcSpan() {
            @Override
            public void onClick(@NonNull final View v) {
                String url = NetWorkAddressConfig.getAgreementUrl();
                WebViewActivity.startWebViewActivity(v.getContext(),
                        url, "云景VR用户服务协议", true, true);
            }
        };
        privacySpan = new NoLineCllikcSpan() {
            @Override
            public void onClick(@NonNull final View v) {
                String url = NetWorkAddressConfig.getPolicyUrl();
                WebViewActivity.startWebViewActivity(v.getContext(),
                        url, "云景VR 隐私政策", true, true);
            }
        };
        // Each link range gets both a ClickableSpan for taps and a ForegroundColorSpan for the
        // blue colour.
        builder.setSpan(userAgreementSpan, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span1, 7, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacySpan, 18, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span2, 18, 26, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTipView.setText(builder);
        // ClickableSpan receives taps only when the TextView has a LinkMovementMethod.
        agreeTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }



    /**
     * Sends the phone number and the typed code. On result code 0 it logs out locally, opens the
     * login screen and finishes every activity in the task. The raw HttpCallback cast lets the
     * UserModel adapter be passed where the call declares a different callback type.
     */
    public final void deleteAccount() {
        apiService.deleteAccount(phoneNumber, codeInputView.getCode()).enqueue((HttpCallback<BaseResultModel<SmsCodeModel>>) (HttpCallback) new CallbackAdapter<BaseResultModel<UserModel>>() {
            @Override
            public void onResult(final BaseResultModel<UserModel> response, final Response<BaseResultModel<UserModel>> ypResponse, final Throwable itr) {
                super.onResult(response, ypResponse, itr);
                // Skips handling when the fragment no longer has an activity, since the branches
                // below start activities and finish the task.
                if (loginButton == null || SmsCodeInputFragment.this.getActivity() == null) {
                    return;
                }
                // A non-zero code shows the server's status text; a null body shows a generic
                // retry message.
                if (response != null && response.getCode() == 0) {
                    ToastUtil.showShortToast("注销成功！");
                    UserCenter.getInstance().logout();
                    LoginActivity.startLogin(getContext(), "");
                    ActivityCompat.finishAffinity(getActivity());
                } else if (response != null) {
                    ToastUtil.showShortToast(response.getStatus());
                } else {
                    ToastUtil.showShortToast("注销失败，请重试");
                }
            }
        });
    }

    /**
     * On success it logs out, opens MainActivity on the "profile" page, then opens the login
     * screen prefilled with the new number without the one-tap login path. Last, finishAffinity
     * closes the activities already in the task.
     */
    public final void modifyPhoneNumber() {
        apiService.modify(phoneNumber, codeInputView.getCode()).enqueue(
                (HttpCallback<BaseResultModel<SmsCodeModel>>) (HttpCallback) new CallbackAdapter<BaseResultModel<UserModel>>() {
                    @Override
                    public void onResult(final BaseResultModel<UserModel> response, final Response<BaseResultModel<UserModel>> ypResponse, final Throwable itr) {
                        super.onResult(response, ypResponse, itr);
                        if (loginButton == null || SmsCodeInputFragment.this.getActivity() == null) {
                            return;
                        }
                        if (response != null && response.getCode() == 0) {
                            ToastUtil.showShortToast("更改成功");
                            UserCenter.getInstance().logout();
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            intent.putExtra("page", "profile");
                            getActivity().startActivity(intent);
                            LoginActivity.startActionWithoutOneLogin(getContext(), phoneNumber);
                            ActivityCompat.finishAffinity(getActivity());
                        } else if (response != null) {
                            // This one status text is replaced with the generic retry message; any
                            // other status is shown as the server sent it.
                            if (TextUtils.equals(response.getStatus(), "请求参数解析失败")) {
                                ToastUtil.showShortToast("更改失败，请重试");
                            } else {
                                ToastUtil.showShortToast(response.getStatus());
                            }
                        } else {
                            ToastUtil.showShortToast("更改失败，请重试");
                        }
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching countdownView after destruction.
        // Unregistering pairs with the register call in onActivityCreated.
        countdownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The anonymous spans are inner classes holding a reference to this fragment, so removing
        // them from the text breaks that link when the view goes away.
        if (agreeTipView.getText() instanceof Spannable) {
            Spannable text = (Spannable) agreeTipView.getText();
            text.removeSpan(userAgreementSpan);
            text.removeSpan(privacySpan);
        }
        super.onDestroyView();
    }

    /**
     * Swaps the icon before flipping the flag. The button is enabled only when the new state is
     * agreed and exactly six code characters are present.
     */
    private void toggleAgreed(final View v) {
        if (agreed) {
            checkView.setImageResource(R.drawable.ic_uncheck);
        } else {
            checkView.setImageResource(R.drawable.ic_check);
        }
        agreed = !agreed;
        loginButton.setEnabled(agreed && codeInputView.getCode().length() == 6);
    }

    private void onAgreeTipClick(final View v) {
        // Tapping the agreement text goes through performClick, so it toggles agreement the same
        // way the checkbox does.
        checkView.performClick();
    }

    /**
     * onTick makes the countdown view unclickable and onFinish makes it clickable again, so a
     * resend can only be triggered after the timer ends or fails.
     */
    private void onCountdownClick(final View v) {
        sendVerifyCode();
    }

    /**
     * Delivered on the main thread because it restarts the timer and shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onToastEvent(final VerifyMessageEvent toastEvent) {
        countdownTimer.restart();
        ToastUtil.showShortToast(toastEvent.message);
    }

    /**
     * The "login" token matches the loading dialog shown in doLogin. Dismissal is posted through
     * the button so it runs on the UI thread even when called from a network callback.
     */
    public final void dismissLoginLoading() {
        if (getActivity() == null) {
            return;
        }
        postToLoginButton(new Runnable() {
            @Override
            public void run() {
                DialogHandler.INSTANCE.dismissByToken("login");
            }
        });
    }

    public final void postToLoginButton(final Runnable runnable) {
        // View.post queues the runnable on the UI thread and needs loginButton to be bound
        // already.
        loginButton.post(runnable);
    }

    /**
     * Shows a cancellable loading dialog, sends the phone number and code with an empty third
     * argument, and dispatches on the result. Every path except an early return for code 92000
     * ends in dismissLoginLoading.
     */
    public final void doLogin() {
        DialogHandler.INSTANCE.showLoadingDialog(getContext(), "login", "登录中", true);

        String code = codeInputView.getCode();
        HttpCall<BaseResultModel<UserModel>> httpCall = apiService.login(phoneNumber, code, "");
        RsLog.logDefault("登陆按钮已经触发, 当前的电话号码为: " + phoneNumber);
        httpCall.enqueue(new CallbackAdapter<BaseResultModel<UserModel>>() {
            @Override
            public void onResult(final BaseResultModel<UserModel> response, final Response<BaseResultModel<UserModel>> ypResponse, final Throwable itr) {
                // The button is re-enabled and made fully opaque on every result, success or
                // failure.
                postToLoginButton(() -> {
                    loginButton.setEnabled(true);
                    loginButton.setAlpha(1);
                });
                // A transport failure shows a network-error toast and stops before any body or
                // status checks.
                if (itr != null) {
                    RsLog.logDefault("登陆接口返回状态异常, 异常原因: " + itr.getMessage());
                    postToLoginButton(() -> ToastUtil.showDialogToast("网络状况异常"));
                    dismissLoginLoading();
                    return;
                }
                if (response != null) {
                    RsLog.logDefault("登陆接口返回状态, 状态原因: " + response.getStatus() + ", 状态码: " + response.getCode() + "业务状态码: " + response.getBusinessCode());
                }
                // A non-2xx HTTP status shows its numeric code. A null response shows nothing but
                // still reaches dismissLoginLoading.
                if (ypResponse == null || !ypResponse.isSuccessful()) {
                    if (ypResponse != null) {
                        postToLoginButton(() -> ToastUtil.showDialogToast("登录失败:" + ypResponse.code()));
                    }
                } else {
                    // Code 0 stores the user, sends a "refresh" broadcast both app-locally and
                    // system-wide, and posts UserLoginEvent.
                    if (response != null && response.getCode() == 0) {
                        postToLoginButton(() -> {
                            ToastUtil.showShortToast("登录成功！");
                            loginUser(response.getData());
                            Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                            intent.putExtra("data", "refresh");
                            LocalBroadcastManager.getInstance(loginButton.getContext()).sendBroadcast(intent);
                            loginButton.getContext().sendBroadcast(intent);
                            EventBus.getDefault().post(new UserLoginEvent());
                        });
                    } else if (response != null && response.getCode() == 92000) {
                        if (getContext() == null) {
                            return;
                        }
                        new ConfirmDialog(getContext()).build().setMessage(response.getStatus())
                                .setCancelable(false).setRightButton(getContext().getResources().getString(R.string.confirm), null).show();
                    } else if (response != null && response.getCode() == 90004) {
                        postToLoginButton(() -> startCountdown());
                    } else {
                        // Any other code shows "login failed" with the server status, or an empty
                        // suffix when the body is null.
                        postToLoginButton(() -> ToastUtil.showDialogToast("登录失败：" + (response != null ? response.getStatus() : "")));
                    }
                }
                dismissLoginLoading();
            }

            private void startCountdown() {
                countdownTimer.restart();
            }
        });

    }

    /**
     * A null user is ignored, so UserCenter is called only with real data.
     */
    public static void loginUser(final UserModel userModel) {
        if (userModel == null) {
            return;
        }
        UserCenter.getInstance().Login(userModel);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        apiService = RetrofitManager.createDefaultRetrofit(NetWorkAddressConfig.getActiveGatewayHost()).create(ApiService.class);
        // Unlike onViewCreated, this reads the arguments without a null check.
        phoneNumber = getArguments().getString("phoneNumber");
        tipPhoneView.setText(phoneNumber);
        // The first code request runs as the screen opens and needs the apiService created above.
        sendVerifyCode();
    }

    /**
     * Restarts the countdown and clears the input before requesting. The mode chooses the
     * endpoint: two send variants with their purpose strings, or getVerify for login and any other
     * mode.
     */
    public final void sendVerifyCode() {
        countdownTimer.restart();
        codeInputView.clear();
        HttpCall<BaseResultModel> httpCall;
        switch (loginMode) {
            case "extra_change_phone_number":
                httpCall = apiService.send(phoneNumber, "changephone", "user_modify_phone");
                break;
            case "extra_cancel_account":
                httpCall = apiService.send(phoneNumber, "logout", "user_cancel_account");
                break;
            case "extra_login":
            default:
                httpCall = apiService.getVerify(phoneNumber, "sms");
        }
        httpCall.enqueue((HttpCallback<BaseResultModel>) (HttpCallback) new CallbackAdapter<BaseResultModel<Object>>() {

            @Override
            public void onResult(final BaseResultModel<Object> response, final Response<BaseResultModel<Object>> ypResponse, final Throwable itr) {
                // A result arriving after the fragment is detached is ignored.
                if (getContext() == null) {
                    return;
                }
                // On failure the message is taken from the status or, with no body, from the
                // throwable. The timer is cancelled and onFinish is called directly, so "resend"
                // becomes available at once.
                if (response == null || response.getCode() != 0) {
                    String errorMessage = "";
                    if (response != null) {
                        errorMessage += response.getStatus();
                    } else if (itr != null) {
                        errorMessage = itr.getMessage();
                    }
                    RsLog.logDefault("send sms code error " + " 原因:" + errorMessage);
                    countdownTimer.cancel();
                    countdownTimer.onFinish();
                } else {
                    // A successful response may put the code itself in the status field. A
                    // six-digit numeric status such as "123456" is copied to the clipboard and
                    // shown in a toast, while an empty status is replaced by the default success
                    // text and nothing is copied.
                    if (TextUtils.isEmpty(response.getStatus())) {
                        response.setStatus("发送成功，请注意查收");
                    }
                    String smsCode = response.getStatus();
                    if (StringUtil.isNumeric(smsCode)) {
                        // 自动复制到剪贴板
                        if (smsCode.length() == 6 && getContext() != null) {
                            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("Label", response.getStatus() + "");
                            clipboard.setPrimaryClip(clip);
                            ToastUtil.showShortMessage("验证码:" + smsCode + " (直接粘贴可用)");
                        }
                    }
                }
            }

        });
    }

    /**
     * An inner class, so it can update the fragment's countdownView directly.
     */
    public class MyCountDownTimer extends CountDownTimer {

        /**
         * Set by onFinish, including the direct call from sendVerifyCode's failure path, so any
         * later ticks leave the "resend" label alone.
         */
        public boolean finished;

        /*
         * millisInFuture 倒计时的总数（单位ms）
         * countDownInterval 表示间隔（单位ms）
         * */
        public MyCountDownTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Clears the flag before start so ticks update the label again.
         */
        public void restart() {
            finished = false;
            start();
        }

        @Override
        public void onFinish() {
            finished = true;
            countdownView.setText("重新发送");
            countdownView.setClickable(true);
            countdownView.setTextColor(Color.parseColor("#2B54F8"));
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            if (finished) {
                return;
            }
            countdownView.setClickable(false);
            // Rounds the remaining seconds and subtracts one. For example, 59 980 ms gives
            // round(59.98)=60, shown as 59, and 400 ms gives round(0.4)=0, which becomes -1 and is
            // skipped by the check below.
            Double secondsD = Double.valueOf(Math.round((millisUntilFinished / 1000.0)) - 1);
            int seconds = secondsD.intValue();
            if (seconds >= 0) {
                countdownView.setText("(" + seconds + "秒)");
                countdownView.setTextColor(Color.parseColor("#898EA4"));
            }
        }
    }

}
