/*
 * Base fragment that inflates the layout id a subclass supplies, keeps it in rootView, and calls
 * initViews and then initData once the view exists. Visibility changes are reported to
 * DotFragmentManager from onResume, onPause and setUserVisibleHint. onResume and onPause report
 * only while the hint says the fragment is visible to the user.
 */
package com.lansaren.dimensionplus.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tendcloud.dot.DotFragmentManager;

public abstract class BaseFragment extends Fragment {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }


    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DotFragmentManager.onViewCreated(this,view,savedInstanceState);
        initViews();
        initData();
    }

    protected void initViews() {

    }

    /**
     * Package-private, so only subclasses in this package can override it; it runs after
     * initViews, so views are already set up.
     */
    void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        if(getUserVisibleHint()){
            DotFragmentManager.onVisibilityChangedToUser(this,false,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getUserVisibleHint()){
            DotFragmentManager.onVisibilityChangedToUser(this,true,false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reports only while resumed. Before that, onResume makes the report when the fragment
        // becomes active.
        if(isResumed()) {
            DotFragmentManager.onVisibilityChangedToUser(this,isVisibleToUser, true);
        }
    }
}
