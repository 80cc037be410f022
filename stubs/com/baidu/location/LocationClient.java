/* Stand-in for the Baidu location SDK's LocationClient (com.baidu.lbsyun:BaiduMapSDK_Location, not served): only the type the code names; no location service is here. */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    public LocationClient(Context context) {
    }
}
