/*
 * Groups the five parts of one device info record. Each part is a separate bean held by reference
 * and is null until set.
 */
package com.ke.crashly.globalinfo.bean;

/**
 * One device info record: app, device, system, user and ids.
 */
public class Infos {

    private App app;
    private Device device;
    /**
     * The system part is a SystemInfo object, with its release and ROM versions.
     */
    private SystemInfo system;
    private User user;
    private FriendShip friendship;

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public SystemInfo getSystem() {
        return system;
    }

    public void setSystem(SystemInfo system) {
        this.system = system;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public FriendShip getFriendship() {
        return friendship;
    }

    public void setFriendship(FriendShip friendship) {
        this.friendship = friendship;
    }

}
