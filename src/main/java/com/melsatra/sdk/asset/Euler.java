/*
 * Holds pitch, yaw and roll as doubles and packs them into 24 bytes: pitch at offset 0, yaw at 8
 * and roll at 16, each in the little-endian layout of ByteConvertUtils. The byte constructor reads
 * the same layout back.
 */
package com.melsatra.sdk.asset;

/**
 * 欧拉角对象
 */
public class Euler {

    private double pitch;
    private double yaw;
    private double roll;

    public Euler() {
    }

    /**
     * An array shorter than 24 bytes leaves the trailing angles at 0.0; with 16 bytes, pitch and
     * yaw are decoded and roll stays 0.0.
     */
    public Euler(byte[] bytes) {
        this.pitch = ByteConvertUtils.bytes2Double(bytes);
        this.yaw = ByteConvertUtils.bytes2Double(bytes, 8);
        this.roll = ByteConvertUtils.bytes2Double(bytes, 16);
    }

    public byte[] toBytes() {
        byte[] bytes = new byte[24];
        System.arraycopy(ByteConvertUtils.double2Bytes(this.pitch), 0, bytes, 0, 8);
        System.arraycopy(ByteConvertUtils.double2Bytes(this.yaw), 0, bytes, 8, 8);
        System.arraycopy(ByteConvertUtils.double2Bytes(this.roll), 0, bytes, 16, 8);
        return bytes;
    }

    /**
     * 获取pitch角度
     */
    public double getPitch() {
        return this.pitch;
    }

    /**
     * 设置pitch角度
     */
    public void setPitch(double pitch) {
        this.pitch = pitch;
    }

    /**
     * 获取yaw角度
     */
    public double getYaw() {
        return this.yaw;
    }

    /**
     * 设置yaw角度
     */
    public void setYaw(double yaw) {
        this.yaw = yaw;
    }

    /**
     * 获取roll角度
     */
    public double getRoll() {
        return this.roll;
    }

    /**
     * 设置roll角度
     */
    public void setRoll(double roll) {
        this.roll = roll;
    }
}
