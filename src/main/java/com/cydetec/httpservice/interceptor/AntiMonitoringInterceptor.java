/*
 * Watches completed HTTP responses and, at most once per process, reports the current system proxy
 * along with the server's leaf certificate details to the anti-monitoring config. intercept
 * forwards the request first and then reads the TLS handshake. It reports only when a proxy is
 * set, and a static flag shared by every instance stops further inspection after the first report.
 */
package com.cydetec.httpservice.interceptor;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.httpservice.config.preferenceconfig.AbAntiMonitoringPreferenceConfig;
import com.cydetec.common.utils.base.HashUtil;
import com.cydetec.httpservice.utils.Util;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AntiMonitoringInterceptor implements Interceptor {
    /**
     * Static, so one report by any instance stops inspection in all of them; it is set only after
     * a report is made.
     */
    private static volatile boolean alreadyUpload;
    private AbAntiMonitoringPreferenceConfig config;

    public AntiMonitoringInterceptor(AbAntiMonitoringPreferenceConfig config){
        this.config = config;
    }



    /**
     * Packs the four values into JSON under the keys proxyInfo, publicKeyMD5, subject and issuer,
     * and does nothing when config is null.
     */
    private void proxyInfo(String proxyInfo, String pubicKeyMD5, String subject, String issuer) {
        if (config != null) {
            JsonObject extra = new JsonObject();
            extra.addProperty("proxyInfo", proxyInfo);
            extra.addProperty("publicKeyMD5", pubicKeyMD5);
            extra.addProperty("subject", subject);
            extra.addProperty("issuer", issuer);
            config.proxyInfo(extra);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The request is forwarded first, and this same response is returned on every path.
        Response response = chain.proceed(chain.request());
        if (alreadyUpload) {
            return response;
        }

        try {
            // handshake() is null for plain HTTP, so only TLS responses are inspected; index 0 is
            // the peer's own certificate.
            if (response.handshake() != null && response.handshake().peerCertificates().size() > 0) {
                Certificate certificate0 = response.handshake().peerCertificates().get(0);
                if (certificate0 instanceof X509Certificate) {
                    X509Certificate x509Certificate = (X509Certificate) certificate0;
                    PublicKey publicKey = x509Certificate.getPublicKey();
                    // Hashes the key's toString() text, not its encoded bytes; a null key gives an
                    // empty string.
                    String publicKeyMD5 = publicKey != null ? HashUtil.md5(publicKey.toString()) : "";
                    String subject = x509Certificate.getSubjectDN().getName();
                    String issuer = x509Certificate.getIssuerDN().getName();
                    String proxyInfo = Util.getWifiProxyInfo();//当前网络代理信息
                    // With no proxy configured, nothing is sent and the flag stays false, so later
                    // responses are checked again.
                    if (!TextUtils.isEmpty(proxyInfo)) {
                        proxyInfo(proxyInfo, publicKeyMD5, subject, issuer);
                        alreadyUpload = true;
                    }
                }
            }
        } catch (Exception e) {
            //do nothing
        }

        return response;
    }

}
