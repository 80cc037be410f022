/*
 * Fetches the square data and shows its example and tutorial sections in two vertical
 * RecyclerViews inside a refresh layout, with an error layout as the fallback view. Neither load
 * path touches views directly. loadSquareData2 posts a SquareDataEvent of type 0 and loadMoreData
 * one of type 1, each with status 0 on success or 1 on failure. squaredataEvent then handles each
 * event on the main thread and picks the views and refresh-layout calls from status and type.
 * showData keeps the example and tutorial beans so item clicks can map a position to a link.
 */
package com.lansaren.dimensionplus.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.activity.VRWebViewActivity;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.adapter.ExampleAdapter;
import com.lansaren.dimensionplus.adapter.TutorialAdapter;
import com.lansaren.dimensionplus.event.SquareDataEvent;
import com.lansaren.dimensionplus.log.AppLogger;
import com.lansaren.dimensionplus.model.BaseResultModel;
import com.lansaren.dimensionplus.model.SquareModel;
import com.lansaren.dimensionplus.network.ApiCallback;
import com.lansaren.dimensionplus.network.ApiConfig;
import com.lansaren.dimensionplus.network.ApiService;
import com.lansaren.dimensionplus.network.RetrofitClient;
import com.lansaren.dimensionplus.uitls.NavigationUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.d;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class SquareFragment extends Fragment implements View.OnClickListener,
        ExampleAdapter.OnExampleClickListener, TutorialAdapter.OnTutorialClickListener {
    private RecyclerView exampleRecyclerView, tutorialRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout errorLayout;

    /**
     * Both are null until the first successful event, and the item click handlers index into their
     * data lists.
     */
    private SquareModel.ListBean.ExampleBean exampleBean;//案例
    private SquareModel.ListBean.TutorialBean tutorialBean;//教程


    private static final String TAG = SquareFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_squarefragment, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        errorLayout = view.findViewById(R.id.ll_network_404);
        errorLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        refreshLayout = view.findViewById(R.id.refreshLayout_square);
        // Pull-to-refresh in this listener reloads through loadSquareData2; the next listener
        // calls loadMoreData.
        refreshLayout.a(new d() {
            @Override
            public void a(@NonNull j refreshlayout) {
                loadSquareData2();
            }
        });
        refreshLayout.a(new com.scwang.smartrefresh.layout.c.b() {
            @Override
            public void b(j refreshlayout) {
                loadMoreData();
            }
        });
        exampleRecyclerView = view.findViewById(R.id.rv_square_example);
        LinearLayoutManager exampleLayoutManager = new LinearLayoutManager(getContext());
        exampleLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        exampleRecyclerView.setLayoutManager(exampleLayoutManager);
        tutorialRecyclerView = view.findViewById(R.id.rv_square_tutorial);
        LinearLayoutManager tutorialLayoutManager = new LinearLayoutManager(getContext());
        tutorialLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        tutorialRecyclerView.setLayoutManager(tutorialLayoutManager);
        // Building the views starts a load, and onCreate starts one too, so creating the fragment
        // sends two requests.
        loadSquareData2();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSquareData2();
        EventBus.getDefault().register(this);
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DotFragmentManager.onViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true);
        }
    }

    protected void loadSquareData2() {
        ApiService apiService = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService.class);
        apiService.loadSquareData().enqueue(new ApiCallback<BaseResultModel<SquareModel>>() {
            @Override
            public void onResult(@Nullable BaseResultModel<SquareModel> response, Response<BaseResultModel<SquareModel>> resp, Throwable t) {
                // A null body, a non-zero code or null data all become one failure event of status
                // 1 and type 0.
                if (response == null || response.code != 0 || response.data == null) {
                    SquareDataEvent squareDataEvent = new SquareDataEvent(1, 0);
                    EventBus.getDefault().post(squareDataEvent);
                    return;
                }
                AppLogger.log("square data = %s", JSON.toJSONString(response, true));
                SquareModel squareModel = response.data;
                // Only the first ListBean of the returned list is shown.
                SquareModel.ListBean listBean = squareModel.getList().get(0);
                SquareDataEvent squareDataEvent = new SquareDataEvent(0, 0, listBean);
                EventBus.getDefault().post(squareDataEvent);
            }
        });
    }

    protected void loadMoreData() {
        // When offline, no request is sent and no event is posted; the error view is shown
        // directly. Online, it calls the same endpoint as a refresh and differs only in posting
        // type 1.
        if (NavigationUtil.isConnected(getActivity())) {
            ApiService apiService = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl()).create(ApiService.class);
            apiService.loadSquareData().enqueue(new ApiCallback<BaseResultModel<SquareModel>>() {
                @Override
                public void onResult(@Nullable BaseResultModel<SquareModel> response, Response<BaseResultModel<SquareModel>> resp, Throwable t) {
                    if (response == null || response.code != 0 || response.data == null) {
                        SquareDataEvent squareDataEvent = new SquareDataEvent(1, 1);
                        EventBus.getDefault().post(squareDataEvent);
                        return;
                    }
                    SquareModel squareModel = response.data;
                    SquareModel.ListBean listBean = squareModel.getList().get(0);
                    SquareDataEvent squareDataEvent = new SquareDataEvent(0, 1, listBean);
                    EventBus.getDefault().post(squareDataEvent);
                    Log.d(TAG, "loadMoreData结果为" + squareModel.toString());
                }
            });
        } else {
            showError();
        }
    }

    /**
     * showContent and showError always swap the same two views, so exactly one of them is visible
     * after either call.
     */
    public void showContent() {
        refreshLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public void showError() {
        refreshLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds new adapters on each call, so a load-more replaces both lists with the first ListBean
     * instead of adding to them. Position 0 of each adapter takes the section title.
     */
    public void showData(SquareDataEvent squareDataEvent) {
        //案例的标题和适配器
        exampleBean = squareDataEvent.getSquareModel().getExample();
        ExampleAdapter exampleAdapter = new ExampleAdapter(getActivity(), squareDataEvent.getSquareModel());//案例适配器
        exampleAdapter.setOnItemClickListener(this);//案例点击设置
        exampleAdapter.setTitle(0, exampleBean.getTitle());//这里给出的数据0位置为案例
        exampleRecyclerView.setAdapter(exampleAdapter);

        //教程的标题和适配器
        tutorialBean = squareDataEvent.getSquareModel().getTutorial();
        TutorialAdapter tutorialAdapter = new TutorialAdapter(getActivity(), squareDataEvent.getSquareModel());
        tutorialAdapter.setOnItemClickListener(this);
        tutorialAdapter.setTitle(0, tutorialBean.getTitle());//这里给出的数据0位置为教程
        tutorialRecyclerView.setAdapter(tutorialAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void squaredataEvent(SquareDataEvent squareDataEvent) {
        // On success, both types show data and content, then type 0 calls Ej() and type 1 calls
        // Ek(). On failure, type 0 switches to the error view and calls bp(false), while type 1
        // only calls bq(false) and keeps the current content. Any other type value is ignored.
        if (squareDataEvent.getStatus() == 0) {
            switch (squareDataEvent.getType()) {
                case 0:
                    showData(squareDataEvent);//更新内容
                    showContent();//展示内容
                    refreshLayout.Ej();
                    break;
                case 1:
                    showData(squareDataEvent);//更新内容
                    showContent();//展示内容
                    refreshLayout.Ek();
                    break;
            }
        } else {
            switch (squareDataEvent.getType()) {
                case 0:
                    showError();
                    refreshLayout.bp(false);
                    break;
                case 1:
                    refreshLayout.bq(false);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_network_404:
                // Tapping the error layout retries through loadMoreData, whose success path calls
                // showContent and brings the list back.
                loadMoreData();
                break;
        }
    }

    @Override
    public void onExampleItemClick(View view, int position) {
        // When offline, the error view is shown instead of opening the link; the position indexes
        // the examples stored by showData.
        if (NavigationUtil.isConnected(getActivity())) {
            List<SquareModel.ListBean.ExampleBean.DataBeanX> data = exampleBean.getData();
            VRWebViewActivity.start(getActivity(), data.get(position).getLink());
        } else {
            showError();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no later SquareDataEvent reaches this
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onTutorialItemClick(View view, int position) {
        // Same connectivity check as example clicks; the link and its title both come from the
        // stored tutorial data.
        if (NavigationUtil.isConnected(getActivity())) {
            List<SquareModel.ListBean.TutorialBean.DataBeanXXX> data = tutorialBean.getData();
            WebViewActivity.startWithTitle(getActivity(), data.get(position).getLink(), data.get(position).getTitle());
        } else {
            showError();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports visibility to DotFragmentManager only while the fragment is marked visible to
        // the user, the same rule as onResume.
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
}
