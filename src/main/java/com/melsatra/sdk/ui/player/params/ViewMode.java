/*
 * Describes a camera view preset: a screen aspect ratio, fov and distance ranges with their
 * defaults, a default pitch, a name and a version. The main constructor brings its input to one
 * form. BMG values are stored unchanged, while any other type is read as an X-axis fov in degrees
 * and a Rajawali distance, and converted through FovDistanceUtils to a Y-axis fov in radians and a
 * BMG distance. The other value constructors delegate to it and fill in a blank name, pitch 0 or
 * version -1. The Constraint constructor copies stored values without conversion, and
 * getConstraint rebuilds a Constraint from the fields.
 */
package com.melsatra.sdk.ui.player.params;

import com.melsatra.sdk.model.viewconstraint.Constraint;
import com.melsatra.sdk.util.FovDistanceUtils;

@Deprecated
public class ViewMode {

    /**
     * Pitch limits of ±89 degrees, in radians, are shared by all modes rather than stored per
     * instance.
     */
    private static final float MAX_PITCH = (float) Math.toRadians(89);
    private static final float MIN_PITCH = (float) Math.toRadians(-89);
    // 视图名称
    private String mViewModeName;
    // 宽的比值
    private int mWidthRatio;
    // 高的比值
    private int mHeightRatio;
    // 最小的fov度数(弧度)
    private float mMinFov;
    // 最大的fov度数(弧度)
    private float mMaxFov;
    // 默认fov度数(弧度)
    private float mDefaultFov;
    // 最小放大距离
    private float mMinDistance;
    // 最大缩小距离
    private float mMaxDistance;
    // 默认距离
    private float mDefaultDistance;
    // 默认pitch(弧度)
    private float mDefaultPitch;
    /**
     * Set to -1 by the constructors that take no version argument, and left at 0 when built from a
     * Constraint.
     */
    private int mVersion;

    public ViewMode(Type type, int widthRatio,
                    int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance) {
        // The int -1 matches the overload with an int version parameter, not the one with a float
        // pitch, so this gives pitch 0 and version -1.
        this(type, "", widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, -1);
    }

    public ViewMode(Type type, int widthRatio,
                    int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, float defaultPitch) {
        this(type, "", widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, defaultPitch, -1);
    }

    public ViewMode(Type type, String viewModeName, int widthRatio,
                    int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, float defaultPitch) {
        this(type, viewModeName, widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, defaultPitch, -1);
    }

    public ViewMode(Type type, String viewModeName, int widthRatio,
                    int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, int version) {
        this(type, viewModeName, widthRatio, heightRatio, minFov, maxFov, defaultFov, minDistance, maxDistance, defaultDistance, 0, version);
    }

    /**
     * @param type {@link Type#RAJAWALI} 表示传入的fov为X轴方向的度数, 距离为Rajawali下的距离
     *             {@link Type#BMG} 表示传入的fov为Y轴方向的弧度, 距离为BMG下的距离
     */
    public ViewMode(Type type, String viewModeName, int widthRatio,
                    int heightRatio,
                    float minFov, float maxFov, float defaultFov,
                    float minDistance, float maxDistance, float defaultDistance, float defaultPitch, int version) {
        // Only BMG input is stored as given; any other type, null included, takes the conversion
        // branch.
        if (type == Type.BMG) {
            mMinFov = minFov;
            mMaxFov = maxFov;
            mDefaultFov = defaultFov;
            mMinDistance = minDistance;
            mMaxDistance = maxDistance;
            mDefaultDistance = defaultDistance;
            mDefaultPitch = defaultPitch;
        } else {
            // The X-to-Y conversion depends on the aspect ratio, so the widthRatio and heightRatio
            // passed in must match the fov; the helper's result is treated as degrees and turned
            // into radians.
            mMinFov = (float) Math.toRadians(FovDistanceUtils.convertXFovToYFov(minFov, widthRatio, heightRatio));
            mMaxFov = (float) Math.toRadians(FovDistanceUtils.convertXFovToYFov(maxFov, widthRatio, heightRatio));
            mDefaultFov = (float) Math.toRadians(FovDistanceUtils.convertXFovToYFov(defaultFov, widthRatio, heightRatio));
            mMinDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(minDistance);
            mMaxDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(maxDistance);
            mDefaultDistance = FovDistanceUtils.convertRajawaliDistanceToBmgDistance(defaultDistance);
            // The same number means different angles for each type: 30 becomes about 0.5236
            // radians here but stays 30 under BMG.
            mDefaultPitch = (float) Math.toRadians(defaultPitch);
        }
        mWidthRatio = widthRatio;
        mHeightRatio = heightRatio;
        mViewModeName = viewModeName;
        mVersion = version;
    }

