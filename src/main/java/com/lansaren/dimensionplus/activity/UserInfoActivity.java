/*
 * Shows the signed-in user's profile as list rows (masked login mobile, display name,
 * introduction), opens an editor for editable rows and handles sign-out. onCreate registers with
 * EventBus, then initViews binds a UserInfoAdapter to mList and fills it through loadUserInfo.
 * When a UserInfoChangeEvent arrives on the main thread, the list is rebuilt from UserCenter. The
 * activity and the adapter share mList, so it is changed in place and the adapter is then told to
 * refresh. onDestroy undoes the EventBus registration.
 */
package com.lansaren.dimensionplus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.adapter.UserInfoAdapter;
import com.lansaren.dimensionplus.event.UserInfoChangeEvent;
import com.lansaren.dimensionplus.model.UserCenter;
import com.lansaren.dimensionplus.model.UserInfoItemBean;
import com.lansaren.dimensionplus.uitls.StatusBarUtil;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人信息页面
 */

public class UserInfoActivity extends RsBaseActivity implements View.OnClickListener {
    private TextView logoutButton;
    private ImageView backButton;
    private ListView listView;
    /**
     * The adapter's own backing list; it is cleared and refilled rather than replaced, so the
     * adapter keeps seeing the current rows.
     */
    private List<UserInfoItemBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the views are built and unregistered in onDestroy; without the
        // registration, profile edits made elsewhere would not reach onUserInfoChange.
        EventBus.getDefault().register(this);
        StatusBarUtil.setTranslucentStatus(this);//沉浸式设置
        StatusBarUtil.setStatusBarDarkMode(this, true);//沉浸式设置
        setContentView(R.layout.activity_user_info);
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.tool_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        logoutButton = (TextView) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        listView = (ListView) findViewById(R.id.lv_user_info);
        UserInfoAdapter adapter = new UserInfoAdapter(this, mList);
        listView.setAdapter(adapter);
        // Item clicks are wrapped by the DotOnItemClickListener factory, as the button clicks are,
        // before reaching onItemClicked.
        listView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id)));

        loadUserInfo();

    }


    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        // The position indexes mList directly, and mList matches the adapter's rows; when the
        // account row is omitted, position 0 is the user-name row.
        UserInfoItemBean bean = mList.get(position);
        if (bean.isEditable()) {
            // Rows not marked editable, such as the masked account row, ignore clicks.
            openEditor(bean.getTitle());
        }

    }

    /**
     * Runs on the main thread because loadUserInfo touches the ListView adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChange(UserInfoChangeEvent event) {
        loadUserInfo();
    }

    //加载用户信息
    private void loadUserInfo() {
        // Clearing first keeps reloads from appending duplicate rows.
        mList.clear();
        String mobile = UserCenter.getInstance().getUserModel().getMobile();
        UserInfoItemBean bean;
        // Only mobiles of 11 or more characters get an account row; shorter ones show just the
        // name and introduction rows.
        if (mobile.length() > 10) {
            // Keeps the first 3 and everything from index 7 on: "12345678901" becomes
            // "123****8901".
            String s = mobile.substring(0, 3) + "****" + mobile.substring(7);
            bean = new UserInfoItemBean(R.string.login_account, s).setEditable(false);
            mList.add(bean);

        }
        // The name and introduction rows are always added and are editable, so clicks on them open
        // the editor.
        bean = new UserInfoItemBean(R.string.user_name, UserCenter.getInstance().getUserModel().getDisplayName()).setEditable(true);
        UserInfoItemBean bean1 = new UserInfoItemBean(R.string.user_introduction, UserCenter.getInstance().getUserModel().getIntroduction()).setEditable(true);
        mList.add(bean);
        mList.add(bean1);
        ((UserInfoAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Passes the row's title string resource id as extra "id"; UserInfoEditActivity uses it to
     * tell which field is being edited.
     */
    private void openEditor(int id) {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tool_back:
                finish();
                break;
            case R.id.btn_logout:
                // Logout clears the session through UserCenter, then broadcasts a "refresh" action
                // so other screens reload, then closes this page.
                Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
                logout();
                Intent intent = new Intent("android.intent.action.CART_BROADCAST");
                intent.putExtra("data", "refresh");
                // The same intent goes out through LocalBroadcastManager and through the
                // system-wide sendBroadcast, so receivers registered either way get it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                sendBroadcast(intent);
                finish();

                break;
        }
    }

    private void logout() {
        UserCenter.getInstance().Logout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; EventBus must not keep delivering events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
