/*
 * Shows one marker image inside a RelativeLayout, centred on a given point in the layout's
 * coordinates, and hides it on request. The child ImageView is created once in the constructor and
 * starts GONE. Only showPoint moves it and makes it visible, while hidePoint or a null point set
 * it back to GONE.
 */
package com.melsatra.sdk.ui.player.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 画面中心点
 */
public class PivotPointView extends RelativeLayout {

	private ImageView mPointView;

	private Drawable mPointDrawable;

	public PivotPointView(Context context) {
		this(context, null);
	}

	public PivotPointView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PivotPointView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public PivotPointView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		initView(context);
	}

	private void initView(Context context) {
		mPointView = new ImageView(context);

		LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPointView.setLayoutParams(layoutParams);
		mPointView.setImageDrawable(mPointDrawable);

		mPointView.setVisibility(View.GONE);
		addView(mPointView);
	}

	/**
	 * point holds {x, y}. The image is offset by half of the drawable's intrinsic size, using
	 * integer halves, so its centre lands on the point: a 20x20 drawable at (100, 50) is placed at
	 * (90, 40).
	 */
	public void showPoint(float[] point) {
		if (point == null) {
			mPointView.setVisibility(View.GONE);
			return;
		}

		mPointView.setX(point[0] - mPointDrawable.getIntrinsicWidth() / 2);
		mPointView.setY(point[1] - mPointDrawable.getIntrinsicHeight() / 2);
		mPointView.setVisibility(View.VISIBLE);
	}

	public void hidePoint() {
		// Visibility is only changed when it is not already GONE.
		if (mPointView.getVisibility() != View.GONE) {
			mPointView.setVisibility(View.GONE);
		}
	}

}
