/* Stand-in for the Geetest OneLogin SDK (com.geetest.android:onelogin, not served by any registry): only the members the app calls. No carrier is reachable here, so the SDK never inits and one-tap login is never available. */
package com.geetest.onelogin.config;

public enum UserInterfaceStyle {
    UNSPECIFIED, LIGHT, DARK
}
