/*
 * Holds one timed text overlay: its text, color, pixel size, font choice, gravity and margins,
 * plus the start and end times between which FloatTextView shows it. FloatTextView keys a HashMap
 * by these objects, and this class does not override equals or hashCode, so identity alone decides
 * whether two instances are the same overlay across updates.
 */
package com.melsatra.sdk.ui.player.widget.text;

import android.graphics.Rect;

import com.melsatra.sdk.ui.player.widget.text.font.TextFont;
import com.melsatra.sdk.ui.player.widget.text.font.TextFontCreator;
import com.melsatra.sdk.ui.player.widget.text.font.TextFontEnum;

public class FloatTextData {

    private long mStartTime;
    private long mEndTime;
    private String mText;
    private int mTextSize;
    private int mTextColor;
    /**
     * Defaults to League Gothic, so getFont yields a typeface even when no font was set; a null
     * here makes getFont throw from the switch in TextFontCreator.
     */
    private TextFontEnum mTextFontEnum = TextFontEnum.FONT_LEAGUE_GOTHIC_REGULAR;
    private int mGravity;
    /**
     * When null, FloatTextView leaves the view's current margins unchanged.
     */
    private Rect mMargin;

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int textSize) {
        mTextSize = textSize;
    }

    /**
     * Resolved on each call through TextFontCreator, which hands back one shared instance per
     * font.
     */
    public TextFont getFont() {
        return TextFontCreator.getTextFont(mTextFontEnum);
    }

    public TextFontEnum getTextFontEnum() {
        return mTextFontEnum;
    }

    public void setTextFontEnum(TextFontEnum textFontEnum) {
        mTextFontEnum = textFontEnum;
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    public Rect getMargin() {
        return mMargin;
    }

    public void setMargin(Rect margin) {
        mMargin = margin;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    /**
     * Copies every field into a new object, but the margin Rect is the same instance, so mutating
     * it affects both. Being a new identity, the copy counts as a separate overlay in
     * FloatTextView.
     */
    public FloatTextData copy() {
        FloatTextData floatTextData = new FloatTextData();

        floatTextData.mTextFontEnum = this.mTextFontEnum;
        floatTextData.mTextSize = this.mTextSize;
        floatTextData.mText = this.mText;
        floatTextData.mTextColor = this.mTextColor;
        floatTextData.mEndTime = this.mEndTime;
        floatTextData.mGravity = this.mGravity;
        floatTextData.mStartTime = this.mStartTime;
        floatTextData.mMargin = this.mMargin;

        return floatTextData;
    }

}