    public ViewMode(int[] screenRatio, Constraint constraint) {
        // The array needs at least two entries, width at index 0 and height at index 1, or an
        // ArrayIndexOutOfBoundsException is thrown.
        mWidthRatio = screenRatio[0];
        mHeightRatio = screenRatio[1];
        // With a null constraint, the fov, distance and pitch fields stay 0, the name stays null
        // and the version stays 0.
        if (constraint != null) {
            mMinFov = constraint.getMinFov();
            mMaxFov = constraint.getMaxFov();
            mDefaultFov = constraint.getDefaultFov();
            mMinDistance = constraint.getMinDistance();
            mMaxDistance = constraint.getMaxDistance();
            mDefaultDistance = constraint.getDefaultDistance();
            mDefaultPitch = constraint.getDefaultPitch();
            mViewModeName = constraint.getName();
        }
    }

    public String getViewModeName() {
        return mViewModeName;
    }

    public void setViewModeName(String viewModeName) {
        mViewModeName = viewModeName;
    }

    public int getWidthRatio() {
        return mWidthRatio;
    }

    public int getHeightRatio() {
        return mHeightRatio;
    }

    public int[] getScreenRatio() {
        // A new array is built on each call, so callers can change it without affecting this mode.
        return new int[]{mWidthRatio, mHeightRatio};
    }

    public float getMinFov() {
        return mMinFov;
    }

    public float getMaxFov() {
        return mMaxFov;
    }

    public float getDefaultFov() {
        return mDefaultFov;
    }

    public float getMinDistance() {
        return mMinDistance;
    }

    public float getMaxDistance() {
        return mMaxDistance;
    }

    public float getDefaultDistance() {
        return mDefaultDistance;
    }

    public float getMinPitch() {
        return MIN_PITCH;
    }

    public float getMaxPitch() {
        return MAX_PITCH;
    }

    public float getDefaultPitch() {
        return mDefaultPitch;
    }

    public void setDefaultPitch(float defaultPitch) {
        mDefaultPitch = defaultPitch;
    }

    public Constraint getConstraint() {
        // Only the name, the fov and distance ranges and the default pitch are passed, so the
        // aspect ratio and version do not carry over.
        return new Constraint(mViewModeName, mMinFov, mMaxFov, mDefaultFov, mMinDistance, mMaxDistance, mDefaultDistance, mDefaultPitch);
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof ViewMode) {
            ViewMode otherViewMode = (ViewMode) obj;
            // Names are compared null-safely and floats with ==, so a NaN field never matches;
            // default pitch is not compared, so modes that differ only in pitch are equal.
            if ((mViewModeName == null ? otherViewMode.mViewModeName == null : mViewModeName.equals(otherViewMode.mViewModeName)) &&
                    mWidthRatio == otherViewMode.mWidthRatio && mHeightRatio == otherViewMode.mHeightRatio &&
                    mMinFov == otherViewMode.mMinFov && mMaxFov == otherViewMode.mMaxFov && mDefaultFov == otherViewMode.mDefaultFov &&
                    mMinDistance == otherViewMode.mMinDistance && mMaxDistance == otherViewMode.mMaxDistance && mDefaultDistance == otherViewMode.mDefaultDistance &&
                    mVersion == otherViewMode.mVersion) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // Pitch and version are left out of the text.
        return "viewModeName: " + mViewModeName +
                ", widthRatio: " + mWidthRatio + ", heightRatio: " + mHeightRatio +
                ", defaultFov: " + mDefaultFov + ", minFov: " + mMinFov + ", maxFov: " + mMaxFov +
                ", defaultDistance: " + mDefaultDistance + ", minDistance: " + mMinDistance + ", maxDistance: " + mMaxDistance;
    }

    /**
     * Tells the main constructor which units and axis its fov and distance arguments use.
     */
    public enum Type {
        /** Rajawali */
        RAJAWALI,
        /** BMG */
        BMG,
    }
}
