/*
 * Personal-center screen that switches between a login prompt and a logged-in panel based on
 * UserCenter's login status. It also hosts the HDR switch, version check, client mode, account
 * binding, identity switch and invitation banner. updateLoginState is where these panels are shown
 * or hidden, and refresh reruns it on the current root view from onResume and from a local
 * broadcast whose "data" extra is "refresh". wasLoggedIn is captured in onActivityCreated and
 * onPause, so onResume can detect a fresh login, show the bind dialog and look up the ALLIANCE
 * identity. Each time the fragment becomes visible, it fetches the user config to show or hide the
 * invitation banner.
 */
package com.lansaren.dimensionplus.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.ClientModeActivity;
import com.lansaren.dimensionplus.activity.IdentitySwitchActivity;
import com.lansaren.dimensionplus.activity.SmsLoginActivity;
import com.lansaren.dimensionplus.activity.UserInfoActivity;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.log.AppLogger;
import com.lansaren.dimensionplus.event.AppVersionEvent;
import com.lansaren.dimensionplus.model.AppVersionModel;
import com.lansaren.dimensionplus.model.BaseListModel;
import com.lansaren.dimensionplus.model.BaseResultModel;
import com.lansaren.dimensionplus.model.IdentityModel;
import com.lansaren.dimensionplus.model.UserCenter;
import com.lansaren.dimensionplus.model.UserConfigModel;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.network.ApiService;
import com.lansaren.dimensionplus.network.ApiCallback;
import com.lansaren.dimensionplus.network.ApiConfig;
import com.lansaren.dimensionplus.network.RetrofitClient;
import com.lansaren.dimensionplus.uitls.PreferenceStore;
import com.lansaren.dimensionplus.uitls.AppUtils;
import com.lansaren.dimensionplus.view.ArServiceTipView;
import com.lansaren.dimensionplus.view.CircleImageView;
import com.lansaren.dimensionplus.view.CustomDialog;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotOnCheckedChangeListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class PersonInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag used in the visibility log line of setUserVisibleHint.
     */
    private static final String TAG = PersonInfoFragment.class.getSimpleName();
    private CircleImageView avatarView;
    private TextView userNameView;

    private int loadState = 0;
    private LocalBroadcastManager localBroadcastManager;
    private Button loginButton;

    private LinearLayout loginPromptLayout;
    private LinearLayout loggedInLayout;

    private ImageView userInfoArrowView;
    private TextView identityView;

    private boolean hdrEnabled;
    private TextView versionView;
    private LinearLayout clientModeLayout;

    private LinearLayout relateAccountLayout;

    private LinearLayout identitySwitchLayout;

    private BroadcastReceiver refreshReceiver;

    private ArServiceTipView arServiceTipView;
    private ImageView invitationView;
    private Switch hdrSwitch;
    private boolean wasLoggedIn;//标记最近一次是否为登录状态，true=已登录
    private long lastClickTime = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_personinfofragment, null);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DotFragmentManager.onViewCreated(this,view,savedInstanceState);
        //        findViews用findViewById方法寻找对应控件
        loginPromptLayout = (LinearLayout) view.findViewById(R.id.layout_ll_immediately);
        loggedInLayout = (LinearLayout) view.findViewById(R.id.layout_ll_login_after);
        clientModeLayout = (LinearLayout) view.findViewById(R.id.clientMode);
        relateAccountLayout = (LinearLayout) view.findViewById(R.id.ll_relate_account);
        // Hidden by default. updateLoginState shows it only for a logged-in user whose model has a
        // bind URL.
        relateAccountLayout.setVisibility(View.GONE);
        identitySwitchLayout = (LinearLayout) view.findViewById(R.id.llIdentitySwitch);
        // Hidden by default and shown only in showLoggedInState.
        identitySwitchLayout.setVisibility(View.GONE);
        arServiceTipView = (ArServiceTipView) view.findViewById(R.id.arServiceTipView);
        invitationView = (ImageView) view.findViewById(R.id.iv_invitation);
        arServiceTipView.refreshTipText();
        hdrSwitch = view.findViewById(R.id.sw_hdr);
        // Defaults to true when nothing is stored. The cast expects the stored value to be a
        // Boolean, which the switch listener below always writes.
        hdrEnabled = (boolean) PreferenceStore.get("isTurnOnSwitch",true);
        hdrSwitch.setChecked(hdrEnabled);
        // Each toggle is persisted immediately and mirrored in hdrEnabled. Turning the switch on
        // also shows a toast saying image quality improves but capture gets slightly slower.
        hdrSwitch.setOnCheckedChangeListener(DotOnCheckedChangeListener.getOnCheckChangeListener((buttonView,isChecked)->{
                if (isChecked){
                    Toast.makeText(getContext(),"hdr开关打开将提升图片质量，但会略微降低拍摄速度",Toast.LENGTH_SHORT).show();
                }
                PreferenceStore.put("isTurnOnSwitch",isChecked);
                hdrEnabled = isChecked;
        }));
        versionView = view.findViewById(R.id.tv_version);
        versionView.setText("版本："+AppUtils.getVersionName(getActivity()));
        // Routed through onClick, where the tv_version case runs checkAppVersion.
        versionView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        clientModeLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener((v)->onClientModeClick(v)));
        view.findViewById(R.id.ll_relate_account).setOnClickListener(DotOnclickListener.getDotOnclickListener((v)->onBindAccountClick(v)));
        identityView = view.findViewById(R.id.tvIdentity);
        view.findViewById(R.id.llIdentitySwitch).setOnClickListener(DotOnclickListener.getDotOnclickListener((v) -> onIdentitySwitchClick(v)));
        // Sets up the panels for the login state on first display. Later updates go through
        // refresh.
        updateLoginState(view);
    }

    private void onClientModeClick(View v) {
        Intent intent = new Intent(getActivity(), ClientModeActivity.class);
        getActivity().startActivity(intent);
    }


    /**
     * Static because it needs only the clicked view's context. It does nothing when logged out,
     * and otherwise opens the bind URL in a web view titled "账号绑定".
     */
    private static void onBindAccountClick(View v) {
        if(!UserCenter.getInstance().getLoginStatus()) {
            return;
        }
        String bindUrl = UserCenter.getInstance().getUserModel().getBindUrl();

        WebViewActivity.startWithTitle(v.getContext(), bindUrl, "账号绑定");
    }

    private void onIdentitySwitchClick(View view) {
        //切换圈子
        getActivity().startActivityForResult(new Intent(getActivity(),IdentitySwitchActivity.class),1002);
    }

    /**
     * Called repeatedly, so every branch sets each panel's visibility explicitly rather than
     * relying on earlier state. The logged-out branch hides the identity and binding rows, shows
     * the prompt and wires the login button to onClick.
     */
    private void updateLoginState(View view) {

        if (UserCenter.getInstance().getLoginStatus()) {
            showLoggedInState(view);
        } else {
            identitySwitchLayout.setVisibility(View.GONE);
            relateAccountLayout.setVisibility(View.GONE);
            loginPromptLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setVisibility(View.GONE);
            loginButton = (Button) view.findViewById(R.id.btn_goto_login);
            loginButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    /**
     * The binding row appears only when the user model has a non-empty bind URL. Views are looked
     * up from the given root each call, and a null name is shown as an empty string.
     */
    private void showLoggedInState(View layoutPersonInfofragment) {
        identitySwitchLayout.setVisibility(View.VISIBLE);
        loginPromptLayout.setVisibility(View.GONE);
        loggedInLayout.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(UserCenter.getInstance().getUserModel().getBindUrl())) {
            relateAccountLayout.setVisibility(View.VISIBLE);
        }
        else {
            relateAccountLayout.setVisibility(View.GONE);
        }
        avatarView = (CircleImageView) layoutPersonInfofragment.findViewById(R.id.iv_avatar);
        userNameView = (TextView) layoutPersonInfofragment.findViewById(R.id.tv_user_name);
        userInfoArrowView = (ImageView) layoutPersonInfofragment.findViewById(R.id.iv_userInfo_back_right);
        userInfoArrowView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        userNameView.setText(UserCenter.getInstance().getUserModel().getName() == null ? "" : UserCenter.getInstance().getUserModel().getName());
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if(isResumed()) {
            DotFragmentManager.onVisibilityChangedToUser(this,visible, true);
        }
        AppLogger.log("%s setUserVisibleHint %s", TAG, visible);
        if(!visible) {
            return;
        }

        RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())
                .create(ApiService.class)
                .config()
                .enqueue(new ApiCallback<BaseResultModel<UserConfigModel>>() {
                    @Override
                    public void onResult(BaseResultModel<UserConfigModel> result, Response<BaseResultModel<UserConfigModel>> response, Throwable t) {
                        if(getContext() == null || invitationView == null) {
                            return;
                        }

                        // A network failure, a non-zero code, missing data or a missing invitation
                        // hides the banner, as does enable being false. For example, code 0 with
                        // invitation.enable false still hides it.
                        if(result == null || result.code != 0 || result.data == null || result.data.invitation == null || !result.data.invitation.enable) {
                            hideInvitation();
                        }
                        else {
                            showInvitation(result.data.invitation);
                        }
                    }
                });
    }

    private void hideInvitation() {
        invitationView.setVisibility(View.GONE);
    }

    /**
     * Shows the banner only when pageUrl is non-empty; otherwise the current visibility is left
     * unchanged. The image comes from model.banner, and a tap opens pageUrl in a web view.
     */
    private void showInvitation(UserConfigModel.InvationModel model) {
        if(!TextUtils.isEmpty(model.pageUrl)) {
            invitationView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(model.banner).into(invitationView);
            invitationView.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> onInvitationClick(model,v)));
        }
    }

    private void onInvitationClick(UserConfigModel.InvationModel model, View v) {
        WebViewActivity.start(getContext(), model.pageUrl);
    }

    /**
     * Handles the login button, the user-info arrow and the version label, which are all
     * registered with this fragment as their listener. Any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_goto_login:
                startActivity(new Intent(getActivity(), SmsLoginActivity.class));
                break;
            case R.id.iv_userInfo_back_right:
                Intent intent12 = new Intent(getActivity(), UserInfoActivity.class);
                startActivity(intent12);
                break;

            case R.id.tv_version:
                checkAppVersion();
                break;

            default:
                break;
        }
    }

    /**
     * Asks the server for version info under the app key "dimensionplus". Only a result with code
     * 0 and data produces an AppVersionEvent on the default EventBus, and failures are dropped
     * silently here.
     */
    private void checkAppVersion() {
        ApiService apiService = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl())
                .create(ApiService.class);
        apiService.getAppVersion("dimensionplus").enqueue(new ApiCallback<BaseResultModel<AppVersionModel>>() {
            @Override
            public void onResult(BaseResultModel<AppVersionModel> result, Response<BaseResultModel<AppVersionModel>> response, Throwable t) {
                if(result != null && result.code == 0 && result.data != null) {
                    EventBus.getDefault().post(new AppVersionEvent(result.data));
                }
            }
        });
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Any earlier receiver is unregistered before a new one is created, so a repeated call
        // leaves just one registered. Only the "refresh" value of the "data" extra triggers
        // refresh; other values are ignored.
        super.onActivityCreated(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        if (refreshReceiver != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String data = intent.getStringExtra("data");
                if ("refresh".equals(data)) {
                    refresh();
                }
            }
        };
        localBroadcastManager.registerReceiver(refreshReceiver, intentFilter);
        // First snapshot of login status, compared against in onResume.
        wasLoggedIn = UserCenter.getInstance().getLoginStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()){
            DotFragmentManager.onVisibilityChangedToUser(this,false,false);
        }
        // Re-snapshots login status so the next onResume can tell whether a login happened while
        // the fragment was paused.
        wasLoggedIn = UserCenter.getInstance().getLoginStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getUserVisibleHint()){
            DotFragmentManager.onVisibilityChangedToUser(this,true,false);
        }
        // Identity text is updated here on each resume, separately from updateLoginState.
        identityView.setText(UserCenter.getInstance().getIdentityHz());
        refresh();

        //检测联盟圈绑定状态
        if (!wasLoggedIn && UserCenter.getInstance().getLoginStatus()) {
            // Reached only when the last snapshot was logged out and the user is now logged in. An
            // early return below leaves wasLoggedIn false, but onPause re-snapshots it as true
            // before the next onResume, so the dialog is not retried.
            final UserModel userModel = UserCenter.getInstance().getUserModel();
            if (userModel == null) {
                return;
            }

            final String bindUrl = userModel.getBindUrl();
            if (TextUtils.isEmpty(bindUrl)) {
                return;
            }
            // The dialog is built with type 0 and cannot be cancelled. Its tip text comes from
            // setBindIdentityTip, and its action opens the bind URL.
            CustomDialog.CustomDialogBuilder customDialogBuilder = new CustomDialog.CustomDialogBuilder(getContext(), 0);
            customDialogBuilder.setTipListener((CustomDialog.CustomDialogBuilder.OnBindTipListener) PersonInfoFragment::setBindIdentityTip)
                    .setCancelable(false)
                    .setActionListener((CustomDialog.CustomDialogBuilder.OnBindActionListener) (view) -> onBindUrlClick(bindUrl,view))
                    .build().show();
            // Runs alongside the dialog. The first identity whose source is "ALLIANCE" becomes the
            // user's identity (source and display text), is saved through UserCenter.update, and
            // then the panels are refreshed. Other identities are skipped.
            RetrofitClient.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService.class)
                    .getIdentify()
                    .enqueue(new ApiCallback<BaseResultModel<BaseListModel<List<IdentityModel>>>>() {

                        @Override
                        public void onResult(BaseResultModel<BaseListModel<List<IdentityModel>>> result, Response<BaseResultModel<BaseListModel<List<IdentityModel>>>> response, Throwable t) {
                            if(result == null || result.code != 0 || result.data == null) {
                                return;
                            }
                            List<IdentityModel> identityModelList = result.data.getList();
                            if (identityModelList != null) {
                                for (IdentityModel identityModel : identityModelList) {
                                    if ("ALLIANCE".equals(identityModel.getSource())) {
                                        IdentityModel localIdeIdentityModel = identityModel;
                                        UserCenter.getInstance().getUserModel().identity =  localIdeIdentityModel.getSource();
                                        UserCenter.getInstance().getUserModel().identityHanZi =  localIdeIdentityModel.getText();
                                        UserCenter.getInstance().update(UserCenter.getInstance().getUserModel());
                                        refresh();
                                        break;
                                    }
                                }
                            }
                        }
                    });
            // Marks this login as handled so another resume before the next onPause does not show
            // the dialog again.
            wasLoggedIn = true;
        }
    }

    /**
     * Static so it can serve as a method reference for the tip listener. Non-TextView views are
     * left untouched.
     */
    private static void setBindIdentityTip(View view) {
        if(view instanceof  TextView) {
            ((TextView) view).setText(R.string.bind_identity_tip);
        }
    }

    private void onBindUrlClick(String bindUrl,View view){
        WebViewActivity.startWithTitle(getContext(), bindUrl, "账号绑定");
    }

    /**
     * No-op when getView is null, because the broadcast receiver and network callbacks can fire
     * before the view exists or after it is destroyed.
     */
    private void refresh() {
        View root = getView();
        if(root != null) {
            updateLoginState(root);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver lives from onActivityCreated to onDestroy, so it survives view recreation,
        // which is why refresh checks getView.
        super.onDestroy();
        if(localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(refreshReceiver);
        }
    }
}
