/* Stand-in for the Baidu location SDK's BDLocation (not served): only the type the code names. */
package com.baidu.location;

public class BDLocation {
}
