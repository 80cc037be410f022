/*
 * Click handler for the LeakCanary debug switch: each click flips the Boolean kept in the view's
 * tag, relabels the status text with the activity's getStateText, saves the new value and applies
 * it through LeakCanaryUtils.
 */
package com.lansaren.dimensionplus.activity;

import android.view.View;
import android.widget.TextView;

import com.lansaren.dimensionplus.debug.LeakCanaryUtils;
import com.lansaren.dimensionplus.uitls.PreferenceStore;

class LeakCanarySwitchListener implements View.OnClickListener {
    final DebugOptionActivity activity;
    final TextView statusText;

    LeakCanarySwitchListener(DebugOptionActivity activity, TextView statusText) {
        this.activity = activity;
        this.statusText = statusText;
    }

    @Override
    public void onClick(View view) {
        // The view's tag must already hold a Boolean; a null tag throws on unboxing.
        boolean enabled = !(Boolean) view.getTag();
        view.setTag(enabled);
        statusText.setText(activity.getStateText(enabled));
        PreferenceStore.put("leak_canary_switch", enabled, "debug_options_share_data");
        LeakCanaryUtils.setEnabled(enabled);
    }
}
