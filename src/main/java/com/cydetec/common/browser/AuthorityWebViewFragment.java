/*
 * Abstract JS-bridge web view fragment that leaves View click handling to subclasses and drops its
 * helper reference in onDestroyView before the superclass tears the view down.
 */
package com.cydetec.common.browser;

import android.os.Bundle;
import android.view.View;

public abstract class AuthorityWebViewFragment extends BaseJsBridgeWebViewFragment implements View.OnClickListener  {

    private AuthorityHelper authorityHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        authorityHelper = null;
        super.onDestroyView();
    }

}
