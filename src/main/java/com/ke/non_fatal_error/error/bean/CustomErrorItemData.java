/*
 * Groups the eight sections of one error record, each a separate bean with a plain getter and
 * setter; any section left unset stays null. Records are collected in the data list of
 * CustomDataWrapper, which adds the fields shared by the whole upload.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * One non-fatal error record with its app, device, user and runtime context.
 */
public class CustomErrorItemData {

    /**
     * Setters store the reference they are given, so a caller still holding a section can change
     * it after passing it in.
     */
    private AppInfo app;
    private DeviceInfo device;
    private ErrorInfo error;
    private FriendshipInfo friendship;
    /**
     * The field is named poseidon while its type is PoseidoniInfo; the getter and setter follow
     * the field's name.
     */
    private PoseidoniInfo poseidon;
    private RuntimeInfo runtime;
    private SystemInfo system;
    private UserInfo user;

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    public ErrorInfo getError() {
        return error;
    }

    public void setError(ErrorInfo error) {
        this.error = error;
    }

    public FriendshipInfo getFriendship() {
        return friendship;
    }

    public void setFriendship(FriendshipInfo friendship) {
        this.friendship = friendship;
    }

    public PoseidoniInfo getPoseidon() {
        return poseidon;
    }

    public void setPoseidon(PoseidoniInfo poseidon) {
        this.poseidon = poseidon;
    }

    public RuntimeInfo getRuntime() {
        return runtime;
    }

    public void setRuntime(RuntimeInfo runtime) {
        this.runtime = runtime;
    }

    public SystemInfo getSystem() {
        return system;
    }

    public void setSystem(SystemInfo system) {
        this.system = system;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

}
