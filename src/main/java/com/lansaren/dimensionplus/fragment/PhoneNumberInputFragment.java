/*
 * Phone-number entry screen. The next button is enabled only while the field holds exactly 11
 * characters, and a clear icon shows whenever the field is non-empty. Pressing next rejects
 * numbers that do not start with "1" with a toast. Otherwise it posts a PhoneInputEvent with the
 * number on the default EventBus for a subscriber to act on. The close icon finishes the host
 * activity, and visibility changes are reported to DotFragmentManager the same way as in
 * BaseFragment.
 */
package com.lansaren.dimensionplus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.event.PhoneInputEvent;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotOnclickListener;

import org.greenrobot.eventbus.EventBus;

public class PhoneNumberInputFragment extends Fragment {
    private EditText phoneEditText;
    private ImageView clearView;
    private Button nextButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_view_phoneinput, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        phoneEditText = (EditText) view.findViewById(R.id.editText);
        clearView = (ImageView) view.findViewById(R.id.clearView);
        clearView.setOnClickListener(DotOnclickListener.getDotOnclickListener((clear) -> onClearClick(clear)));
        view.findViewById(R.id.closeView).setOnClickListener(DotOnclickListener.getDotOnclickListener((close) -> onCloseClick(close)));
        // Starts hidden because the field is empty; afterTextChanged keeps it in step from then
        // on.
        clearView.setVisibility(View.GONE);
        nextButton = (Button) view.findViewById(R.id.btn_next);
        // findViewById on the button returns the button itself, because View.findViewById also
        // matches the view's own id.
        nextButton.findViewById(R.id.btn_next).setOnClickListener(DotOnclickListener.getDotOnclickListener((next)->onNextClick(next)));
        // Stays disabled until the watcher sees exactly 11 characters.
        nextButton.setEnabled(false);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.toString().length() > 0 ? View.VISIBLE : View.GONE);
                // Only the length is checked here, for example 10 characters keeps the button
                // disabled, 11 enables it, and 12 disables it again. The leading-digit check
                // happens in onNextClick.
                if(s.toString().length() == 11) {
                    nextButton.setEnabled(true);
                }
                else {
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    private void onClearClick(View v) {
        // Clearing the text also fires afterTextChanged, which hides this icon and disables the
        // next button.
        phoneEditText.setText("");
    }

    /**
     * Static because it needs only the clicked view's context. It finishes the activity only when
     * that context is an Activity, and otherwise does nothing.
     */
    private static void onCloseClick(View v) {
        if(v.getContext() instanceof  Activity) {
            ((Activity) v.getContext()).finish();
        }
    }

    private void onNextClick(View v) {
        String phoneNumber = phoneEditText.getText().toString();
        // For example, "23800138000" gets a toast saying the format is wrong and nothing is
        // posted, while "13800138000" is posted.
        if(!phoneNumber.startsWith("1")) {
            Toast.makeText(getContext(), "输入的手机号码格式有误，请重新输入", Toast.LENGTH_SHORT).show();
            return;
        }

        EventBus.getDefault().post(new PhoneInputEvent(phoneNumber));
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
        if(isResumed()) {
            DotFragmentManager.onVisibilityChangedToUser(this,isVisibleToUser, true);
        }
    }
}
