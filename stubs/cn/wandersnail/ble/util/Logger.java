/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.util.Logger), which no registry serves.
 */
package cn.wandersnail.ble.util;

public interface Logger {
    void log(int priority, String msg);

    void setEnabled(boolean enabled);

    boolean isEnabled();
}
