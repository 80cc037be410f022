/*
 * Holds the geometry and the angle-mapping polynomial for one fisheye lens, as the shared base of
 * the concrete lens types. Subclasses pass fixed constants to the constructor and fill mapParams.
 * FishEyeModeFactory builds them, and parseOffset then writes the radius, centre, yaw, pitch, roll
 * and source image size through the setters. map uses mapParams alone and ignores the geometry
 * fields.
 */
package com.melsatra.sdk.api.temp;

/**
 * 保存一枚鱼眼镜头的信息
 */
public abstract class FishEyeLens implements IFishEyeLens {
    /**
     * These defaults stay in effect until a caller such as FishEyeMode.parseOffset overwrites them
     * through the setters.
     */
    private float centerX = 575;
    private float centerY = 575;
    private float centerR = 575;
    private float yawAngle = 0;
    private float pitchAngle = 0;
    private float rollAngle = 0;
    private int originWidth = 1440;
    private int originHeight = 2880;
    /**
     * Each subclass constructor fills this after super returns. map reads indices 0 to 4 as the
     * coefficients of powers 4 down to 0, so it needs five values before map is called.
     */
    protected double[] mapParams;
    private int horizontalAngleUsed;
    private int lenVersion = LENSTYPE.B_HUAKE.getType();
    private int offsetVersion = 1;
    private int fieldOfView;
    private float blendWidth;

    /**
     * These four values are fixed here; unlike the geometry fields, they have no setters.
     */
    public FishEyeLens(int lenVersion, int offsetVersion,
                       int fieldOfView, float blendWidth) {
        this.lenVersion = lenVersion;
        this.offsetVersion = offsetVersion;
        this.fieldOfView = fieldOfView;
        this.blendWidth = blendWidth;
    }

    @Override
    public double map(double incident) {
        // Example with the Nano S coefficients and incident 10: 0.18393 - 0.0021462 + 0.00040165 -
        // 0.0000376 ≈ 0.18215.
        return mapParams[0] * Math.pow(incident, 4) + mapParams[1] * Math.pow(incident, 3) + mapParams[2] * Math.pow(incident, 2) + mapParams[3] * incident + mapParams[4];
    }

    @Override
    public float getCenterX() {
        return centerX;
    }

    @Override
    public float getCenterY() {
        return centerY;
    }

    @Override
    public float getCenterR() {
        return centerR;
    }

    @Override
    public float getYawAngle() {
        return yawAngle;
    }

    @Override
    public float getPitchAngle() {
        return pitchAngle;
    }

    @Override
    public float getRollAngle() {
        return rollAngle;
    }

    @Override
    public int getOriginWidth() {
        return originWidth;
    }

    @Override
    public int getOriginHeight() {
        return originHeight;
    }

    @Override
    public int getLenVersion() {
        return lenVersion;
    }

    @Override
    public int getOffsetVersion() {
        return offsetVersion;
    }

    @Override
    public int getFieldOfView() {
        return fieldOfView;
    }

    @Override
    public float getBlendWidth() {
        return blendWidth;
    }

    @Override
    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    @Override
    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    @Override
    public void setCenterR(float centerR) {
        this.centerR = centerR;
    }

    @Override
    public void setYawAngle(float yawAngle) {
        this.yawAngle = yawAngle;
    }

    @Override
    public void setPitchAngle(float pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    @Override
    public void setRollAngle(float rollAngle) {
        this.rollAngle = rollAngle;
    }

    @Override
    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    @Override
    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    @Override
    public double[] getMapParams() {
        // Returns the array itself, so a caller that writes into it changes what map computes for
        // this lens.
        return mapParams;
    }

    @Override
    public String toString() {
        // mapParams is left out; FishEyeMode.toString embeds this text for each lens.
        return "FishEyeLens{" +
                "centerX=" + centerX +
                ", centerY=" + centerY +
                ", centerR=" + centerR +
                ", yawAngle=" + yawAngle +
                ", pitchAngle=" + pitchAngle +
                ", rollAngle=" + rollAngle +
                ", originWidth=" + originWidth +
                ", originHeight=" + originHeight +
                ", fieldOfView=" + fieldOfView +
                ", horizontalAngleUsed=" + horizontalAngleUsed +
                ", blendWidth=" + blendWidth +
                ", lenVersion=" + lenVersion +
                ", offsetVersion=" + offsetVersion +
                '}';
    }
}
