/*
 * Compound view that inflates layout_rsedittext into itself and pairs an EditText with a clear
 * icon. A TextWatcher shows the icon only while the field has text. One onClick handler serves
 * both children: a click on the field requests focus and reports onEditTextFocus, and a click on
 * the icon empties the field. Any other view that registers this class as its click listener
 * clears focus, hides the icon and reports onEditTextBlur. The focus listener is optional and is
 * null-checked before each call.
 */
package com.lansaren.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lansaren.android.base.R;

import org.jetbrains.annotations.NotNull;

public class RsEditText extends ConstraintLayout implements View.OnClickListener {

    public EditText editText;
    public ImageView imgClear;
    public Context context;
    /**
     * Only the two-argument constructor exists; init runs before any listener can be set, so early
     * clicks simply skip the callback.
     */
    public RsEditText(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context){

        // Inflating with this as root attaches the layout's children here, which lets findViewById
        // below locate etInput and imgClear.
        LayoutInflater.from(context).inflate(R.layout.layout_rsedittext,this);

        this.context = context;
        editText = (EditText)findViewById(R.id.etInput);
        imgClear = (ImageView)findViewById(R.id.imgClear);
        editText.setOnClickListener(this);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        imgClear.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every edit, including setText("") from the clear icon, so the icon also
                // hides through this path.
                if(s.toString().equals("")) {
                    imgClear.setVisibility(GONE);
                }else {
                    imgClear.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public OnEditTextFocusListener listener;
    public void setListener(OnEditTextFocusListener listener) {
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    public ImageView getImgClear() {
        return imgClear;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.etInput) {
            //开始输入
            editText.requestFocus();
            if (null != listener){
                listener.onEditTextFocus();
            }

        }else if(id == R.id.imgClear) {
            //删除
            editText.setText("");
            imgClear.setVisibility(GONE);
        }else {
            editText.clearFocus();
            imgClear.setVisibility(GONE);
            if (null != listener){
                listener.onEditTextBlur();
            }
        }
    }

    public interface OnEditTextFocusListener{
        void onEditTextFocus();
        void onEditTextBlur();
    }

}
