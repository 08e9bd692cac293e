/*
 * Points offline-file HTTP requests at the host of the file-server URL that the offline file
 * manager's host store currently selects. For HttpURLConnection and Apache messages it adds a Host
 * header naming that host. For HTTPS connections, and for the Apache client built by
 * createHttpClient, it also checks the TLS session against that host instead of the name the
 * connection was opened with. Each call reads the current URL again, so a change of server applies
 * to the next call or handshake without rebuilding anything.
 */
package com.norraVik.offlinefile;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norraVik.core.CoService;
import com.norraVik.misc.PathUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;

public class HttpsHostUtil {
    public static void setHostHeader(@NonNull HttpURLConnection connection) {
        // Plain HTTP connections are left as they are; only HTTPS ones get the header and the
        // verifier.
        if (connection instanceof HttpsURLConnection) {
            OfflineFileMgr service = CoService.getInstance().getOfflineFileMgr();

            final String host = PathUtil.getHost(service.getHostStore().getCurrentUrl());

            // When the store has no URL or no host can be parsed from it, the connection keeps its
            // default Host header and verifier.
            if (!TextUtils.isEmpty(host)) {
                HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
                sslConnection.setRequestProperty("Host", host);

                sslConnection.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // The passed name s is ignored and the session is checked against the
                        // captured host, so a connection opened by IP address passes when the
                        // certificate matches the store's host.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSession);
                    }
                });
            }
        }
    }

    /**
     * Unlike the HttpURLConnection overload, this adds the header whatever the scheme, and
     * addHeader appends, so two calls leave two Host headers.
     */
    public static void setHostHeader(@NonNull AbstractHttpMessage message) {
        OfflineFileMgr service = CoService.getInstance().getOfflineFileMgr();

        String host = PathUtil.getHost(service.getHostStore().getCurrentUrl());

        if (!TextUtils.isEmpty(host)) {
            message.addHeader("Host", host);
        }
    }

    /**
     * HTTP keeps the plain factory on port 80, while HTTPS on port 443 uses the default SSL
     * factory with HostVerifierImpl as its verifier, all behind a connection manager that threads
     * can share.
     */
    @NonNull
    public static HttpClient createHttpClient() {
        OfflineFileMgr service = CoService.getInstance().getOfflineFileMgr();

        BasicHttpParams params = new BasicHttpParams();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(new HostVerifierImpl(service));
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(cm, params);
    }

    /**
     * Reads the current URL at every handshake, so it follows server changes made after the client
     * was created.
     */
    private static class HostVerifierImpl implements X509HostnameVerifier {
        private OfflineFileMgr service = null;

        HostVerifierImpl(OfflineFileMgr service) {
            this.service = service;
        }

        @Override
        public boolean verify(String hostname, SSLSession sslSession) {
            String habitableHost = PathUtil.getHost(service.getHostStore().getCurrentUrl());

            // If the store has a host it replaces the name Apache passes in; otherwise that name
            // is checked, and an empty one fails. For example, a socket opened to host A while the
            // store points at host B must present a certificate for B.
            if (!TextUtils.isEmpty(habitableHost)) {
                hostname = habitableHost;
            }

            return !TextUtils.isEmpty(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        }

        @Override
        public void verify(String s, SSLSocket sslSocket) throws IOException {
            // 套接字连接同样按会话校验主机名
            if (!verify(s, sslSocket.getSession())) {
                // This overload reports failure by throwing, which aborts the Apache connection.
                throw new SSLException("hostname verification failed: " + s);
            }
        }

        @Override
        public void verify(String s, X509Certificate x509Certificate) throws SSLException {
            // 不处理其它类型连接
        }

        @Override
        public void verify(String s, String[] strings, String[] strings1) throws SSLException {
            // 不处理其它类型连接
        }
    }
}
