/*
 * Builds a floating overlay panel that shows system and app memory figures and can be dragged
 * around the screen. init inflates the layout, wires up the close and refresh buttons, fills in
 * the figures once and starts a Handler loop that refreshes them every 2000 ms. addToWindow must
 * run before any touch, because it stores the WindowManager and LayoutParams that the touch
 * handlers and the edge slide update. The code treats window x and y as offsets from the screen
 * centre; dragging moves the panel within those bounds, and letting go animates it to the nearer
 * side edge.
 */
package com.cydetec.common.vr.floatview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.cydetec.common.vr.base.R;
import com.cydetec.common.vr.util.DeviceInfo;
import com.tendcloud.dot.DotOnclickListener;

import java.util.Map;

class DebugWindow extends LinearLayoutCompat {
    /**
     * Last raw pointer position seen by onInterceptTouchEvent; during a move it briefly holds the
     * delta, then is reset to the position.
     */
    float interceptX, interceptY;
    /**
     * Follows the same pattern for onTouchEvent, which uses the delta to move the window.
     */
    float touchX, touchY;

    /**
     * Screen size in px, read again on every ACTION_DOWN so a rotation between drags is picked up.
     */
    private int screenWidth, screenHeight;
    WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Only the first edge slide lasts 600 ms; every later slide takes 200 ms.
     */
    private boolean firstSlide = true;

    TextView sysTotalMemoryText;
    TextView sysAvailMemoryText;
    TextView appMaxMemoryText;
    TextView appTotalMemoryText;
    TextView appTotalUsedMemoryText;
    TextView appAvailMemoryText;
    TextView appJavaMemoryText;
    TextView appNativeMemoryText;
    TextView appGraphicsMemoryText;
    TextView appCodeMemoryText;
    TextView appStackMemoryText;
    TextView appOtherMemoryText;
    Handler handler;

    public DebugWindow(Context context) {
        super(context);
        init();
    }

