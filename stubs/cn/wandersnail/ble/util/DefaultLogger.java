/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.util.DefaultLogger), which no registry serves:
 * logs to android.util.Log under a tag while enabled.
 */
package cn.wandersnail.ble.util;

import android.util.Log;

public class DefaultLogger implements Logger {
    private final String tag;
    private boolean enabled;

    public DefaultLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(int priority, String msg) {
        if (enabled) {
            Log.println(priority, tag, msg);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }
}
