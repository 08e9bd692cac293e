/*
 * Supplies one shared OkHttp client whose TLS trusts the platform's default certificates plus a
 * bundled set of PEM certificates. The bundled text is parsed into certificates and stored in an
 * in-memory key store under aliases "0", "1" and so on. It is then wrapped in
 * CompositeX509TrustManager to build the TLS context. The client is built on the first getClient
 * call and reused afterwards. A second helper builds a context that trusts only the given
 * certificates, and also uses them for key managers.
 */
package com.zallarix.pushservice.sdk.global;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import okio.Buffer;

public class ZallarixHttpClient {

	/**
	 * Stays null until the first getClient call completes. It is reused for every later request.
	 */
	private static OkHttpClient client;
	
	public static OkHttpClient getClient() {
	    if (client == null) {
	        OkHttpClient.Builder builder = new OkHttpClient.Builder();
	        // A parse or security failure here propagates out of getClient and leaves client null,
	        // so the next call tries again.
	        SSLContext sslContext = sslContextForSelfSignedCertCompat(trustedCertificatesInputStream());
	        try {
	            // If setting the socket factory throws, the error is printed and the client is
	            // built with the builder's default TLS settings.
	            builder.sslSocketFactory(sslContext.getSocketFactory());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Both timeouts are read from PushSettings once, when the client is built, and are in
	        // seconds. Later changes to them do not affect the cached client.
	        builder.connectTimeout(PushSettings.httpConnectionTimeout, TimeUnit.SECONDS);
	        builder.readTimeout(PushSettings.httpReadTimeout, TimeUnit.SECONDS);
	        client = builder.build();
        }
		return client;
	}
	
	/**
	 * Returns a stream of the bundled PEM certificates that the client trusts.
	 */
    private static InputStream trustedCertificatesInputStream() {
        // The stream is an in-memory okio Buffer, so it needs no closing against a file or socket.
        InputStream trustedCerts = new Buffer() //
                .writeUtf8("-----BEGIN CERTIFICATE-----\nMIIEpDCCA4ygAwIBAgIDBsKaMA0GCSqGSIb3DQEBCwUAMEcxCzAJBgNVBAYTAlVT\nMRYwFAYDVQQKEw1HZW9UcnVzdCBJbmMuMSAwHgYDVQQDExdSYXBpZFNTTCBTSEEy\nNTYgQ0EgLSBHMzAeFw0xNTA5MDcwMjIxMTBaFw0xODA4MjQxMzI0NDlaMIGPMRMw\nEQYDVQQLEwpHVDY1NzAwNzM0MTEwLwYDVQQLEyhTZWUgd3d3LnJhcGlkc3NsLmNv\nbS9yZXNvdXJjZXMvY3BzIChjKTE0MS8wLQYDVQQLEyZEb21haW4gQ29udHJvbCBW\nYWxpZGF0ZWQgLSBSYXBpZFNTTChSKTEUMBIGA1UEAwwLKi5kdW95aS5jb20wggEi\nMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDQC5XLysR+g1h0uEEs9hrhpE8r\nY49dNsLPwsi78Zd0uBpk4kn3kJXNpfK4Gtiv+GblrHTSnTmDsoNzdScbAU0YvHpz\n/lXhTh7Z/IBgAmOwRIAsaGhSj02S/oMrZf8nmEcFEcXDjTOapEdH5nMhjS78CL/M\nMDazZX/8MLIAjHCnpEr6O0zF4KBSNhQ52esJ7h7JJ2uD+df9aLu2TXmUdI/3ImM4\nDPkSZxohojg+qjD+tNegIpz8CzI3ZoE1nIyxCeKvHxpH1yoG74K06bak8IEgSsqD\nCASimM8XgswCuhXWGIYbg74BV/kfd1vyktBG4v/nPbtYD5VTsw8r9kqlkAeJAgMB\nAAGjggFOMIIBSjAfBgNVHSMEGDAWgBTDnPP800YINLvORn+gfFvz4gjLWTBXBggr\nBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9ndi5zeW1jZC5jb20wJgYI\nKwYBBQUHMAKGGmh0dHA6Ly9ndi5zeW1jYi5jb20vZ3YuY3J0MA4GA1UdDwEB/wQE\nAwIFoDAdBgNVHSUEFjAUBggrBgEFBQcDAQYIKwYBBQUHAwIwIQYDVR0RBBowGIIL\nKi5kdW95aS5jb22CCWR1b3lpLmNvbTArBgNVHR8EJDAiMCCgHqAchhpodHRwOi8v\nZ3Yuc3ltY2IuY29tL2d2LmNybDAMBgNVHRMBAf8EAjAAMEEGA1UdIAQ6MDgwNgYG\nZ4EMAQIBMCwwKgYIKwYBBQUHAgEWHmh0dHBzOi8vd3d3LnJhcGlkc3NsLmNvbS9s\nZWdhbDANBgkqhkiG9w0BAQsFAAOCAQEAj3yiZRKSbL2tZ4jVNb99kiK6SPzR9uI4\nBh0WVvLTOyaScQ2c6NMeS5twjIwuQF3mYwCtaQ+fewK9Zbn933gHJBHs8kin12qa\nv8Vsc2afxBkuKLtg8t+lDvgqmvX8lf5z+YXKKSRqpr53jnE5mO+yQO5ylx7Ipju0\niSkzpLTQjvIG4rrBd8RGufnWtSKyRVyal6JJAVCyXTK86Fy7xYGqOOwhnRFG7W7/\n+8poT+fXVnG3tCWa6rlPr3BgBaaoL9qAkwEtPS64N9b2H941+tjZGywWcAED3r7x\nG05E1UO54YSBzPGEoh65nq7izKr3umAC5QZ0jTh66X31mhFONVuUnw==\n-----END CERTIFICATE-----\n-----BEGIN CERTIFICATE-----\nMIIEJTCCAw2gAwIBAgIDAjp3MA0GCSqGSIb3DQEBCwUAMEIxCzAJBgNVBAYTAlVT\nMRYwFAYDVQQKEw1HZW9UcnVzdCBJbmMuMRswGQYDVQQDExJHZW9UcnVzdCBHbG9i\nYWwgQ0EwHhcNMTQwODI5MjEzOTMyWhcNMjIwNTIwMjEzOTMyWjBHMQswCQYDVQQG\nEwJVUzEWMBQGA1UEChMNR2VvVHJ1c3QgSW5jLjEgMB4GA1UEAxMXUmFwaWRTU0wg\nU0hBMjU2IENBIC0gRzMwggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCv\nVJvZWF0eLFbG1eh/9H0WA//Qi1rkjqfdVC7UBMBdmJyNkA+8EGVf2prWRHzAn7Xp\nSowLBkMEu/SW4ib2YQGRZjEiwzQ0Xz8/kS9EX9zHFLYDn4ZLDqP/oIACg8PTH2lS\n1p1kD8mD5xvEcKyU58Okaiy9uJ5p2L4KjxZjWmhxgHsw3hUEv8zTvz5IBVV6s9cQ\nDAP8m/0Ip4yM26eO8R5j3LMBL3+vV8M8SKeDaCGnL+enP/C1DPz1hNFTvA5yT2AM\nQriYrRmIV9cE7Ie/fodOoyH5U/02mEiN1vi7SPIpyGTRzFRIU4uvt2UevykzKdkp\nYEj4/5G8V1jlNS67abZZAgMBAAGjggEdMIIBGTAfBgNVHSMEGDAWgBTAephojYn7\nqwVkDBF9qn1luMrMTjAdBgNVHQ4EFgQUw5zz/NNGCDS7zkZ/oHxb8+IIy1kwEgYD\nVR0TAQH/BAgwBgEB/wIBADAOBgNVHQ8BAf8EBAMCAQYwNQYDVR0fBC4wLDAqoCig\nJoYkaHR0cDovL2cuc3ltY2IuY29tL2NybHMvZ3RnbG9iYWwuY3JsMC4GCCsGAQUF\nBwEBBCIwIDAeBggrBgEFBQcwAYYSaHR0cDovL2cuc3ltY2QuY29tMEwGA1UdIARF\nMEMwQQYKYIZIAYb4RQEHNjAzMDEGCCsGAQUFBwIBFiVodHRwOi8vd3d3Lmdlb3Ry\ndXN0LmNvbS9yZXNvdXJjZXMvY3BzMA0GCSqGSIb3DQEBCwUAA4IBAQCjWB7GQzKs\nrC+TeLfqrlRARy1+eI1Q9vhmrNZPc9ZE768LzFvB9E+aj0l+YK/CJ8cW8fuTgZCp\nfO9vfm5FlBaEvexJ8cQO9K8EWYOHDyw7l8NaEpt7BDV7o5UzCHuTcSJCs6nZb0+B\nkvwHtnm8hEqddwnxxYny8LScVKoSew26T++TGezvfU5ho452nFnPjJSxhJf3GrkH\nuLLGTxN5279PURt/aQ1RKsHWFf83UTRlUfQevjhq7A6rvz17OQV79PP7GqHQyH5O\nZI3NjGFVkP46yl0lD/gdo0p0Vk8aVUBwdSWmMy66S6VdU5oNMOGNX2Esr8zvsJmh\ngP8L8mJMcCaY\n-----END CERTIFICATE-----\n").inputStream();
        return trustedCerts;
    }
    
    /**
     * 返回一个用在 OkHttpClient 上的 sslContext, 信任系统证书和指定的证书
     */
    public static SSLContext sslContextForSelfSignedCertCompat(InputStream in) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Parses every PEM certificate block in the stream, in order.
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
            if (certificates.isEmpty()) {
                // This exception is not a GeneralSecurityException, so it escapes unwrapped
                // instead of through the catch below.
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            }

            // Put the certificates a key store.
            char[] password = "password".toCharArray(); // Any password will work.
            KeyStore keyStore = newEmptyKeyStore(password);
            int index = 0;
            for (Iterator<? extends Certificate> i = certificates.iterator(); i.hasNext();) {
                Certificate certificate = i.next();
                // Aliases are just running indexes: the first certificate is stored as "0" and the
                // second as "1".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificate);
            }

            // Use it to build an X509 trust manager.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered. A null random source lets
            // the provider use its default.
            sslContext.init(null, CompositeX509TrustManager.getTrustManagers(keyStore), null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            // Checked security errors become unchecked, so callers such as getClient need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an SSL context that trusts {@code certificates} and none other. HTTPS services whose
     * certificates have not been signed by these certificates will fail with a {@code SSLHandshakeException}.
     */
    public static SSLContext sslContextForTrustedCertificates(InputStream in) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Collection<? extends Certificate> certificates = certificateFactory.generateCertificates(in);
            if (certificates.isEmpty()) {
                throw new IllegalArgumentException("expected non-empty set of trusted certificates");
            }

            // Put the certificates a key store.
            char[] password = "password".toCharArray(); // Any password will work.
            KeyStore keyStore = newEmptyKeyStore(password);
            int index = 0;
            for (Iterator<? extends Certificate> i = certificates.iterator(); i.hasNext();) {
                Certificate certificate = i.next();
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificate);
            }

            // Wrap it in an X509 key manager for client certificates.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            // The key manager uses the same store and password as the trust side.
            keyManagerFactory.init(keyStore, password);

            // Use it to build an X509 trust manager.
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // Unlike the composite version, this trust manager knows only the given certificates,
            // not the platform's defaults.
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagerFactory.getKeyManagers(), trustManagerFactory.getTrustManagers(),
                    new SecureRandom());
            return sslContext;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static KeyStore newEmptyKeyStore(char[] password) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream starts a new empty store rather than reading one.
            InputStream in = null; // By convention, 'null' creates an empty key store.
            keyStore.load(in, password);
            return keyStore;
        } catch (IOException e) {
            // With a null stream no IOException is expected, so one is treated as an assertion
            // failure rather than passed to the caller.
            throw new AssertionError(e);
        }
    }
}
