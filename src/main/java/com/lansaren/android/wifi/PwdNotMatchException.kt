/*
 * Fixed-code RsException that RsWifiManager.connect passes back whenever connecting fails.
 */
package com.lansaren.android.wifi

import com.lansaren.android.model.RsException

class PwdNotMatchException : RsException(30006, "密码不正确")
