/*
 * Draws plain-text content itself so that wrapped lines are justified to the view's content width.
 * onDraw walks the lines of the existing Layout. It stretches every line except the last, or the
 * sole line when onlyOneLine is set, through drawJustifiedLine, which spreads the spare width
 * evenly between characters. The last line is drawn unstretched. Text that is not a String, such
 * as styled text, goes to the normal TextView drawing instead.
 */
package com.lansaren.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.lansaren.android.base.R;

import org.jetbrains.annotations.NotNull;

/**
 * 增加了文字两端对齐
 */
public class RsTextView extends AppCompatTextView {

    public boolean onlyOneLine = false;
    public boolean autoAdjust = false;

    public RsTextView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RsTextView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RsTextView);
        onlyOneLine = array.getBoolean(R.styleable.RsTextView_onlyOneLine, false);
        autoAdjust = array.getBoolean(R.styleable.RsTextView_autoAdjust, false);
        array.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor()); //这里可以设置自己的画笔颜色
        // Copying the drawable state lets the paint pick up state-dependent colors, as TextView
        // does before drawing.
        paint.drawableState = getDrawableState();

        CharSequence text = getText();
        // Styled text such as a SpannableString is not a String, so it keeps its spans by falling
        // back to the default rendering.
        if (!(text instanceof String)) {
            super.onDraw(canvas);
            return;
        }
        String textStr = (String) text;

        Layout layout = getLayout();

        // 遍历每一行进行处理
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            int baseline = layout.getLineBaseline(i);
            // Layout baselines are measured from the top of the layout, so the top padding moves
            // them into view coordinates.
            baseline += getPaddingTop();
            // 如果是单行文本，两端对齐
            if (onlyOneLine && layout.getLineCount() == 1) {
                String lineText1 = textStr.substring(lineStart, lineEnd);
                float desiredWidth1 = StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, paint);
                drawJustifiedLine(canvas, lineText1, baseline, desiredWidth1, paint);
            } else {
                // 如果是多行文本
                // 如果是最后一行 则直接绘制到文本末尾
                if (i == layout.getLineCount() - 1) {
                    // The last line runs from its start to the end of the text.
                    String lineText2 = textStr.substring(lineStart);
                    canvas.drawText(lineText2, getPaddingStart(), baseline, paint);
                } else {
                    String lineText3 = textStr.substring(lineStart, lineEnd);
                    float desiredWidth3 = StaticLayout.getDesiredWidth(textStr, lineStart, lineEnd, paint);
                    drawJustifiedLine(canvas, lineText3, baseline, desiredWidth3, paint);
                }
            }
        }
    }


    /**
     * 绘制两端对齐的一行文字
     */
    public final void drawJustifiedLine(Canvas canvas, String line, int baseline, float desiredWidth, TextPaint paint) {
        if (line.length() < 1) {
            return;
        }
        float xPosition = getPaddingStart();
        char lastChar = line.charAt(line.length() - 1);
        // A line ending in a newline ends a paragraph and is drawn at natural width rather than
        // stretched.
        boolean isLastLine = lastChar == '\n';

        // Holds the number of gaps between characters, one less than the length; a one-character
        // line has no gap and is drawn directly.
        int widthPerChar = line.length() - 1;
        if (isLastLine || widthPerChar == 0) {
            canvas.drawText(line, xPosition, baseline, paint);
            return;
        }
        float extraWidth = getMeasuredWidth() - desiredWidth - getPaddingStart() - getPaddingEnd();
        // Example: measured width 300, padding 10 on each side and natural width 200 leave 80 px;
        // a 6-character line has 5 gaps, so each gap widens by 16 px.
        extraWidth = extraWidth / widthPerChar;
        for (int i = 0; i < line.length(); i++) {
            String textChar = String.valueOf(line.charAt(i));
            // Each character is measured alone so the next one starts after this character's own
            // width plus the shared extra gap.
            float charWidth = StaticLayout.getDesiredWidth(textChar, paint);
            canvas.drawText(textChar, xPosition, baseline, paint);
            xPosition += charWidth + extraWidth;
        }
    }
}
