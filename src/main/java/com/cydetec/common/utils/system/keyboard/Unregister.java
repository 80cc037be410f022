package com.cydetec.common.utils.system.keyboard;

/**
 * Removes a keyboard visibility listener that was registered on an activity.
 */
public interface Unregister {
    void unregister();
}
