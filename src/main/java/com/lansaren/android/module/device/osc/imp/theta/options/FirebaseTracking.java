/*
 * Declares an empty class with no fields or methods.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

public class FirebaseTracking {
}
