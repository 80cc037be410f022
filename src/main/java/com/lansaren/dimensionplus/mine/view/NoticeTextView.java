/*
 * Frame layout that inflates a notice item layout into itself and shows its text in tvDesc, set
 * either from an XML attribute or through the setText overloads.
 */
package com.lansaren.dimensionplus.mine.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.android.module.pan.R;

public class NoticeTextView extends FrameLayout {
    public NoticeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoticeTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root attaches the layout as a child, which is why the later
        // findViewById calls can find tvDesc.
        LayoutInflater.from(context).inflate(com.lansaren.dimensionplus.R.layout.layout_item_view_notice, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.lansaren.dimensionplus.R.styleable.NoticeTextView, defStyleAttr, 0);
        // Attribute index 0 is read twice, first as a resource id and then as text. Non-empty text
        // applied below overrides the resource set here.
        int resourceId = typedArray.getResourceId(0, -1);
        if (resourceId != -1) {
            ((TextView) findViewById(R.id.tvDesc)).setText(resourceId);
        }
        CharSequence text = typedArray.getText(0);
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(R.id.tvDesc)).setText(text);
        }
        // Recycled after both reads; the TypedArray must not be used after this.
        typedArray.recycle();
    }

    public void setText(int id) {
        ((TextView) findViewById(R.id.tvDesc)).setText(id);
    }

    public void setText(String string) {
        ((TextView) findViewById(R.id.tvDesc)).setText(string);
    }
}
