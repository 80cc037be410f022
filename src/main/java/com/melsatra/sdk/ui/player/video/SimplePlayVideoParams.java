/*
 * Holds the options for playing one video as plain mutable fields behind the IPlayVideoParams
 * getters and setters. Each setter stores its argument as given, with no range checks, and each
 * getter returns that stored value, so a caller always reads back what it last set. Until a setter
 * runs, the field initializers below supply the defaults. No member reads another, so calls may
 * come in any order and repeated calls simply overwrite.
 */
package com.melsatra.sdk.ui.player.video;

import android.graphics.Color;

import com.melsatra.graphicpath.render.engine.Transform;

public class SimplePlayVideoParams implements IPlayVideoParams {

    /**
     * Starts at 0 and is replaced by whatever long is passed, negative values included, since the
     * setter does not check the range.
     */
    private long mRestorePlayPosition = 0;
    /**
     * Null until a Transform is set, so a caller of the getter must handle null; the setter keeps
     * the reference itself, not a copy, so later changes to that object show through the getter.
     */
    private Transform mRestoreCameraTransform = null;
    /**
     * Starts at -1, which cannot be a valid Android resource ID, so it stays distinct from any
     * real image until the setter replaces it.
     */
    private int mLoadingImageResId = -1;
    /**
     * "#00000000" is in the #AARRGGBB form with alpha 00, so the default background is fully
     * transparent; Color.parseColor turns it into the packed int that the getter returns.
     */
    private int mLoadingBackgroundColor = Color.parseColor("#00000000");

    /**
     * Default flags: auto-play, looping, dashboard, float text, grid mask on pause and all
     * gestures start on, while the rest start off.
     */
    private boolean mAutoPlayAfterPrepared = true;
    private boolean mIsLooping = true;
    /**
     * Defaults to 0 and accepts any int unchanged, since the setter does not validate it.
     */
    private int mRenderModelType = 0;
    /**
     * Defaults to 1.0f; the setter keeps any float, including negative values or NaN, without
     * clamping.
     */
    private float mMuteBgmWhenSpeedMoreThan = 1.0f;
    private boolean mWithSwitchingAnimation = false;
    private boolean mNeedLoadGpsInfo = false;
    private boolean mForceGridMaskDisplay = false;
    private boolean mDisplayGridMaskOnPause = true;
    private boolean mApplyDashboard = true;
    private boolean mApplyPivotPoint = false;
    private boolean mApplyGridMask = false;
    private boolean mApplyFloatText = true;
    private boolean mApplyWatermark = false;
    private boolean mApplyProxy = false;
    /**
     * The master gesture flag and the horizontal, vertical and zoom flags are stored
     * independently, so clearing this one leaves the other three as they were.
     */
    private boolean mIsGestureEnabled = true;
    private boolean mIsGestureHorizontalEnabled = true;
    private boolean mIsGestureVerticalEnabled = true;
    private boolean mIsGestureZoomEnabled = true;

    @Override
    public long getRestorePlayPosition() {
        return mRestorePlayPosition;
    }

    @Override
    public void setRestorePlayPosition(long timestamp) {
        mRestorePlayPosition = timestamp;
    }

    @Override
    public Transform getRestoreCameraTransform() {
        return mRestoreCameraTransform;
    }

    @Override
    public void setRestoreCameraTransform(Transform cameraTransform) {
        mRestoreCameraTransform = cameraTransform;
    }

    @Override
    public int getLoadingImageResId() {
        return mLoadingImageResId;
    }

    @Override
    public void setLoadingImageResId(int resId) {
        mLoadingImageResId = resId;
    }

    @Override
    public int getLoadingBackgroundColor() {
        return mLoadingBackgroundColor;
    }

    @Override
    public void setLoadingBackgroundColor(int color) {
        mLoadingBackgroundColor = color;
    }

    @Override
    public boolean isAutoPlayAfterPrepared() {
        return mAutoPlayAfterPrepared;
    }

