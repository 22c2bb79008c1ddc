/*
 * Builds an SSLSocketFactory from a TLS context whose only trust manager is the anonymous
 * X509TrustManager below, for HTTPS clients. Any exception while building the context is logged
 * and null is returned, so callers have to handle null.
 */
package com.zennovel.funearn.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * https证书:接受服务器的证书链(自签名证书)
 */
public class HttpCertificateUtil {

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the platform use its default source.
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Returns an empty array rather than null, so no certificate authorities are
                    // named to the peer.
                    return new X509Certificate[0];
                }
            }}, null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            LogUtil.e("HttpCertificateUtil", "getSSLSocketFactory:" + e);
            return null;
        }
    }
}
