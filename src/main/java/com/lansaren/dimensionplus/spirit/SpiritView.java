/*
 * Floating icon view that inflates its layout into itself, stops SpiritService when the ivClose
 * view is tapped, and reports icon taps to Spirit. Being attached to or detached from a window is
 * reported to Spirit as show and dismiss.
 */
package com.lansaren.dimensionplus.spirit;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.dimensionplus.R;

/**
 * 精灵图标控件
 */
public class SpiritView extends FrameLayout {
     public SpiritView(@NonNull Context context) {
         super(context);
         initViews();
     }

     public SpiritView(@NonNull Context context, @Nullable AttributeSet attrs) {
         super(context, attrs);
         initViews();
     }

    public final void initViews(){
        // Attaching to this layout makes the inflated views children of this FrameLayout, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_spirit,this,true);
        findViewById(com.calroto.android.R.id.ivClose).setOnClickListener(v -> v.getContext().stopService(new Intent(v.getContext(),SpiritService.class)));
        findViewById(com.core.util.R.id.icon).setOnClickListener(v -> Spirit.getInstance().notifyIconClick());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Spirit.getInstance().notifyShow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Spirit.getInstance().notifyDismiss();
    }
}