    @Override
    public void setAutoPlayAfterPrepared(boolean autoPlay) {
        mAutoPlayAfterPrepared = autoPlay;
    }

    @Override
    public boolean isLooping() {
        return mIsLooping;
    }

    @Override
    public void setLooping(boolean looping) {
        mIsLooping = looping;
    }

    @Override
    public int getRenderModelType() {
        return mRenderModelType;
    }

    @Override
    public void setRenderModelType(int type) {
        mRenderModelType = type;
    }

    @Override
    public float getMuteBgmWhenSpeedMoreThan() {
        return mMuteBgmWhenSpeedMoreThan;
    }

    @Override
    public void setMuteBgmWhenSpeedMoreThan(float speed) {
        mMuteBgmWhenSpeedMoreThan = speed;
    }

    @Override
    public boolean isWithSwitchingAnimation() {
        return mWithSwitchingAnimation;
    }

    @Override
    public void setWithSwitchingAnimation(boolean with) {
        mWithSwitchingAnimation = with;
    }

    @Override
    public boolean isNeedLoadGpsInfo() {
        return mNeedLoadGpsInfo;
    }

    @Override
    public void setNeedLoadGpsInfo(boolean need) {
        mNeedLoadGpsInfo = need;
    }

    @Override
    public boolean isForceGridMaskDisplay() {
        return mForceGridMaskDisplay;
    }

    @Override
    public void setForceGridMaskDisplay(boolean force) {
        mForceGridMaskDisplay = force;
    }

    @Override
    public boolean isDisplayGridMaskOnPause() {
        return mDisplayGridMaskOnPause;
    }

    @Override
    public void setDisplayGridMaskOnPause(boolean display) {
        mDisplayGridMaskOnPause = display;
    }

    @Override
    public boolean isApplyDashboard() {
        return mApplyDashboard;
    }

    @Override
    public void setApplyDashboard(boolean apply) {
        this.mApplyDashboard = apply;
    }

    @Override
    public boolean isApplyPivotPoint() {
        return mApplyPivotPoint;
    }

    @Override
    public void setApplyPivotPoint(boolean apply) {
        this.mApplyPivotPoint = apply;
    }

    @Override
    public boolean isApplyGridMask() {
        return mApplyGridMask;
    }

    @Override
    public void setApplyGridMask(boolean apply) {
        mApplyGridMask = apply;
    }

    @Override
    public boolean isApplyFloatText() {
        return mApplyFloatText;
    }

    @Override
    public void setApplyFloatText(boolean apply) {
        mApplyFloatText = apply;
    }

    @Override
    public boolean isApplyWatermark() {
        return mApplyWatermark;
    }

    @Override
    public void setApplyWatermark(boolean apply) {
        this.mApplyWatermark = apply;
    }


    @Override
    public boolean isApplyProxy() {
        return mApplyProxy;
    }

    @Override
    public void setApplyProxy(boolean apply) {
        this.mApplyProxy = apply;
    }

    @Override
    public boolean isGestureEnabled() {
        return mIsGestureEnabled;
    }

    @Override
    public void setGestureEnabled(boolean isEnabled) {
        this.mIsGestureEnabled = isEnabled;
    }

    @Override
    public boolean isGestureHorizontalEnabled() {
        return mIsGestureHorizontalEnabled;
    }

    @Override
    public void setGestureHorizontalEnabled(boolean isEnabled) {
        this.mIsGestureHorizontalEnabled = isEnabled;
    }

    @Override
    public boolean isGestureVerticalEnabled() {
        return mIsGestureVerticalEnabled;
    }

    @Override
    public void setGestureVerticalEnabled(boolean isEnabled) {
        this.mIsGestureVerticalEnabled = isEnabled;
    }

    @Override
    public boolean isGestureZoomEnabled() {
        return mIsGestureZoomEnabled;
    }

    /**
     * Only the zoom flag changes here; the master gesture flag keeps its own value.
     */
    @Override
    public void setGestureZoomEnabled(boolean isEnabled) {
        this.mIsGestureZoomEnabled = isEnabled;
    }
}
