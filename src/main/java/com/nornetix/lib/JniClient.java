/*
 * Loads the NorneTix native library once, when the class is first initialized.
 */
package com.nornetix.lib;

public class JniClient {
    static {
        System.loadLibrary("NorneTix");
    }
}
