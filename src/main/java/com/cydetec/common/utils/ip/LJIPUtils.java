/*
 * Provides two static string helpers for networking code: finding the device's first non-loopback
 * IPv4 address across all interfaces, and stripping whitespace from a string. Failures while
 * enumerating interfaces are logged and yield null.
 */
package com.cydetec.common.utils.ip;

import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceHook;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class LJIPUtils {
    public static String getLocalIP() {
        AppMethodBeat.i(85608);
        try {
            // Interfaces and addresses are walked in the order the platform returns them, and the
            // first matching address ends both loops, so only one address is reported even when
            // several interfaces are active.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (intf != null) {
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr != null && enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (inetAddress != null && !inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                            String ret = MobileDataPrivacyComplianceHook.getHostAddress(inetAddress);
                            AppMethodBeat.o(85608);
                            return ret;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LJIPLog.w("getLocalIP exception:" + e.toString());
        }
        AppMethodBeat.o(85608);
        return null;
    }

    /**
     * 去空格回车tab
     */
    public static String replaceBlank(String str) {
        AppMethodBeat.i(85617);
        String dest = "";
        if (str != null) {
            // \s* already matches runs of spaces, tabs, CR, LF, form feeds and vertical tabs, so "
            // a\tb\r\n" becomes "ab"; a null input returns an empty string rather than null.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        AppMethodBeat.o(85617);
        return dest;
    }
}
