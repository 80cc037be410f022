/*
 * Draws a track as a polyline from normalised points (x and y in 0..1, with y measured up from the
 * bottom) scaled to the view. The line splits at the first point whose time reaches the current
 * time: the part up to that point is white, the rest is grey, and a yellow dot marks the split.
 * setTrackPointList appends points, and updateTime sets the current time and redraws. Points are
 * joined in list order, so the split only reflects progress when they are added in time order.
 */
package com.melsatra.sdk.ui.player.widget.dashboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.melsatra.sdk.util.FrameworksSystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹曲线，用于仪表盘轨迹模式</br>
 */
public class DashBoardTrackView extends View {

    private Paint mPaint;

    private List<TrackPoint> mPointList = new ArrayList<>();

    private long mCurrentTime;

    public void setTrackPointList(List<TrackPoint> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Points are appended, not replaced, so a second call adds to the existing track. A null
        // or empty list leaves the track unchanged.
        mPointList.addAll(list);
    }

    public void updateTime(long currentTime) {
        this.mCurrentTime = currentTime;
        invalidate();
    }

    public DashBoardTrackView(Context context) {
        this(context, null);
    }

    public DashBoardTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashBoardTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setShadowLayer(3, 0, 0, Color.parseColor("#80000000"));
        // A software layer lets the shadow render under the path when hardware acceleration is on.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPointList.isEmpty()) {
            return;
        }

        mPaint.setStrokeWidth(FrameworksSystemUtils.dp2px(1.6f));
        mPaint.setColor(Color.parseColor("#FFFFFF"));

        Path path = new Path();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        float startX, startY;
        // For example, the point (0.25, 0.75) in a 400x200 view maps to (100, 50), since y is
        // flipped from the top.
        startX = mPointList.get(0).x * width;
        startY = (1 - mPointList.get(0).y) * height;
        path.moveTo(startX, startY);
        // If no point reaches mCurrentTime, the whole track stays white and the marker is placed on
        // the last point.
        float endXOfFirstPath = startX;
        float endYOfFirstPath = startY;
        boolean firstPassed = true;
        for (TrackPoint point : mPointList) {
            float x = point.x * width;
            float y = (1 - point.y) * height;
            path.lineTo(x, y);
            // Only the first point whose time is at least mCurrentTime splits the line. The white
            // part is drawn, and the path restarts at that point so the grey part joins on without
            // a gap.
            if (firstPassed && point.time >= mCurrentTime) {
                firstPassed = false;
                endXOfFirstPath = x;
                endYOfFirstPath = y;
                canvas.drawPath(path, mPaint);
                path.reset();
                path.moveTo(x, y);
                mPaint.setStrokeWidth(FrameworksSystemUtils.dp2px(1.6f));
                mPaint.setColor(Color.parseColor("#D4D6D9"));
            }
        }
        // Draws the grey remainder, or the whole path in white when no point reached mCurrentTime.
        canvas.drawPath(path, mPaint);
        if (firstPassed) {
            TrackPoint last = mPointList.get(mPointList.size() - 1);
            endXOfFirstPath = last.x * width;
            endYOfFirstPath = (1 - last.y) * height;
        }

        // The round cap on an 8 dp stroke makes drawPoint render as a filled dot.
        mPaint.setStrokeWidth(FrameworksSystemUtils.dp2px(8f));
        mPaint.setColor(Color.parseColor("#FFD200"));
        canvas.drawPoint(endXOfFirstPath, endYOfFirstPath, mPaint);
    }

    /**
     * time is compared directly with the value passed to updateTime, so both must use the same
     * unit.
     */
    public static class TrackPoint {
        float x;
        float y;
        long time;

        public TrackPoint(float x, float y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

}
