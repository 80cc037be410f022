package com.renrevio.walletsdk.collectforlog;

import java.io.Serializable;

/**
 * Collected device/user info kept by CollectInfoManager (stored as JSON).
 */
public class CollectRequestBean implements Serializable {
}
