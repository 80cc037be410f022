/*
 * Builds a compound control that shows an icon above a text label by inflating a layout into this
 * FrameLayout. The constructor reads XML attributes once to set a square icon size, an optional
 * top padding on the inner RelativeLayout, the label's text, color and size, and the gap between
 * icon and label. The public setters then change the icon, text or color of the already inflated
 * child views. Only the two-argument constructor exists, so the view is meant to be created from
 * XML.
 */
package com.lansaren.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.android.base.R;

/**
 * 图标在上， 文字在下
 */

public class TopTextButton extends FrameLayout {

    public ImageView iconView;
    public TextView textView;
    public RelativeLayout buttonLayout;

    public TopTextButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.base_button_top_text, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopTextButton);
        int iconResId = typedArray.getResourceId(R.styleable.TopTextButton_icon, 0);
        // getDimension returns pixels, so the 33 default is 33 px, not dp; the same holds for the
        // 10 px text size below.
        float iconSize = typedArray.getDimension(R.styleable.TopTextButton_icon_size, 33.f);
        // -1 marks "not set", so the padding from the inflated layout is kept unless the attribute
        // gives 0 or more.
        int paddingTop = (int) typedArray.getDimension(R.styleable.TopTextButton_paddingTop, -1f);
        iconView = findViewById(R.id.top_button_iv);
        ViewGroup.LayoutParams iconLayoutParams = iconView.getLayoutParams();
        iconLayoutParams.width = (int) iconSize;
        // The height copies the width so the icon stays square.
        iconLayoutParams.height = iconLayoutParams.width;
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setImageResource(iconResId);
        buttonLayout = findViewById(R.id.top_button);
        if (paddingTop >= 0) {
            // This also sets the left, right and bottom padding to 0, dropping any the layout
            // defined.
            buttonLayout.setPadding(0, paddingTop, 0, 0);
        }

        String bString = typedArray.getString(R.styleable.TopTextButton_bottom_text);
        int textColor = typedArray.getColor(R.styleable.TopTextButton_text_color, Color.BLACK);
        float textSize = typedArray.getDimension(R.styleable.TopTextButton_text_size, 10.f);
        float margin = typedArray.getDimension(R.styleable.TopTextButton_marginIcon, 0.f);
        textView = findViewById(R.id.top_button_tv);
        textView.setText(bString);
        textView.setTextColor(textColor);
        // The size is already in pixels from getDimension, so the PX unit prevents a second
        // scaling by density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The cast needs the label's parent in the inflated layout to be a RelativeLayout, or this
        // throws ClassCastException.
        RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // The top margin sets the gap below the icon; the other margins are reset to 0.
        textLayoutParams.setMargins(0, (int) margin, 0, 0);
        textView.setLayoutParams(textLayoutParams);
        typedArray.recycle();
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    public void setIcon(int iconRedId) {
        iconView.setImageResource(iconRedId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

}
