/*
 * Reads the SIM's IMSI, the operator code and the operator name through TelephonyManager, and
 * keeps each in a static field for reuse. Each value is looked up only while its field is empty
 * and the context is non-null. Each lookup needs the READ_PHONE_STATE permission. When the
 * permission is missing, the service is absent or a call fails, the method returns the current
 * field value, which starts as an empty string. Because an empty result is not treated as cached,
 * later calls try again. getOperatorCode may call getIMSI as its last fallback, which also fills
 * the IMSI cache.
 */
package com.cydetec.common.utils.system;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ke.common.mobiledataprivacycompliance.MobileDataPrivacyComplianceHook;
import com.cydetec.common.utils.base.StringUtil;

public class TelephonyUtil {
    /**
     * An empty value means the IMSI has not been read yet. TextUtils.isEmpty also treats null as
     * empty, so a null result from the hook leads to another read on the next call.
     */
    private static String sIMSI = "";

    private static String sOperatorCode = "";

    private static String sOperatorName = "";

    /**
     * 获取SIM卡IMSI码
     * <p>这个可以区分出“电信”、“移动”、“联通”卡，也可能是EDGE、GPRS等其他卡<p/>
     *
     * @param context 上下文
     * @return imsi
     */
    public static String getIMSI(Context context) {
        if (TextUtils.isEmpty(sIMSI) && context != null) {
            try {
                if (SysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            // The read goes through the privacy-compliance hook rather than
                            // TelephonyManager directly. A SecurityException here leaves the
                            // cached value unchanged.
                            sIMSI = MobileDataPrivacyComplianceHook.getSubscriberId(telephonyManager);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sIMSI;
    }


    /**
     * 获得SIM卡中的运营商代码
     *
     * @param context 上下文
     * @return 卡运营商代码
     */
    public static String getOperatorCode(Context context) {
        if (TextUtils.isEmpty(sOperatorCode) && context != null) {
            try {
                String operatorCode = "";
                if (SysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            // CDMA手机不读取getNetworkOperator
                            if (TelephonyManager.PHONE_TYPE_CDMA != telephonyManager.getPhoneType()) {
                                operatorCode = telephonyManager.getNetworkOperator();
                            }

                            if (StringUtil.isBlanks(operatorCode)) {
                                // The SIM operator is the second source, used when the network
                                // operator is blank or was skipped.
                                operatorCode = MobileDataPrivacyComplianceHook.getSimOperator(telephonyManager);
                            }

                            if (StringUtil.isBlanks(operatorCode)) {
                                String imsi = getIMSI(context);
                                if (!StringUtil.isBlanks(imsi)) {
                                    // operatorCode由两部分组成：Mobile Country Code (MCC) + MobileNetwork Code (MNC), MCC为3位数字，MNC为2位数字
                                    try {
                                        // The first five characters of the IMSI are used as the
                                        // operator code, for example "123456789012345" becomes
                                        // "12345". An IMSI shorter than five characters throws
                                        // here; the exception is caught and the operator code
                                        // stays blank.
                                        operatorCode = imsi.substring(0, 5);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The value is stored even when every source was blank. If it is
                            // empty, the next call repeats the whole lookup.
                            sOperatorCode = operatorCode;
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sOperatorCode;
    }

    /**
     * 获得SIM卡中的运营商名称
     *
     * @param context 上下文
     * @return 卡运营商名称
     */
    public static String getOperatorName(Context context) {
        if (TextUtils.isEmpty(sOperatorName) && context != null) {
            try {
                String operatorName = "";
                if (SysUtil.checkPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(
                        Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            // CDMA手机不读取getNetworkOperatorName
                            if (TelephonyManager.PHONE_TYPE_CDMA != telephonyManager.getPhoneType()) {
                                // As with the operator code, CDMA phones skip the network value
                                // and use the SIM operator name.
                                operatorName = telephonyManager.getNetworkOperatorName();
                            }

                            if (StringUtil.isBlanks(operatorName)) {
                                operatorName = telephonyManager.getSimOperatorName();
                            }

                            // An empty name is stored as well, so later calls run the lookup
                            // again.
                            sOperatorName = operatorName;
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sOperatorName;
    }
}
