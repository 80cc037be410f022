package com.lansaren.dimensionplus.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input for a 6-digit SMS code. The listener hears when typing starts, on every change, and once
 * all 6 digits are in.
 */
public class VerificationCodeInputView extends AppCompatEditText {

    public static final int CODE_LENGTH = 6;

    public interface OnInputListener {
        default void onInputStart() {
        }

        default void onInputChanged() {
        }

        void onComplete(String code);
    }

    private OnInputListener onInputListener;

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onInputListener == null) return;
                // Any change below the full length counts as a new start, so the button turns off
                // again when a digit is deleted.
                if (s.length() < CODE_LENGTH) {
                    onInputListener.onInputStart();
                }
                onInputListener.onInputChanged();
                if (s.length() == CODE_LENGTH) {
                    onInputListener.onComplete(s.toString());
                }
            }
        });
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public String getCode() {
        Editable text = getText();
        return text == null ? "" : text.toString();
    }

    public void clear() {
        setText("");
    }
}
