/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.ConnectionConfiguration), which no registry serves.
 */
package cn.wandersnail.ble;

public class ConnectionConfiguration {
    boolean autoReconnect = true;
    /**
     * Never read in this stub, which retries every 2000 ms without a cap; in the library it caps
     * direct reconnect attempts before reconnecting by scan.
     */
    int reconnectImmediatelyMaxTimes = 3;

    public ConnectionConfiguration setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        return this;
    }

    public ConnectionConfiguration setReconnectImmediatelyMaxTimes(int times) {
        this.reconnectImmediatelyMaxTimes = times;
        return this;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }
}
