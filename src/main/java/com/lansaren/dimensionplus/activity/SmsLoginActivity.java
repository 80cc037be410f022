/*
 * Runs a two-step SMS login inside one container: a phone-number fragment first, then a code
 * fragment that receives the number as an argument. EventBus drives the flow: a PhoneInputEvent
 * hides the phone fragment and adds the code fragment, and a LoginSuccessEvent returns RESULT_OK
 * and closes. Back either closes the activity or pops a step and shows the phone fragment again.
 */
package com.lansaren.dimensionplus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.event.PhoneInputEvent;
import com.lansaren.dimensionplus.event.LoginSuccessEvent;
import com.lansaren.dimensionplus.fragment.PhoneNumberInputFragment;
import com.lansaren.dimensionplus.fragment.SmsCodeInputFragment;
import com.lansaren.dimensionplus.uitls.StatusBarUtil;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 登录
 */
public class SmsLoginActivity extends RsBaseActivity
{
    private PhoneNumberInputFragment phoneNumberFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //状态栏字体图标黑色
        StatusBarUtil.setTransparentStatusBar(this);
        StatusBarUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.layout_activity_login);
        EventBus.getDefault().register(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The phone fragment goes on the back stack and is kept in a field, so onBackPressed and
        // onPhoneInputEvent can hide and show the same instance.
        fragmentManager.beginTransaction().add(R.id.pagerContent, phoneNumberFragment = new PhoneNumberInputFragment())
                .addToBackStack("phoneNumberInput").commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // With only the phone fragment left, popping it would leave an empty container, so the
        // activity finishes instead.
        if (fragments.size() <= 1) {
            finish();
        } else {
            super.onBackPressed();
            // The list is read before popping. The hide at onPhoneInputEvent is its own
            // transaction outside the back stack, so popping the code fragment does not undo it,
            // and the phone fragment is shown here explicitly.
            if (fragments.size() > 0 && fragments.get(0) == phoneNumberFragment && phoneNumberFragment.isHidden()) {
                getSupportFragmentManager().beginTransaction().show(phoneNumberFragment).commitAllowingStateLoss();
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(LoginSuccessEvent event) {
        // Tells the starting activity that login succeeded before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhoneInputEvent(PhoneInputEvent event) {
        getSupportFragmentManager().beginTransaction().hide(phoneNumberFragment).commitAllowingStateLoss();
        SmsCodeInputFragment smsCodeFragment = new SmsCodeInputFragment();
        Bundle bundle = new Bundle();
        // The number is passed to the new fragment in its arguments under the key "phoneNumber".
        bundle.putString("phoneNumber", event.getPhoneNumber());
        smsCodeFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.pagerContent, smsCodeFragment).addToBackStack("smsCodeInput").commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
