/*
 * Chooses base URLs and login page URLs from public static fields, which setters or direct writes
 * can change for every later call. getBaseUrl checks the region code first, then the isInner flag.
 * getIntranetDomain reads a domain from SPUtils under a key built from a fixed prefix and
 * getBuildSuffix.
 */
package com.calroto.android.sdk.net;

import com.lansaren.android.utils.SPUtils;

public class LoginUri {

    public static String intranetHost = "http://intranet-client.example";
    public static String japanClientHost= "https://client-jp.example";

    public static String autoenvGatewayHost = "http://gateway-test.example";
    public static String gatewayHost = "https://gateway.example";

    public static String testLoginPageUrl = "http://test-login.example/third_login_page";
    public static String loginPageUrl = "https://login.example/third_login_page";

    /**
     * Example: region 1 with isInner true gives intranetHost plus "/". Region 0 with isInner false
     * falls through to gatewayHost plus "/".
     */
    public static String getBaseUrl(boolean isInner, int region) {
        String suffix = "/";
        if (region == 1) {
            if (isInner) {
                return intranetHost + suffix;
            } else {
                return japanClientHost + suffix;
            }
        }

        if (region == 2) {
            // Region 2 ignores isInner and uses the stored domain, adding a slash only if one is
            // missing.
            return withTrailingSlash(getIntranetDomain());
        }

        if (isInner) {
            return autoenvGatewayHost + suffix;
        } else {
            return gatewayHost + suffix;
        }
    }

    public static void setLoginPageUrl(String url) {
        loginPageUrl = url;
    }

    public static void setTestLoginPageUrl(String url) {
        testLoginPageUrl = url;
    }

    public static String getIntranetDomain() {
        String intranet_domain_key = "intranet_domain";

        // The lookup key is the literal prefix joined to the suffix, giving
        // intranet_domain_key_release. The local variable's text goes in as the third argument and
        // is not part of the key.
        return (String) SPUtils.get("intranet_domain_key" + getBuildSuffix(), "", intranet_domain_key);
    }

    public static String withTrailingSlash(String domain) {
        return domain.endsWith("/") ? domain : (domain + "/");
    }

    public static String getBuildSuffix() {
        return "_release";
    }

    /**
     * isInner picks the test page. Either result reflects any earlier call to the matching setter.
     */
    public static String getThirdLoginPage(boolean isInner) {
        if (isInner) {
            return testLoginPageUrl;
        } else {
            return loginPageUrl;
        }
    }
}
