/* Stand-in for the Baidu location SDK's BDAbstractLocationListener (not served). No location service is here, so onReceiveLocation is never called. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public void onReceiveLocation(BDLocation location) {
    }
}
