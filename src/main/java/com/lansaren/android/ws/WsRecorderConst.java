/*
 * Declares an empty class with no fields or methods.
 */
package com.lansaren.android.ws;

public class WsRecorderConst {
}