    public DebugWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(LinearLayoutCompat.VERTICAL);
        // Inflated with attachToRoot false so that addView below can give the panel a fixed 200 x
        // 400 dp size.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cl_layout_memory_tip, this, false);
        addView(view, dpToPx(getContext(), 200), dpToPx(getContext(), 400));
        view.findViewById(R.id.closeBt).setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWindow();
            }
        }));
        view.findViewById(R.id.refreshBt).setOnClickListener(DotOnclickListener.getDotOnclickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMemoryInfo();
            }
        }));
        sysTotalMemoryText = view.findViewById(R.id.sysTotalMemory);
        sysAvailMemoryText = view.findViewById(R.id.sysAvaiMemory);
        appMaxMemoryText = view.findViewById(R.id.appMaxMemory);
        appTotalMemoryText = view.findViewById(R.id.appTotalMemory);
        appAvailMemoryText = view.findViewById(R.id.appAvaiMemory);
        appTotalUsedMemoryText = view.findViewById(R.id.appTotalUsedMemory);
        appJavaMemoryText = view.findViewById(R.id.appJavaMemory);
        appNativeMemoryText = view.findViewById(R.id.appNativeMemory);
        appGraphicsMemoryText = view.findViewById(R.id.appGraphicsMemory);
        appCodeMemoryText = view.findViewById(R.id.appCodeMemory);
        appStackMemoryText = view.findViewById(R.id.appStackMemory);
        appOtherMemoryText = view.findViewById(R.id.appOtherMemory);


        // The first fill happens at once; the loop's first tick comes only 2000 ms later.
        refreshMemoryInfo();

        // A Handler built with no arguments binds to the looper of the thread running init, so the
        // refreshes update the views on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 10010 is the only message handled; each tick posts itself again, so the loop
                // runs until closeWindow removes all pending messages.
                if (msg.what == 10010) {
                    refreshMemoryInfo();
                    handler.sendEmptyMessageDelayed(10010, 2000);
                }
            }
        };
        handler.sendEmptyMessageDelayed(10010, 2000);
    }

    private static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, which the
        // cast turns into 3.
        return (int) (0.5f + dp * context.getResources().getDisplayMetrics().density);
    }

    private void refreshMemoryInfo() {
        // Asks for a collection first so the heap figures include less uncollected garbage;
        // Runtime.gc is only a request.
        Runtime.getRuntime().gc();
        // Below API 23 the map stays null and no text is changed, so the panel keeps whatever text
        // it already had.
        Map<String, Float> map = null;
        // 6.0 以上才能获取到
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            map = DeviceInfo.getMemoryInfo(getContext());
        }
        if (map != null) {
            // Converts bytes to MB: a max heap of 268435456 bytes shows as 256.0MB.
            float maxMem = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
            float totalMem = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
            float freeMem = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
            sysTotalMemoryText.setText("最大内存：" + DeviceInfo.getTotalMemory(getContext()));
            sysAvailMemoryText.setText("可用内存：" + DeviceInfo.getAvailMemory(getContext()));
            // String.format without a Locale uses the default locale, so the decimal separator can
            // be a comma.
            appMaxMemoryText.setText("最大可分配内存：" + String.format("%.1f", Float.valueOf(maxMem)) + "MB");
            appTotalMemoryText.setText("已分配内存：" + String.format("%.1f", Float.valueOf(totalMem)) + "MB");
            appAvailMemoryText.setText("可用内存：" + String.format("%.1f", Float.valueOf(freeMem)) + "MB");
            appTotalUsedMemoryText.setText("已用内存：" + String.format("%.1f", map.get("total")) + "MB");
            appJavaMemoryText.setText("java内存：" + String.format("%.1f", map.get("java")) + "MB");
            appNativeMemoryText.setText("native：" + String.format("%.1f", map.get("native")) + "MB");
            appGraphicsMemoryText.setText("graphics：" + String.format("%.1f", map.get("graphics")) + "MB");
            appCodeMemoryText.setText("code：" + String.format("%.1f", map.get("code")) + "MB");
            appStackMemoryText.setText("stack：" + String.format("%.1f", map.get("stack")) + "MB");
            appOtherMemoryText.setText("other：" + String.format("%.1f", map.get("other")) + "MB");
        }
    }

    private void closeWindow() {
        // A null token removes every pending refresh message before the service is stopped, so no
        // tick is left to run afterwards.
        handler.removeCallbacksAndMessages(null);
        getContext().stopService(new Intent(getContext(), DebugService.class));
    }

    public void removeFromWindow() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(this);
    }

    public void addToWindow() {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        updateScreenSize(wm);
        windowManager = wm;
        layoutParams = new WindowManager.LayoutParams();
        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // FLAG_NOT_FOCUSABLE sends key input to the window behind, while the panel still receives
        // touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // The bounds used here treat x as an offset from the screen centre. On a 1080 px screen
        // with a 600 px view, -(540 - 300) = -240 is the left edge.
        // The view is not laid out yet and getWidth() is still 0, so it is measured here first.
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        layoutParams.x = -(screenWidth / 2 - getMeasuredWidth() / 2);
        wm.addView(this, layoutParams);
    }

    private void updateScreenSize(WindowManager wm) {
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes over a gesture only once it moves more than 4 px on one axis between two events,
        // so taps still reach the buttons and drags go to onTouchEvent.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                interceptX = ev.getRawX();
                interceptY = ev.getRawY();
                // touchX and touchY are seeded here as well, because when a button takes the DOWN,
                // onTouchEvent gets the later MOVE events without ever seeing that DOWN.
                touchX = ev.getRawX();
                touchY = ev.getRawY();

                // Requires addToWindow to have run, since windowManager is set only there.
                updateScreenSize(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                // Delta from the previous event: going from raw x 100 to 106 gives 6, which is
                // over the 4 px threshold, so the gesture is taken over.
                interceptX = ev.getRawX() - interceptX;
                interceptY = ev.getRawY() - interceptY;
                if (Math.abs(interceptX) > 4 || Math.abs(interceptY) > 4) {
                    interceptX = ev.getRawX();
                    interceptY = ev.getRawY();
                    return true;
                } else {
                    interceptX = ev.getRawX();
                    interceptY = ev.getRawY();
                }
                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                touchY = event.getRawY();
                updateScreenSize(windowManager);
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getRawX() - touchX;
                touchY = event.getRawY() - touchY;
                // Steps of 3 px or less on both axes are ignored, yet the reference point below is
                // still updated, so a drag of 3 px per event never moves the window.
                if (Math.abs(touchX) > 3 || Math.abs(touchY) > 3) {
                    float offsetX = layoutParams.x + touchX;
                    float offsetY = layoutParams.y + touchY;
                    // Each axis is checked on its own: on a 1440 px screen with a 400 px view, x
                    // may range from -520 to 520, and a step beyond that is dropped rather than
                    // held at the edge.
                    if (Math.abs(offsetX) <= screenWidth / 2 - getWidth() / 2) {
                        layoutParams.x = (int) offsetX;
                    }
                    if (Math.abs(offsetY) <= screenHeight / 2 - getHeight() / 2) {
                        layoutParams.y = (int) offsetY;
                    }
                    // Applies the layout even when both axes were rejected.
                    windowManager.updateViewLayout(this, layoutParams);
                }
                touchX = event.getRawX();
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                slideToEdge();
                break;
        }

        return super.onTouchEvent(event);
    }

    private void slideToEdge() {
        // The target side follows the sign of x: on a 1080 px screen with a 600 px view, x = -100
        // animates to -240, and x = 0 goes right to 240.
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x,
                layoutParams.x < 0 ? -(screenWidth / 2 - getWidth() / 2) :
                        screenWidth / 2 - getWidth() / 2);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A window removed while it slides has no layout left to update.
                if (!isAttachedToWindow()) {
                    return;
                }
                // The value is an Integer because the animator was built with ofInt.
                layoutParams.x = (Integer) animation.getAnimatedValue();
                windowManager.updateViewLayout(DebugWindow.this, layoutParams);
            }
        });

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(firstSlide ? 600 : 200);
        animator.start();
        firstSlide = false;
    }
}
