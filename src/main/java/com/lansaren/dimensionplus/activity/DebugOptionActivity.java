/*
 * Debug screen that adds one labelled spinner per host group returned by ApiConfig.getHostOptions.
 * The spinner's choice is saved in the "debug_options_share_data" preference store under the
 * group's first host entry. When the screen is rebuilt, the saved choice is moved to the front of
 * the list. getStateText gives the on and off label for the LeakCanary switch.
 */
package com.lansaren.dimensionplus.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.network.ApiConfig;
import com.lansaren.dimensionplus.uitls.PreferenceStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugOptionActivity extends RsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_option);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar toolbar1 =  getSupportActionBar();
        toolbar1.setTitle("调试选项");

        // load host data
        Map<String, List<String>> hostData = ApiConfig.getHostOptions();
        LinearLayout container = findViewById(R.id.host_container);
        for (Map.Entry<String, List<String>> entry : hostData.entrySet()) {
            // Copied so that reordering it below does not change the list held in the host options
            // map.
            List<String> list = new ArrayList<>(entry.getValue());

            // The first entry is passed as both key and fallback, so with nothing saved the value
            // read back is that entry itself.
            final String hostName = list.get(0);
            String value = (String) PreferenceStore.get(hostName, hostName, "debug_options_share_data");
            // A saved choice at index 1 or later moves to the front and shows as the spinner's
            // current item; for example, [a, b, c] with c saved becomes [c, a, b]. Index 0 or -1
            // leaves the order unchanged.
            int index = list.indexOf(value);
            if (index > 0) {
                list.add(0, list.remove(index));
            }

            View hostView = getLayoutInflater().inflate(R.layout.layout_debug_option_host_view, null);
            TextView hostTitle = hostView.findViewById(R.id.host_title);
            hostTitle.setText(entry.getKey());
            Spinner hostSpinner = hostView.findViewById(R.id.host_spinner);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            hostSpinner.setAdapter(adapter);
            hostSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The view can be null (e.g. after a configuration change); the adapter item is the row's text.
                    String selectedHost = String.valueOf(adapterView.getItemAtPosition(i));
                    // hostName was captured before the reorder, so the preference key stays the
                    // group's original first entry.
                    PreferenceStore.put(hostName, selectedHost, "debug_options_share_data");
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            container.addView(hostView);
        }

    }
    /**
     * Used by LeakCanarySwitchListener to label the switch after each toggle.
     */
    String getStateText(boolean enabled) {
        return enabled ? "开启" : "关闭";
    }
}
