/*
 * Lays out children left to right, starting a new row when the next child, margins included, would
 * overflow the width left after padding. onMeasure splits the children into rows and records each
 * row's tallest height in two parallel lists. onLayout then walks those lists to place each child,
 * so every layout pass depends on the rows built by the measure before it. Without an exact size
 * from the parent, the view sizes itself to its widest row and summed row heights plus padding.
 */
package com.lansaren.dimensionplus.mine.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * One list of children per row, filled by onMeasure and read by onLayout; lineHeights holds
     * each row's height at the same index.
     */
    public List<List<View>> rows = new ArrayList<List<View>>();
    public List<Integer> lineHeights = new ArrayList<Integer>();

    /**
     * Margin params are required because both measure and layout cast every child's params to
     * MarginLayoutParams.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowsCount = rows.size();
        for (int i = 0; i < rowsCount; i++) {
            int rowHeight = lineHeights.get(i);
            List<View> viewList = rows.get(i);
            int itemCount = viewList.size();
            for (int j = 0; j < itemCount; j++) {
                View childView = viewList.get(j);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
                // Each row height already includes child vertical margins, so advancing top by it
                // keeps rows from overlapping.
                int itemTop = top + marginLayoutParams.topMargin;
                int itemLeft = left + marginLayoutParams.leftMargin;
                int itemRight = itemLeft + childView.getMeasuredWidth();
                int itemBottom = itemTop + childView.getMeasuredHeight();
                childView.layout(itemLeft, itemTop, itemRight, itemBottom);
                // Advance by width plus both horizontal margins, the same itemWidth measure used
                // to fill the row.
                left += childView.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
            }
            left = getPaddingLeft();
            top += rowHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measure may run many times before a layout, so stale rows must be dropped first.
        rows.clear();
        lineHeights.clear();
        int selfWidthModule = MeasureSpec.getMode(widthMeasureSpec);
        int selfWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int availableWidth = selfWidthSize - (getPaddingLeft() + getPaddingRight());
        int selfHeightModule = MeasureSpec.getMode(heightMeasureSpec);
        int selfHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = getPaddingTop() + getPaddingBottom();
        {
            int lineWidth = 0;
            // 行高取本行最大值，换行时重置
            int lineHeight = 0;
            List<View> viewList = new ArrayList<View>();
            int itemCount = getChildCount();
            for (int i = 0; i < itemCount; i++) {
                View childView = getChildAt(i);
                // measureChild accounts for this view's padding but not child margins, which are
                // added separately below.
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                MarginLayoutParams marginLayoutParams = (MarginLayoutParams) childView.getLayoutParams();
                int itemWidth = childView.getMeasuredWidth() + marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                int itemHeight = childView.getMeasuredHeight() + marginLayoutParams.topMargin + marginLayoutParams.bottomMargin;
                // Example: available 300, item widths 120, 150, 80. 120 and 150 (270) fit row one;
                // 270+80=350 overflows, so the third child starts row two. A first child wider
                // than the available width closes an empty row of height 0.
                if (lineWidth + itemWidth > availableWidth) {
                    // Any wrap lifts the measured width to at least availableWidth.
                    width = Math.max(lineWidth, availableWidth);
                    height += lineHeight;
                    lineHeights.add(lineHeight);
                    rows.add(viewList);

                    lineWidth = itemWidth;
                    lineHeight = itemHeight;
                    viewList = new ArrayList<View>();
                    viewList.add(childView);
                } else {
                    lineWidth += itemWidth;
                    lineHeight = Math.max(lineHeight, itemHeight);
                    viewList.add(childView);
                }
                // Only the last child closes the open row; with no children both lists stay empty
                // and height is just vertical padding.
                if (i == itemCount - 1) {
                    rows.add(viewList);
                    width = Math.max(lineWidth, width);
                    height += lineHeight;
                    lineHeights.add(lineHeight);
                }
            }
            // Non-exact modes shrink or grow to content; EXACTLY keeps the parent's size.
            if (selfWidthModule != MeasureSpec.EXACTLY) {
                selfWidthSize = width + getPaddingLeft() + getPaddingRight();
            }
            if (selfHeightModule != MeasureSpec.EXACTLY) {
                selfHeightSize = height;
            }
        }
        setMeasuredDimension(selfWidthSize, selfHeightSize);
    }
}
