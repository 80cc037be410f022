/*
 * Empty marker interface with no methods; WebSocketManager implements it.
 */
package com.calroto.android.wsupload.keep;

public interface KeepAliveConnection {
}
